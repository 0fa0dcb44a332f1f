/*
 * Assembles a cash advance claim for saving: the fixed type, the advance lines, and optional ids
 * of a linked daily expense or business trip application, all set only through setters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class CashAdvanceBill extends BaseClaimBill {
    /** Bill category (BillCateController.BillCateType), which tells the server's saveBusiness the kind. */
    private final int type = 1;
    /**
     * Each entry is an AdvanceInfo, the base type shared by Budget and CashAdvance.
     */
    private List<AdvanceInfo> cashAdvances;
    private String dailyExpenseBillId;
    private String businessTripBillId;

    public void setCashAdvances(List<AdvanceInfo> cashAdvances) {
        this.cashAdvances = cashAdvances;
    }

    public void setDailyExpenseBillId(String dailyExpenseBillId) {
        this.dailyExpenseBillId = dailyExpenseBillId;
    }

    public void setBusinessTripBillId(String businessTripBillId) {
        this.businessTripBillId = businessTripBillId;
    }
}
