/*
 * Gson-mapped passenger basics: the CardTypeNumber and PassengerName JSON keys fill the two
 * private fields, which have plain accessors.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

public class PassengerBasic {
    @SerializedName("CardTypeNumber")
    private String cardTypeNumber;//身份证号
    /**
     * Null when the PassengerName key is absent from the JSON.
     */
    @SerializedName("PassengerName")
    private String passengerName;

    public String getCardTypeNumber() {
        return cardTypeNumber;
    }

    public void setCardTypeNumber(String cardTypeNumber) {
        this.cardTypeNumber = cardTypeNumber;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }
}
