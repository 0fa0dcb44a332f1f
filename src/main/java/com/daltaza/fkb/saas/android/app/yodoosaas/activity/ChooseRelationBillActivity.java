package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.io.Serializable;
import java.util.List;

/**
 * Paged picker of the bills a claim is linked to. Extras: "existsApplicationBill" (the bill
 * linked now, kept on top of the first page), "selectedApplicationBill" (its uuid). The confirm
 * button answers RESULT_OK with the subclass's result under its result key.
 */
public abstract class ChooseRelationBillActivity<T extends Serializable> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequest.HttpCallback<List<T>>, RTPullListView.OnGetMoreListener {
    private final int titleRes;
    private final String resultKey;
    private SwipeRefreshLayout refreshLayout;
    private RTPullListView listView;
    private TextView promptText;
    protected ArrayAdapter<T> adapter;
    private int pageNumber;
    private T existingBill;

    protected ChooseRelationBillActivity(int titleRes, String resultKey) {
        this.titleRes = titleRes;
        this.resultKey = resultKey;
    }

    /** Makes the list's adapter, preselecting the bill with this uuid. */
    protected abstract ArrayAdapter<T> createAdapter(String selectedUuid);

    /** Asks the server for a page of bills; the answer comes to this screen's callback. */
    protected abstract void query(int pageNumber, int pageSize);

    /** What the confirm button answers. */
    protected abstract Serializable getResult();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(titleRes);
        setLeftText(R.string.back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_travel);
        listView = (RTPullListView) findViewById(R.id.lv_travel);
        promptText = (TextView) findViewById(R.id.tv_prompt);
        Bundle bundle = getIntentBundle();
        adapter = createAdapter(bundle.getString("selectedApplicationBill"));
        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);
        existingBill = (T) bundle.getSerializable("existsApplicationBill");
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
        query(pageNumber, listView.getPageSize());
    }

    @Override
    public void loadMore() {
        pageNumber++;
        query(pageNumber, listView.getPageSize());
    }

    @Override
    public void onSuccess(List<T> list) {
        refreshLayout.setRefreshing(false);
        showFirstPage();
        adapter.addAll(list);
        listView.onLoadFinished(list.size());
    }

    @Override
    public void onFailure(int statusCode, String error) {
        refreshLayout.setRefreshing(false);
        showFirstPage();
        if (pageNumber > 1) pageNumber--;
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
            intent.putExtra(resultKey, getResult());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
