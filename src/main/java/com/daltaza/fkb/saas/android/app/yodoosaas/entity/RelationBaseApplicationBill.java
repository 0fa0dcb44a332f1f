package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * An application bill linked to a claim, as the claim pages list it: the fields of a linked cash
 * advance plus the bill type.
 */
public class RelationBaseApplicationBill extends ClaimCashAdvanceBill {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
