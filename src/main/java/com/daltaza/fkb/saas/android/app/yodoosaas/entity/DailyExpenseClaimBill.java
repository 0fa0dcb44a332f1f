/*
 * Assembles a daily expense claim for saving. It holds the fixed type, the linked daily expense
 * application id, its BillBook expense lines and the WriteOffCashAdvanceBill entries it writes
 * off, all set only through setters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class DailyExpenseClaimBill extends BaseClaimBill {
    /** Bill category (BillCateController.BillCateType), which tells the server's saveBusiness the kind. */
    private final int type = 4;
    private String dailyExpenseBillId;
    private List<BillBook> billBooks;
    private List<WriteOffCashAdvanceBill> cashAdvanceBills;

    public void setDailyExpenseBillId(String dailyExpenseBillId) {
        this.dailyExpenseBillId = dailyExpenseBillId;
    }

    public void setBillBooks(List<BillBook> billBooks) {
        this.billBooks = billBooks;
    }

    public void setCashAdvanceBills(List<WriteOffCashAdvanceBill> cashAdvanceBills) {
        this.cashAdvanceBills = cashAdvanceBills;
    }
}
