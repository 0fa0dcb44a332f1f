/*
 * Holds one ticket of a train order as received in JSON. The @SerializedName annotations map the
 * capitalised keys, such as "DepartureDateTime", onto the camel-case fields. Dates and times stay
 * as the raw strings sent, with no parsing here, so callers must format or parse them themselves.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

/** One train ticket of a Ctrip train order. */
public class TicketInfo {
    /**
     * The JSON key differs from the field name only in its first letter. Renaming the field is
     * safe, but changing the annotation value breaks the mapping.
     */
    @SerializedName("DepartureDateTime")
    private String departureDateTime;
    @SerializedName("DepartureCityName")
    private String departureCityName;
    @SerializedName("DepartureStationName")
    private String departureStationName;
    @SerializedName("ArrivalDateTime")
    private String arrivalDateTime;
    @SerializedName("ArrivalCityName")
    private String arrivalCityName;
    @SerializedName("ArrivalStationName")
    private String arrivalStationName;
    @SerializedName("TrainName")
    private String trainName;
    /**
     * Only the first seat type name is kept. Any other seat types in the source are not mapped.
     */
    @SerializedName("FirstSeatTypeName")
    private String firstSeatTypeName;

    public String getDepartureDateTime() {
        return departureDateTime;
    }

    public String getDepartureCityName() {
        return departureCityName;
    }

    public String getDepartureStationName() {
        return departureStationName;
    }

    public String getArrivalDateTime() {
        return arrivalDateTime;
    }

    public String getArrivalCityName() {
        return arrivalCityName;
    }

    public String getArrivalStationName() {
        return arrivalStationName;
    }

    public String getTrainName() {
        return trainName;
    }

    public String getFirstSeatTypeName() {
        return firstSeatTypeName;
    }
}
