/*
 * Holds a submitted travel application: the base bill plus an order number, cost budgets,
 * advances, passengers, two kinds of travel booking lists, and trip dates, cities and day count.
 * Every field is read through a getter. The passenger list is the only one with a setter, so it is
 * the only part a caller can replace after the object has been filled.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SubmitedTravelApplicationBillDetail extends BaseSubmitedBill {
    private String orderNo;
    private List<FormatCostBudget> formatCostBudgets;
    private List<CashAdvance> advances;
    /**
     * The passenger list is the one list here that a caller can overwrite through
     * setPassengerBean. The other lists can only be read.
     */
    private List<PassengerBean> passengerBean;
    /**
     * Two booking lists with different element types sit side by side here: NewTravelBookDTO
     * entries in travelBookbeans, and FormatTravelBook entries in travelBook. They are separate
     * collections, and neither is derived from the other.
     */
    private List<NewTravelBookDTO> travelBookbeans;
    private List<FormatTravelBook> travelBook;
    private boolean ifTrip;
    private int financeApprovalStatus;
    private int currencySettleType;
    /**
     * The time values here (updateOn, startDate, leaveDate) are primitive longs, so a missing
     * value reads as 0, not null.
     */
    private long updateOn;
    private long startDate;
    private long leaveDate;
    private String startAddressCity;
    private String evectionCity;
    private int evectionDayNumber;

    public String getOrderNo() {
        return orderNo;
    }

    public List<FormatCostBudget> getFormatCostBudgets() {
        return formatCostBudgets;
    }

    public List<CashAdvance> getAdvances() {
        return advances;
    }

    public List<PassengerBean> getPassengerBean() {
        return passengerBean;
    }

    /**
     * This replaces the whole list reference rather than merging into it, so entries already held
     * are dropped from this object.
     */
    public void setPassengerBean(List<PassengerBean> passengerBean) {
        this.passengerBean = passengerBean;
    }

    public List<NewTravelBookDTO> getTravelBookbeans() {
        return travelBookbeans;
    }

    public List<FormatTravelBook> getTravelBook() {
        return travelBook;
    }

    public boolean isIfTrip() {
        return ifTrip;
    }

    public int getFinanceApprovalStatus() {
        return financeApprovalStatus;
    }

    public int getCurrencySettleType() {
        return currencySettleType;
    }

    public long getUpdateOn() {
        return updateOn;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getLeaveDate() {
        return leaveDate;
    }

    public String getStartAddressCity() {
        return startAddressCity;
    }

    public String getEvectionCity() {
        return evectionCity;
    }

    public int getEvectionDayNumber() {
        return evectionDayNumber;
    }
}
