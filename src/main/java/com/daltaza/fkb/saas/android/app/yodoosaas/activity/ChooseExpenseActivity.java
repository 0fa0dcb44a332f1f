package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChooseExpensesAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks expense records for a claim: the records already on the bill ("existsExpenses", JSON) and
 * then my unreimbursed records, paged by start date. "selectedExpenses" holds the ids checked at
 * start, "expensesTempids" (JSON) the chosen records with their trip tags. Answers with the checked
 * records under "expenses".
 */
public class ChooseExpenseActivity extends ChooseCheckedItemsActivity<ExpensesList> {
    private ChooseExpensesAdapter expensesAdapter;

    public ChooseExpenseActivity() {
        super(R.string.title_choose_expenses, "existsExpenses", "expenses", new TypeToken<List<ExpensesList>>() {
        }.getType());
    }

    @Override
    protected ArrayAdapter<ExpensesList> createAdapter(Bundle extras) {
        expensesAdapter = new ChooseExpensesAdapter(this);
        expensesAdapter.setSelectedIds(extras.getIntegerArrayList("selectedExpenses"));
        String tagged = extras.getString("expensesTempids");
        if (!TextUtils.isEmpty(tagged)) {
            expensesAdapter.setTravelList(JsonUtils.fromJson(tagged, listType));
        }
        return expensesAdapter;
    }

    @Override
    protected boolean[] getCheckedStates() {
        return expensesAdapter.getCheckedStates();
    }

    @Override
    protected void keepChecked(List<ExpensesList> checked) {
        List<Integer> ids = new ArrayList<>();
        for (ExpensesList expenses : checked) {
            ids.add(expenses.getId());
        }
        expensesAdapter.setSelectedIds(ids);
    }

    @Override
    protected long getPageKey(ExpensesList item) {
        return item.getStartDate();
    }

    @Override
    protected void query(long lastStartDate, int pageSize) {
        DaltazaSaasApi.getInstance(this).queryBasebillList(null, ExpensesActivity.ExpenseStatusFilter.Unamortized,
                pageSize, lastStartDate, this);
    }

    /** A failed first page still shows the records already on the bill. */
    @Override
    public void onFailure(int statusCode, String error) {
        if (pageKey == 0 && adapter.getCount() == 0) {
            adapter.addAll(existingItems);
        }
        super.onFailure(statusCode, error);
    }

    @Override
    public void onRightBtnClick(View view) {
        expensesAdapter.selectAll();
    }
}
