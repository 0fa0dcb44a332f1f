/*
 * A read-only extension of BaseBill for a saved travel application. It holds the dates, the start
 * and destination cities each with a code, a day count, the passengers, budget lines, bookings and
 * an advance flag. It has no setters, so all values come from whatever fills the fields directly.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SaveTravelApplicationBillDetail extends BaseBill {
    private long startDate;
    private long leaveDate;
    /**
     * Name and code are separate fields, so nothing here keeps a city name in step with its code.
     */
    private String startAddressCity;
    private String startAddressCode;
    private String evectionCity;
    private String evectionCityCode;
    /**
     * Stored on its own, so nothing here checks it against startDate and leaveDate.
     */
    private int evectionDayNumber;
    /**
     * A single string of user ids, not a list; the caller splits it.
     */
    private String passengerUserIds;
    private List<CostBudget> costBudgets;
    private List<NewTravelBookDTO> travelBooks;
    private boolean ifAdvance;

    public long getStartDate() {
        return startDate;
    }

    public long getLeaveDate() {
        return leaveDate;
    }

    public String getStartAddressCity() {
        return startAddressCity;
    }

    public String getStartAddressCode() {
        return startAddressCode;
    }

    public String getEvectionCity() {
        return evectionCity;
    }

    public String getEvectionCityCode() {
        return evectionCityCode;
    }

    public int getEvectionDayNumber() {
        return evectionDayNumber;
    }

    public String getPassengerUserIds() {
        return passengerUserIds;
    }

    public List<CostBudget> getCostBudgets() {
        return costBudgets;
    }

    public List<NewTravelBookDTO> getTravelBooks() {
        return travelBooks;
    }

    public boolean isIfAdvance() {
        return ifAdvance;
    }
}
