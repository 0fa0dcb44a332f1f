/*
 * Gson maps the four top-level JSON blocks onto these fields. A block missing from the JSON leaves
 * its field null, so callers must check before walking the flight or passenger lists.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A Ctrip flight order. */
public class FlightOrderInfoEntity {
    @SerializedName("BasicInfo")
    private BasicInfo basicInfo;
    @SerializedName("FlightInfo")
    private List<FlightInfoEntity> flightInfo;
    @SerializedName("PassengerInfo")
    private List<PassengerInfoEntity> passengerInfo;
    @SerializedName("DeliveryInfo")
    private DeliveryInfo deliveryInfo;

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public List<FlightInfoEntity> getFlightInfo() {
        return flightInfo;
    }

    public List<PassengerInfoEntity> getPassengerInfo() {
        return passengerInfo;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    /**
     * Static, so Gson can create it without an enclosing FlightOrderInfoEntity instance.
     */
    public static class DeliveryInfo {
        @SerializedName("ContactMobile")
        private String contactMobile;

        public String getContactMobile() {
            return contactMobile;
        }
    }
}
