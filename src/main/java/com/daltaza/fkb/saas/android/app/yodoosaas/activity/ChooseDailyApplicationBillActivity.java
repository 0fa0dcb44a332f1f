/*
 * Plugs the daily-expense application list into the inherited paged bill picker. query fetches the
 * pages, and the adapter keeps the single selected bill. The adapter starts with the uuid passed
 * in as selected, and getResult hands back whichever bill it holds at the end.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.widget.ArrayAdapter;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChooseDailyApplicationAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;

/** Picks the daily-expense application a daily claim is linked to; answers under "dailyApplication". */
public class ChooseDailyApplicationBillActivity extends ChooseRelationBillActivity<RelationDailyExpensesApplicationBill> {
    /**
     * Kept with its own type because getSelectedBill is not part of ArrayAdapter.
     */
    private ChooseDailyApplicationAdapter adapter;

    public ChooseDailyApplicationBillActivity() {
        super(R.string.title_choose_application_bill, "dailyApplication");
    }

    @Override
    protected ArrayAdapter<RelationDailyExpensesApplicationBill> createAdapter(String selectedUuid) {
        adapter = new ChooseDailyApplicationAdapter(this);
        adapter.setSelectedUuid(selectedUuid);
        return adapter;
    }

    @Override
    protected void query(int pageNumber, int pageSize) {
        DaltazaSaasApi.getInstance(this).queryRelationDailyExpenseBills(pageNumber, pageSize, this);
    }

    @Override
    protected RelationDailyExpensesApplicationBill getResult() {
        return adapter.getSelectedBill();
    }
}
