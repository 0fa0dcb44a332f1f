/*
 * Mutable trip record. Every field except id and ticketBean has a setter, so those two can only be
 * filled by deserialisation, while callers can edit the rest.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A trip of a travel application: tbType 1 is a train, 2 a flight.
 */
public class NewTravelBookDTO implements Serializable {
    private int id;
    private String tempUid;
    /**
     * Defaults to 0, which is neither a train (1) nor a flight (2), so an instance built without
     * setTbType has no valid type.
     */
    private int tbType;
    private String startCity;
    /**
     * City names and codes have separate setters, and nothing keeps them in step: setting
     * startCity leaves startCityCode unchanged.
     */
    private String startCityCode;
    private String toCity;
    private String toCityCode;
    /**
     * Both times are longs, with no check that endTime is not before startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Defaults to false when never set.
     */
    private boolean hotelBooking;
    private String remark;
    /**
     * There is no setter, so a caller that needs a different ticket list has to change the
     * returned list itself, which may be null.
     */
    private List<TicketBean> ticketBean;

    public int getId() {
        return id;
    }

    public String getTempUid() {
        return tempUid;
    }

    public void setTempUid(String tempUid) {
        this.tempUid = tempUid;
    }

    public int getTbType() {
        return tbType;
    }

    public void setTbType(int tbType) {
        this.tbType = tbType;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getToCityCode() {
        return toCityCode;
    }

    public void setToCityCode(String toCityCode) {
        this.toCityCode = toCityCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isHotelBooking() {
        return hotelBooking;
    }

    public void setHotelBooking(boolean hotelBooking) {
        this.hotelBooking = hotelBooking;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<TicketBean> getTicketBean() {
        return ticketBean;
    }
}
