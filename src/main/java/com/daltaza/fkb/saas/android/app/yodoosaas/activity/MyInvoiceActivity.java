/*
 * Fills the list through load, which asks the server for the user's invoices and replaces the
 * adapter's contents. Adding from a scan and deleting both use refreshCallback, whose success
 * calls load again so the list matches the server. A tap fetches the full invoice, converts it
 * with InvoiceMapper and passes it as JSON to InvoiceMsgActivity. A long press asks for
 * confirmation before deleting.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.InvoiceChooseAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceResult;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的发票: the user's invoices. A scanned invoice QR code adds one (the right button opens the
 * scanner), a tap shows one, a long press deletes one.
 */
public class MyInvoiceActivity extends BaseActivity {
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
        Bundle args = getIntentBundle();
        setTitle(args != null && args.getString("title") != null ? args.getString("title") : getString(R.string.lable_myinvoice));
        setBackText(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_add);
        adapter = new InvoiceChooseAdapter(this);
        invoiceList.setAdapter(adapter);
        // The empty view is shown whenever the adapter has no rows, including after a failed or
        // empty load.
        invoiceList.setEmptyView(emptyView);
        invoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showInvoice(adapter.getItem(position));
            }
        });
        invoiceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(adapter.getItem(position));
                // Returning true consumes the long press, so the item click does not also open the
                // invoice.
                return true;
            }
        });
        load();
    }

    private void load() {
        DaltazaApi.getInstance(context).getInvoiceList(0, 1, 100, new HttpRequest.HttpCallback<InvoiceResult>() {
            @Override
            public void onSuccess(InvoiceResult result) {
                // Clearing first makes each reload replace the rows instead of adding to them; a
                // null result or list leaves the list empty.
                adapter.clear();
                if (result != null && result.getList() != null) {
                    adapter.addAll(result.getList());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }

    private void showInvoice(InvoiceMsg invoice) {
        // Detail is fetched again from the server by id instead of using the list row.
        DaltazaApi.getInstance(context).getInvoiceDetail(invoice.getId(), new HttpRequest.HttpCallback<InvoiceMsg>() {
            @Override
            public void onSuccess(InvoiceMsg detail) {
                Bundle extras = new Bundle();
                extras.putString("invoiceItem", JsonUtils.toJson(InvoiceMapper.toInvoiceDetail(detail)));
                extras.putBoolean("invoice_status", true);
                openActivity(InvoiceMsgActivity.class, extras);
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }

    private void confirmDelete(final InvoiceMsg invoice) {
        new IOSDialog(this).setMessage(R.string.lable_delete_invoice_prompt)
                .setNegativeButton(R.string.izhuo_btn_cancel, null)
                .setPositiveButton(R.string.izhuo_btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is deleted until the positive button is pressed; success reloads
                        // the list.
                        DaltazaApi.getInstance(context).deleteInvoice(invoice.getId(), refreshCallback);
                    }
                }).show();
    }

    @Override
    public void onRightBtnClick(View view) {
        openActivityForResult(ScanActivity.class, 31);
    }

    /** A scanned invoice QR code: the server reads the invoice from it (sent as {"qrCode": text}). */
    @Override
    public void onScanResult(String result) {
        // An empty scan result sends no request.
        if (!TextUtils.isEmpty(result)) {
            Map<String, String> body = new HashMap<>();
            body.put("qrCode", result);
            DaltazaApi.getInstance(context).addInvoice(JsonUtils.toJson(body), refreshCallback);
        }
    }

    /**
     * Shared by add and delete, so both end in the same reload or error message.
     */
    private final HttpRequest.HttpCallback<String> refreshCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String result) {
            load();
        }

        @Override
        public void onFailure(int code, String message) {
            showError(message);
        }
    };
}
