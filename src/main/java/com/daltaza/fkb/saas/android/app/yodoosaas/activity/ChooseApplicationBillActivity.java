/*
 * Paged picker of related application bills that returns the chosen bill as the activity result.
 * onRefresh and loadMore request pages of the list's page size through DaltazaSaasApi with this
 * activity as the callback. The shared pageNumber tells showBills and onFailure whether to reset
 * the list. The existingBill from the intent is placed first whenever page 1 is shown. btn_confirm
 * returns the adapter's selected bill under "applicationBill" with RESULT_OK.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChooseAppilicationBillAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

public class ChooseApplicationBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequest.HttpCallback, RTPullListView.OnGetMoreListener {
    @FieldIndex(index = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_travel)
    private RTPullListView listView;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;
    private ChooseAppilicationBillAdapter adapter;
    /**
     * The 1-based page of the latest request. It is incremented before a load-more request and
     * rolled back if that request fails.
     */
    private int pageNumber;
    private RelationApplicationBill existingBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new ChooseAppilicationBillAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getLeftLayout().setVisibility(View.GONE);
        getLeftText().setText(R.string.back);
        listView.setRefreshable(false);
        // Both request methods read this size of 20 through getPageSize.
        listView.setPageSize(20);
        listView.setAdapter(adapter);

        Bundle bundle = getIntentBundle();
        String name = bundle.getString("selectedApplicationBill");
        // The preselected bill name from the intent is handed to the adapter.
        adapter.setSelectedBill(name);
        existingBill = (RelationApplicationBill) bundle.getSerializable("existsApplicationBill");

        // Pull-to-refresh is disabled on the list, so the first page is loaded directly here.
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
        DaltazaSaasApi.getInstance(this).queryRelationApplicationBills(pageNumber, listView.getPageSize(), this);
    }

    @Override
    public void loadMore() {
        pageNumber++;
        DaltazaSaasApi.getInstance(this).queryRelationApplicationBills(pageNumber, listView.getPageSize(), this);
    }

    public void showBills(List<RelationApplicationBill> list) {
        refreshLayout.setRefreshing(false);
        // Page 1 replaces the contents and puts existingBill back at the top. Later pages are
        // appended after it.
        if (pageNumber == 1) {
            adapter.clear();
            if (existingBill != null) {
                adapter.add(existingBill);
            }
        }
        adapter.addAll(list);
        // The list receives the number of items just loaded.
        listView.onLoadFinished(list.size());
    }

    @Override
    public void onSuccess(Object result) {
        // Unchecked cast: the API result is assumed to be a list of bills.
        showBills((List<RelationApplicationBill>) result);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        refreshLayout.setRefreshing(false);
        // A failed first page still resets the list to just existingBill. This matches what a
        // successful page 1 starts with.
        if (pageNumber == 1) {
            adapter.clear();
            if (existingBill != null) {
                adapter.add(existingBill);
            }
        } else {
            // Rolling back makes the next loadMore retry the same page. For example, if page 3
            // fails, pageNumber returns to 2 and the next loadMore asks for page 3 again.
            pageNumber--;
        }
        // Failure is reported to the list as zero items loaded.
        listView.onLoadFinished(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                RelationApplicationBill bill = adapter.getSelectedBill();
                Intent intent = new Intent();
                // The selected bill is returned as a Serializable extra, the same type this screen
                // reads existingBill as.
                intent.putExtra("applicationBill", bill);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Puts the given bill name into the prompt text through a format string.
     */
    public void showSelectedBill(String billName) {
        promptText.setText(getString(R.string.lable_selected_someone_bill, billName));
    }

}
