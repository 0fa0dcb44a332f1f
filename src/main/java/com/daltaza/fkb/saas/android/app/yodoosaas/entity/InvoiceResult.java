package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * A page of the invoice folder ("/invoice/invoiceList").
 */
public class InvoiceResult {
    private List<InvoiceMsg> list;

    public List<InvoiceMsg> getList() {
        return list;
    }
}
