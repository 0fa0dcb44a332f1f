/*
 * Lists unconfirmed schedules in pages of 20. Swipe refresh reloads page 1 and the list's
 * load-more fetches the next page. This activity is the response callback for both requests, so
 * onScheduleLoaded and onFailure use pageIndex to decide whether to replace or append rows.
 * Tapping a row opens the schedule with request code 223; a returned RESULT_OK sets
 * hasRecordChanged and refreshes, and finish passes RESULT_OK on to this screen's caller. An empty
 * adapter shows the none view with a no-schedule prompt.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.UnconfirmScheduleAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ScheduleUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ScheduleNavigator;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.ArrayList;
import java.util.List;

public class NoScheduleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<Schedule>>, RTPullListView.OnGetMoreListener {
    @FieldIndex(index = R.id.lv_schedule) 
    private RTPullListView scheduleListView;
    private UnconfirmScheduleAdapter scheduleAdapter;
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.view_none_cost) 
    private View noneCostView;
    @FieldIndex(index = R.id.btn_record) 
    private Button recordButton;
    @FieldIndex(index = R.id.tv_prompt) 
    private TextView promptText;
    /**
     * Next page to request; 1 means the next result replaces the list.
     */
    private int pageIndex = 1;
    /**
     * Set when an opened schedule returns RESULT_OK; read in finish.
     */
    private boolean hasRecordChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_schedule);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        scheduleAdapter = new UnconfirmScheduleAdapter(context);
        refreshLayout = findViewById(R.id.refresh_schedule);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_no_schedule);
        setLeftText(R.string.back);
        scheduleListView.setPageSize(20);
        scheduleListView.setRefreshable(false);
        scheduleListView.setAdapter(scheduleAdapter);
        // The shared empty view's record button is hidden and its prompt text replaced for this
        // screen.
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_no_schedule);
        // The initial load goes through the same path as a swipe refresh.
        onRefresh();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        scheduleListView.setOnGetMoreListener(this);
        scheduleListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the result clear the adapter before adding rows.
        pageIndex = 1;

        DaltazaApi.getInstance(context).getUnconfirmedSchedules(false, pageIndex, 20, this);
    }

    @Override
    public void onSuccess(List<Schedule> data) {
        onScheduleLoaded(data);
    }

    public void onScheduleLoaded(List<Schedule> data) {
        refreshLayout.setRefreshing(false);
        // Page 1 replaces the rows and later pages append. After the first load pageIndex is 2, so
        // loadMore asks for page 2.
        if(pageIndex == 1) {
            scheduleAdapter.clear();
        }
        scheduleAdapter.addAll(data);

        scheduleListView.onLoadFinished(data.size());
        pageIndex++;
        updateEmptyView(scheduleAdapter.getCount());
    }

    /** Shows the avatars of a schedule's participants in a row (for NoScheduleAdapter). */
    public void showParticipants(LinearLayout layout, List<ScheduleUser> users) {
        List<String> chatIds = new ArrayList<>();
        // A null list yields no chat ids, and showUsers is still called with the empty list.
        if (users != null) {
            for (ScheduleUser user : users) {
                chatIds.add(UserRepository.getInstance(context).makeChatId(user.getUserId()));
            }
        }
        showUsers(chatIds, layout);
    }

    @Override
    public void onFailure(int code, String message) {
        refreshLayout.setRefreshing(false);
        if(pageIndex == 1) {
            scheduleAdapter.clear();
        }

        scheduleListView.onLoadFinished(0);
        updateEmptyView(scheduleAdapter.getCount());
    }

    @Override
    public void loadMore() {
    	// Requests the page pageIndex already points to, since onScheduleLoaded advanced it after
    	// the last success.
    	DaltazaApi.getInstance(context).getUnconfirmedSchedules(true, pageIndex, 20, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Schedule schedule = (Schedule)parent.getItemAtPosition(position);
        // Opens with the schedule's start date and request code 223; the result comes back to
        // onActivityResult.
        ScheduleNavigator.openSchedule(this, schedule, false, false, schedule.getStartDate(), 223);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 65 with data reopens a schedule from the "schedule" JSON extra and its
        // "fromConflict" flag, again with request code 223; without data nothing happens.
        // RESULT_OK is -1, so both branches never run for one result.
        if(resultCode == 65) {
            if(data == null) {
                return;
            }
            String scheduleJson = data.getStringExtra("schedule");
            boolean fromConflict = data.getBooleanExtra("fromConflict", false);
            ScheduleNavigator.openSchedule(this, scheduleJson, false, fromConflict, 0l, 223);
        }
        if(resultCode == RESULT_OK) {
            hasRecordChanged = true;
            onRefresh();
        }
    }

    @Override
    public void finish() {
        // Reports RESULT_OK to the caller only if some opened schedule returned RESULT_OK;
        // otherwise the result is left as it was set.
        if(hasRecordChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void updateEmptyView(int count) {
        if(count == 0) {
            noneCostView.setVisibility(View.VISIBLE);
        } else {
            noneCostView.setVisibility(View.GONE);
        }
    }
}
