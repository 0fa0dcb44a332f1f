package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * Repays one cash advance bill.
 */
public class AdvanceRepaymentBill extends BaseBill {
    /** Bill category (BillCateController.BillCateType), which tells the server's saveBusiness the kind. */
    private final int type = 2;
    private String cashAdvanceBillId;

    public void setCashAdvanceBillId(String cashAdvanceBillId) {
        this.cashAdvanceBillId = cashAdvanceBillId;
    }
}
