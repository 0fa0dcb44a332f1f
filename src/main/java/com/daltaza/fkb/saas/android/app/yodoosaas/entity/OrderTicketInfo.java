/*
 * Gson-mapped ticket line: each private field is filled from the JSON key in its SerializedName
 * annotation. Java field names can therefore change freely, but those keys must match the JSON.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderTicketInfo {
    @SerializedName("TicketInfoID")
    private long ticketInfoID;//车票Id
    @SerializedName("DealSeatNo")
    private String dealSeatNo;//舱位号
    @SerializedName("DealSeatName")
    private String dealSeatName;//舱位名称
    /**
     * BigDecimal keeps the price exact instead of rounding it the way a double would; a missing
     * key leaves it null.
     */
    @SerializedName("DealTicketPrice")
    private BigDecimal dealTicketPrice;//单张票价格

    public long getTicketInfoID() {
        return ticketInfoID;
    }

    public void setTicketInfoID(long ticketInfoID) {
        this.ticketInfoID = ticketInfoID;
    }

    public String getDealSeatNo() {
        return dealSeatNo;
    }

    public void setDealSeatNo(String dealSeatNo) {
        this.dealSeatNo = dealSeatNo;
    }

    public String getDealSeatName() {
        return dealSeatName;
    }

    public void setDealSeatName(String dealSeatName) {
        this.dealSeatName = dealSeatName;
    }

    public BigDecimal getDealTicketPrice() {
        return dealTicketPrice;
    }

    public void setDealTicketPrice(BigDecimal dealTicketPrice) {
        this.dealTicketPrice = dealTicketPrice;
    }
}
