package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * An expense record attached to a claim bill.
 */
public class BillBook implements Serializable {
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
