/*
 * Read-only view of a flight segment filled by Gson. Each @SerializedName maps a capitalised JSON
 * key such as "TakeoffTime" onto a lower-camel field, and since there are no setters, the values
 * only arrive through deserialisation.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/** One flight segment of a Ctrip flight order. */
public class FlightInfoEntity {
    @SerializedName("Flight")
    private String flight;
    @SerializedName("AirLineName")
    private String airLineName;
    /**
     * Times stay as the raw JSON text; nothing here parses them or checks their format.
     */
    @SerializedName("TakeoffTime")
    private String takeoffTime;
    @SerializedName("ArrivalTime")
    private String arrivalTime;
    @SerializedName("DPortName")
    private String dPortName;
    @SerializedName("APortName")
    private String aPortName;
    @SerializedName("DCityName")
    private String dCityName;
    @SerializedName("DCityCode")
    private String dCityCode;
    @SerializedName("ACityName")
    private String aCityName;
    @SerializedName("ACityCode")
    private String aCityCode;
    @SerializedName("ClassName")
    private String className;
    /**
     * BigDecimal keeps the parsed decimal exact, so a price like 1280.50 is not rounded through
     * binary floating point.
     */
    @SerializedName("PriceRate")
    private BigDecimal priceRate;
    @SerializedName("Price")
    private BigDecimal price;

    public String getFlight() {
        return flight;
    }

    public String getAirLineName() {
        return airLineName;
    }

    public String getTakeoffTime() {
        return takeoffTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    /**
     * The getter keeps the lower-case letter after "get" (getdPortName, not getDPortName),
     * matching the field name; the other one-letter-prefixed getters follow the same pattern.
     */
    public String getdPortName() {
        return dPortName;
    }

    public String getaPortName() {
        return aPortName;
    }

    public String getdCityName() {
        return dCityName;
    }

    public String getdCityCode() {
        return dCityCode;
    }

    public String getaCityName() {
        return aCityName;
    }

    public String getaCityCode() {
        return aCityCode;
    }

    public String getClassName() {
        return className;
    }

    public BigDecimal getPriceRate() {
        return priceRate;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
