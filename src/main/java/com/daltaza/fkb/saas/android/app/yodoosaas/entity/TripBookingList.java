/*
 * Holds one travel booking request as listed: its id, type, status, start and destination cities,
 * last update time and an over-standard flag. All members are read-only getters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * One travel booking request. tbType: 1 train, 2 flight, 3 hotel.
 */
public class TripBookingList {
    private String id;
    private int tbType;
    private int status;
    private String startCity;
    private String toCity;
    /**
     * This is the time of last update, not of travel. A missing value reads as 0.
     */
    private long updatedOn;
    /**
     * The over-standard flag is a primitive boolean, so an absent value reads as false.
     */
    private boolean ifBeyondStandard;

    public String getId() {
        return id;
    }

    public int getTbType() {
        return tbType;
    }

    public int getStatus() {
        return status;
    }

    public String getStartCity() {
        return startCity;
    }

    public String getToCity() {
        return toCity;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public boolean isIfBeyondStandard() {
        return ifBeyondStandard;
    }
}
