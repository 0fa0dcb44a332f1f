package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * An expense record built from a booked travel order.
 */
public class BillBookDTO implements Serializable {
    private String startCity;
    private String startCityCode;
    private String startDetailAddress;
    private String toCity;
    private String toCityCode;
    private String toDetailAddress;
    private int tpTransportType;
    private String htCheckInTime;
    private String htCheckOutTime;
    private String htCity;
    private int htDays;
    private String htDetailAddress;
    private boolean htEmployee;
    private String htHotelName;

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
    }

    public void setStartDetailAddress(String startDetailAddress) {
        this.startDetailAddress = startDetailAddress;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public void setToCityCode(String toCityCode) {
        this.toCityCode = toCityCode;
    }

    public void setToDetailAddress(String toDetailAddress) {
        this.toDetailAddress = toDetailAddress;
    }

    public void setTpTransportType(int tpTransportType) {
        this.tpTransportType = tpTransportType;
    }

    public void setHtCheckInTime(String htCheckInTime) {
        this.htCheckInTime = htCheckInTime;
    }

    public void setHtCheckOutTime(String htCheckOutTime) {
        this.htCheckOutTime = htCheckOutTime;
    }

    public void setHtCity(String htCity) {
        this.htCity = htCity;
    }

    public void setHtDays(int htDays) {
        this.htDays = htDays;
    }

    public void setHtDetailAddress(String htDetailAddress) {
        this.htDetailAddress = htDetailAddress;
    }

    public void setHtEmployee(boolean htEmployee) {
        this.htEmployee = htEmployee;
    }

    public void setHtHotelName(String htHotelName) {
        this.htHotelName = htHotelName;
    }
}
