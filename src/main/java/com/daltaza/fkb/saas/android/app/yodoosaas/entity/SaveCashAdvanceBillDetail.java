/*
 * A read-only view of a saved cash advance: BaseBill's fields plus its own id, update time,
 * advance lines and a linked daily-expense bill and business-trip bill, each of which stays null
 * when not filled.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * A saved cash advance bill.
 */
public class SaveCashAdvanceBillDetail extends BaseBill {
    private String id;
    private long updatedOn;
    /**
     * The getter returns this list itself, not a copy, so changes a caller makes to it change this
     * object.
     */
    private List<CashAdvance> cashAdvances;
    private DailyExpenseBill dailyExpenseBill;
    private BusinessTripBill businessTripBill;

    public String getId() {
        return id;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public List<CashAdvance> getCashAdvances() {
        return cashAdvances;
    }

    public DailyExpenseBill getDailyExpenseBill() {
        return dailyExpenseBill;
    }

    public BusinessTripBill getBusinessTripBill() {
        return businessTripBill;
    }
}
