package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChooseExpensesAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks expense records for a claim: the records already on the bill ("existsExpenses", JSON) and
 * then my unreimbursed records, paged by start date. "selectedExpenses" holds the ids checked at
 * start, "expensesTempids" (JSON) the chosen records with their trip tags. The title's right
 * button checks all. Answers RESULT_OK with the checked records as JSON under "expenses".
 */
public class ChooseExpenseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HttpRequest.HttpCallback<List<ExpensesList>>, RTPullListView.OnGetMoreListener {
    @FieldIndex(index = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_travel)
    private RTPullListView listView;
    private ChooseExpensesAdapter adapter;
    private final List<ExpensesList> existingExpenses = new ArrayList<>();
    /** Start date of the last record loaded; 0 asks for the first page. */
    private long lastStartDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_expense);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_expenses);
        setLeftText(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_select_all);
        adapter = new ChooseExpensesAdapter(this);
        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);

        Bundle bundle = getIntentBundle();
        adapter.setSelectedIds(bundle.getIntegerArrayList("selectedExpenses"));
        String exists = bundle.getString("existsExpenses");
        if (!TextUtils.isEmpty(exists)) {
            List<ExpensesList> list = JsonUtils.fromJson(exists, new TypeToken<List<ExpensesList>>() {
            }.getType());
            existingExpenses.addAll(list);
        }
        String tagged = bundle.getString("expensesTempids");
        if (!TextUtils.isEmpty(tagged)) {
            adapter.setTravelList((List<ExpensesList>) JsonUtils.fromJson(tagged, new TypeToken<List<ExpensesList>>() {
            }.getType()));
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
        lastStartDate = 0;
        query();
    }

    @Override
    public void loadMore() {
        lastStartDate = adapter.getItem(adapter.getCount() - 1).getStartDate();
        query();
    }

    private void query() {
        DaltazaSaasApi.getInstance(this).queryBasebillList(null, ExpensesActivity.ExpenseStatusFilter.Unamortized,
                listView.getPageSize(), lastStartDate, this);
    }

    @Override
    public void onSuccess(List<ExpensesList> list) {
        refreshLayout.setRefreshing(false);
        // addAll rebuilds the check marks from the selected ids, so the current ones are kept first.
        if (adapter.getCheckedStates() != null) {
            adapter.setSelectedIds(getCheckedIds());
        }
        List<ExpensesList> rows = new ArrayList<>();
        if (lastStartDate == 0) {
            adapter.clear();
            rows.addAll(existingExpenses);
        }
        rows.addAll(list);
        adapter.addAll(rows);
        listView.onLoadFinished(list.size());
    }

    @Override
    public void onFailure(int statusCode, String error) {
        refreshLayout.setRefreshing(false);
        if (lastStartDate == 0 && adapter.getCount() == 0) {
            adapter.addAll(existingExpenses);
        }
        listView.onLoadFinished(0);
    }

    private List<Integer> getCheckedIds() {
        List<Integer> ids = new ArrayList<>();
        for (ExpensesList expenses : getCheckedExpenses()) {
            ids.add(expenses.getId());
        }
        return ids;
    }

    private List<ExpensesList> getCheckedExpenses() {
        List<ExpensesList> checked = new ArrayList<>();
        boolean[] states = adapter.getCheckedStates();
        for (int i = 0; states != null && i < states.length && i < adapter.getCount(); i++) {
            if (states[i]) {
                checked.add(adapter.getItem(i));
            }
        }
        return checked;
    }

    @Override
    public void onRightBtnClick(View view) {
        adapter.selectAll();
    }

    /** The confirm button (android:onClick in the layout). */
    public void onConfirm(View view) {
        Intent intent = new Intent();
        intent.putExtra("expenses", JsonUtils.toJson(getCheckedExpenses()));
        setResult(RESULT_OK, intent);
        finish();
    }
}
