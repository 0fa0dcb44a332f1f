/*
 * Shows, in pages of 20, the schedules that conflict with the one whose id arrives as
 * "scheduleId". onRefresh resets to page 1 and requests it from DaltazaApi. loadMore, which the
 * list triggers, requests the current page. Both requests answer through onSuccess or onFailure.
 * Tapping a row returns that schedule as JSON with result code 65. A RESULT_OK from any child
 * screen sets resultChanged, which makes finish report RESULT_OK.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ConflictAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

/**
 * 冲突日程列表
 * <p>
 */
public class ConflictActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, HttpRequest.HttpCallback, RTPullListView.OnGetMoreListener {

    @FieldIndex(index = R.id.refresh_schedule)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_schedule)
    private RTPullListView listView;

    private ConflictAdapter adapter;
    /**
     * The next page to request: it starts at 1, onRefresh resets it and showSchedules advances it
     * after each successful load.
     */
    private int page = 1;
    private int scheduleId;
    /**
     * Set once any child screen returns RESULT_OK, so the caller learns that it must reload.
     */
    private boolean resultChanged;

    @Override
    public void onSuccess(Object data) {
        showSchedules((List<Schedule>) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conflict);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        adapter = new ConflictAdapter(this);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setTitle(R.string.title_schedule_time_conflict);
        setLeftTitle(R.string.back);
        scheduleId = getIntentBundle().getInt("scheduleId");
        // Kept equal to the page size of 20 that onRefresh and loadMore pass to the API.
        listView.setPageSize(20);
        // The list's own pull-to-refresh is off; refreshing goes through the surrounding
        // SwipeRefreshLayout.
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    public void showSchedules(List<Schedule> list) {
        refreshLayout.setRefreshing(false);
        // Example: a refresh sets page to 1 and 20 rows arrive; the old rows are cleared, the new
        // ones added and page becomes 2. The next loadMore then asks for page 2, and its rows are
        // appended.
        if (page == 1) {
            adapter.clear();
        }
        adapter.addAll(list);
        listView.onLoadFinished(list.size());
        page++;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        refreshLayout.setRefreshing(false);
        // page is not advanced on failure, so the next loadMore asks for the same page again;
        // onLoadFinished(0) reports that no rows came.
        if (page == 1) {
            adapter.clear();
        }
        listView.onLoadFinished(0);
    }

    @Override
    public void loadMore() {
        DaltazaApi.getInstance(context).getConflictSchedules(true, page, 20, scheduleId, this);
    }

    @Override
    public void onRefresh() {
        page = 1;
        DaltazaApi.getInstance(context).getConflictSchedules(true, page, 20, scheduleId, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The row item is serialised to JSON and marked fromConflict; the caller receives it under
        // result code 65 instead of RESULT_OK.
        bundle.putString("schedule", JsonUtils.toJson(parent.getItemAtPosition(position)));
        bundle.putBoolean("fromConflict", true);
        setResult(65, new Intent().putExtras(bundle));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; the flag is set and the first page is reloaded.
        if (resultCode == RESULT_OK) {
            resultChanged = true;
            onRefresh();
        }
    }

    @Override
    public void finish() {
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }


}
