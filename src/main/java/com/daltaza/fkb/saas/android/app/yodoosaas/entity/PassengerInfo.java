/*
 * Gson-mapped passenger record whose fields take their values from the JSON keys in their
 * SerializedName annotations. This includes a nested OrderTicket array parsed into OrderTicketInfo
 * objects.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PassengerInfo  {
    /**
     * An int, so a missing key leaves 0 rather than null.
     */
    @SerializedName("PassengerID")
    private int passengerID;
    @SerializedName("PassengerName")
    private String passengerName;
    /**
     * Kept separate from passengerName; nothing here compares or syncs the two names.
     */
    @SerializedName("TicketPassengerName")
    private String ticketPassengerName;
    @SerializedName("IdentityNo")
    private String identityNo;
    /**
     * Null when the key is absent; the getter returns this same list object, not a copy.
     */
    @SerializedName("OrderTicket")
    private List<OrderTicketInfo> orderTicket;

    public List<OrderTicketInfo> getOrderTicket() {
        return orderTicket;
    }

    public void setOrderTicket(List<OrderTicketInfo> orderTicket) {
        this.orderTicket = orderTicket;
    }

    public int getPassengerID() {
        return passengerID;
    }

    public void setPassengerID(int passengerID) {
        this.passengerID = passengerID;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getTicketPassengerName() {
        return ticketPassengerName;
    }

    public void setTicketPassengerName(String ticketPassengerName) {
        this.ticketPassengerName = ticketPassengerName;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }
}
