package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class DailyExpenseClaimBill extends BaseClaimBill {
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
