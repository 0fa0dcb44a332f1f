package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChooseTravelReserveAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelReserve;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks travel reservations for a travel application: the ones already on it ("existsTravelReserves",
 * JSON) and then my open reservations, paged by start time. "selectedTravelReserve" holds the ids
 * checked at start. Answers RESULT_OK with the checked reservations as JSON under "travelReserve".
 */
public class ChooseTravelReserveActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HttpRequest.HttpCallback<List<TravelReserve>>, RTPullListView.OnGetMoreListener {
    @FieldIndex(index = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_travel)
    private RTPullListView listView;
    private ChooseTravelReserveAdapter adapter;
    private final List<TravelReserve> existingReserves = new ArrayList<>();
    /** Start time of the last reservation loaded; 0 asks for the first page. */
    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_expense);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_travel_reserve);
        setLeftText(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_select_all);
        adapter = new ChooseTravelReserveAdapter(this);
        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);
        Bundle bundle = getIntentBundle();
        adapter.setSelectedIds(bundle.getStringArrayList("selectedTravelReserve"));
        String exists = bundle.getString("existsTravelReserves");
        if (!TextUtils.isEmpty(exists)) {
            List<TravelReserve> list = JsonUtils.fromJson(exists, new TypeToken<List<TravelReserve>>() {
            }.getType());
            existingReserves.addAll(list);
        }
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onRefresh() {
        endTime = 0;
        DaltazaSaasApi.getInstance(this).queryTravelReserves(endTime, listView.getPageSize(), this);
    }

    @Override
    public void loadMore() {
        endTime = adapter.getItem(adapter.getCount() - 1).getStartTime();
        DaltazaSaasApi.getInstance(this).queryTravelReserves(endTime, listView.getPageSize(), this);
    }

    @Override
    public void onSuccess(List<TravelReserve> list) {
        refreshLayout.setRefreshing(false);
        // addAll rebuilds the check marks from the selected ids, so the current ones are kept first.
        if (adapter.getCheckedStates() != null) {
            adapter.setSelectedIds(getCheckedIds());
        }
        List<TravelReserve> rows = new ArrayList<>();
        if (endTime == 0) {
            adapter.clear();
            rows.addAll(existingReserves);
        }
        rows.addAll(list);
        adapter.addAll(rows);
        listView.onLoadFinished(list.size());
    }

    @Override
    public void onFailure(int statusCode, String error) {
        refreshLayout.setRefreshing(false);
        listView.onLoadFinished(0);
    }

    private List<TravelReserve> getChecked() {
        List<TravelReserve> checked = new ArrayList<>();
        boolean[] states = adapter.getCheckedStates();
        for (int i = 0; states != null && i < states.length && i < adapter.getCount(); i++) {
            if (states[i]) {
                checked.add(adapter.getItem(i));
            }
        }
        return checked;
    }

    private List<String> getCheckedIds() {
        List<String> ids = new ArrayList<>();
        for (TravelReserve reserve : getChecked()) {
            ids.add(reserve.getId());
        }
        return ids;
    }

    @Override
    public void onRightBtnClick(View view) {
        adapter.selectAll();
    }

    /** The confirm button (android:onClick in the layout). */
    public void onConfirm(View view) {
        Intent intent = new Intent();
        intent.putExtra("travelReserve", JsonUtils.toJson(getChecked()));
        setResult(RESULT_OK, intent);
        finish();
    }
}
