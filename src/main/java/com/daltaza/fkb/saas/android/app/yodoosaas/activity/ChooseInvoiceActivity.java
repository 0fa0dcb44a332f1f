/*
 * Shows the user's invoices in a single-choice list and returns the tapped one as JSON under
 * RESULT_OK. initViews creates the adapter, binds it to the list and starts one asynchronous
 * request. The click handler and the success callback both read that same adapter. When the rows
 * arrive, the row whose id equals the "invoiceID" extra is checked, so the earlier link stays
 * visible.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.InvoiceChooseAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceResult;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

/**
 * Picks an invoice of the user's folder for an expense item (request 81): answers RESULT_OK with
 * the invoice's JSON in "invoiceItem". The invoice linked so far ("invoiceID") is marked.
 */
public class ChooseInvoiceActivity extends BaseActivity {
    @FieldIndex(index = R.id.lv_invoice)
    private ListView invoiceList;
    @FieldIndex(index = R.id.view_none_data)
    private View emptyView;

    private InvoiceChooseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invoice);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.lable_myinvoice);
        setBackText(R.string.back);
        adapter = new InvoiceChooseAdapter(this);
        invoiceList.setAdapter(adapter);
        invoiceList.setEmptyView(emptyView);
        // Single-choice mode is what lets setItemChecked mark the linked invoice; tapping a row
        // finishes at once, so the check only ever shows the earlier link.
        invoiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        invoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The invoice is sent as JSON text, so the caller must parse it back.
                data.putExtra("invoiceItem", JsonUtils.toJson(adapter.getItem(position)));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // With no bundle the id is 0, so no row is checked unless some invoice has id 0.
        final int linkedId = getIntentBundle() == null ? 0 : getIntentBundle().getInt("invoiceID");
        DaltazaApi.getInstance(context).getInvoiceList(0, 1, 100, new HttpRequest.HttpCallback<InvoiceResult>() {
            @Override
            public void onSuccess(InvoiceResult result) {
                if (result == null || result.getList() == null) {
                    return;
                }
                adapter.addAll(result.getList());
                // Index i matches the list row only because the adapter held no rows before this
                // addAll.
                for (int i = 0; i < result.getList().size(); i++) {
                    InvoiceMsg invoice = result.getList().get(i);
                    if (invoice.getId() == linkedId) {
                        invoiceList.setItemChecked(i, true);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // After a failure the list stays empty, so the empty view shows beside the toast.
                showToast(R.string.izhuo_toast_net_exception);
            }
        });
    }
}
