/*
 * Builds a travel application to send, on top of BaseApplicationBill. It adds an id, start and
 * leave dates, start and destination cities with their codes, a day count, passenger user ids, and
 * two booking lists. There are only setters, so values set here can be read back only through the
 * base class or reflectively.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class TravelApplicationBill extends BaseApplicationBill {
    private String id;
    private long startDate;
    private long leaveDate;
    private String startAddressCity;
    /**
     * Each city is kept twice, as a display name and as a code. The setters for the two are
     * independent, so a caller must set both to keep them matching.
     */
    private String startAddressCode;
    private String evectionCity;
    private String evectionCityCode;
    /**
     * The day count is stored as given. Nothing here derives it from startDate and leaveDate.
     */
    private int evectionDayNumber;
    /**
     * Passenger ids are kept as one string, not a list, so any joining of several ids happens
     * before this setter is called.
     */
    private String passengerUserIds;
    /**
     * These two lists have nearly the same name but different element types: travelBooks holds
     * NewTravelBookDTO, and travelBook holds WriteOffCashAdvanceBill. Setting one does not affect
     * the other.
     */
    private List<NewTravelBookDTO> travelBooks;
    private List<WriteOffCashAdvanceBill> travelBook;

    public void setId(String id) {
        this.id = id;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setLeaveDate(long leaveDate) {
        this.leaveDate = leaveDate;
    }

    public void setStartAddressCity(String startAddressCity) {
        this.startAddressCity = startAddressCity;
    }

    public void setStartAddressCode(String startAddressCode) {
        this.startAddressCode = startAddressCode;
    }

    public void setEvectionCity(String evectionCity) {
        this.evectionCity = evectionCity;
    }

    public void setEvectionCityCode(String evectionCityCode) {
        this.evectionCityCode = evectionCityCode;
    }

    public void setEvectionDayNumber(int evectionDayNumber) {
        this.evectionDayNumber = evectionDayNumber;
    }

    public void setPassengerUserIds(String passengerUserIds) {
        this.passengerUserIds = passengerUserIds;
    }

    public void setTravelBooks(List<NewTravelBookDTO> travelBooks) {
        this.travelBooks = travelBooks;
    }

    public void setTravelBook(List<WriteOffCashAdvanceBill> travelBook) {
        this.travelBook = travelBook;
    }
}
