package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChooseDailyApplicationAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

/**
 * Paged single-choice picker for the daily-expense application a daily claim is linked to. Extras: "existsApplicationBill" (the bill
 * linked now, kept on top of the first page), "selectedApplicationBill" (its uuid). Answers
 * RESULT_OK with the chosen bill (or null: no link) under "dailyApplication".
 */
public class ChooseDailyApplicationBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequest.HttpCallback<List<RelationDailyExpensesApplicationBill>>, RTPullListView.OnGetMoreListener {
    @FieldIndex(index = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_travel)
    private RTPullListView listView;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;
    private ChooseDailyApplicationAdapter adapter;
    private int pageNumber;
    private RelationDailyExpensesApplicationBill existingBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_application_bill);
        setLeftText(R.string.back);
        adapter = new ChooseDailyApplicationAdapter(this);
        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);
        Bundle bundle = getIntentBundle();
        adapter.setSelectedUuid(bundle.getString("selectedApplicationBill"));
        existingBill = (RelationDailyExpensesApplicationBill) bundle.getSerializable("existsApplicationBill");
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        DaltazaSaasApi.getInstance(this).queryRelationDailyExpenseBills(pageNumber, listView.getPageSize(), this);
    }

    @Override
    public void loadMore() {
        pageNumber++;
        DaltazaSaasApi.getInstance(this).queryRelationDailyExpenseBills(pageNumber, listView.getPageSize(), this);
    }

    @Override
    public void onSuccess(List<RelationDailyExpensesApplicationBill> list) {
        refreshLayout.setRefreshing(false);
        showFirstPage();
        adapter.addAll(list);
        listView.onLoadFinished(list.size());
    }

    @Override
    public void onFailure(int statusCode, String error) {
        refreshLayout.setRefreshing(false);
        showFirstPage();
        listView.onLoadFinished(0);
    }

    /** Page 1 replaces the rows and puts the linked bill back on top. */
    private void showFirstPage() {
        if (pageNumber == 1) {
            adapter.clear();
            if (existingBill != null) {
                adapter.add(existingBill);
            }
        }
    }

    /** Called by the adapter when a row is tapped. */
    public void onBillSelected(String billName) {
        promptText.setText(getString(R.string.lable_selected_someone_bill, billName));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            Intent intent = new Intent();
            intent.putExtra("dailyApplication", adapter.getSelectedBill());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
