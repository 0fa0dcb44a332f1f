/*
 * Holds a submitted cash-advance bill, which is the base submitted bill plus advance lines, pay
 * and expense times as long values, a day count and a surpass string. The class has only getters
 * and no constructor, so its fields keep their defaults unless they are filled reflectively.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SubmitedCashAdvanceBillDetail extends BaseSubmitedBill {
    private List<CashAdvance> cashAdvances;
    private String surpass;
    private long payTime;
    private long expenseTime;
    private int days;

    public List<CashAdvance> getCashAdvances() {
        return cashAdvances;
    }

    public String getSurpass() {
        return surpass;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getExpenseTime() {
        return expenseTime;
    }

    public int getDays() {
        return days;
    }
}
