/*
 * Adds billApprovalStatus to RelationApplicationBill; here it can only be set, and Java
 * serialization carries it along.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

public class RelationTravelApplicationBill extends RelationApplicationBill {
    private int billApprovalStatus;

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }
}
