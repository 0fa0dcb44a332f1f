package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A cash advance bill written off by a claim, sent by its id.
 */
public class WriteOffCashAdvanceBill implements Serializable {
    private String id;

    public WriteOffCashAdvanceBill(String id) {
        this.id = id;
    }
}
