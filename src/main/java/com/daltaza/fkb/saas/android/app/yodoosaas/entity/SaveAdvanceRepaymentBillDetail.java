package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A saved advance repayment with the cash advance bill it repays.
 */
public class SaveAdvanceRepaymentBillDetail extends BaseBill {
    private SaveCashAdvanceBillDetail cashAdvanceBill;

    public SaveCashAdvanceBillDetail getCashAdvanceBill() {
        return cashAdvanceBill;
    }
}
