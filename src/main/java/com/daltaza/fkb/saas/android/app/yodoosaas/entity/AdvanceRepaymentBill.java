package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * Repays one cash advance bill.
 */
public class AdvanceRepaymentBill extends BaseBill {
    private String cashAdvanceBillId;

    public void setCashAdvanceBillId(String cashAdvanceBillId) {
        this.cashAdvanceBillId = cashAdvanceBillId;
    }
}
