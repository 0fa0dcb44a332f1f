/*
 * Travel-application variant of the paged bill picker: it gives its title and result key, builds
 * an adapter that preselects the passed uuid, queries each page, and returns the adapter's
 * selected bill.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.widget.ArrayAdapter;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChooseTravelApplicationBillAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;

/** Picks the travel application a travel claim is linked to; answers under "applicationBill". */
public class ChooseTravelApplicationBillActivity extends ChooseRelationBillActivity<RelationTravelApplicationBill> {
    /**
     * Keeps the concrete adapter type so getResult can ask it for the selected bill; it is the
     * same object the base class receives from createAdapter.
     */
    private ChooseTravelApplicationBillAdapter adapter;

    public ChooseTravelApplicationBillActivity() {
        super(R.string.title_choose_application_bill, "applicationBill");
    }

    @Override
    protected ArrayAdapter<RelationTravelApplicationBill> createAdapter(String selectedUuid) {
        adapter = new ChooseTravelApplicationBillAdapter(this);
        adapter.setSelectedUuid(selectedUuid);
        return adapter;
    }

    @Override
    protected void query(int pageNumber, int pageSize) {
        // Passing this as callback routes the answer to the base class's onSuccess or onFailure.
        DaltazaSaasApi.getInstance(this).queryRelationTravelBills(pageNumber, pageSize, this);
    }

    @Override
    protected RelationTravelApplicationBill getResult() {
        return adapter.getSelectedBill();
    }
}
