package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;

import com.daltaza.fkb.saas.android.R;

/**
 * Shown instead of the invoice folder when the company has not enabled it
 * (resource flag Sys_Resource_Invoice_Check); the title comes in the "title" extra.
 */
public class InvoiceUnOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_un_open);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Bundle args = getIntentBundle();
        setTitle(args != null && args.getString("title") != null ? args.getString("title") : getString(R.string.lable_myinvoice));
        setBackText(R.string.back);
    }
}
