/*
 * Read-only view of a hotel order that Gson fills through the capitalised keys named in each
 * @SerializedName. With no setters, every value comes from deserialisation; keys missing from the
 * JSON leave object fields null and int fields 0.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/** A Ctrip hotel order. */
public class HotelOrderInfoEntity {
    @SerializedName("OrderID")
    private String orderID;
    @SerializedName("OrderStatus")
    private String orderStatus;
    @SerializedName("PayType")
    private String payType;
    @SerializedName("OrderDate")
    private String orderDate;
    @SerializedName("ContactTel")
    private String contactTel;
    /**
     * BigDecimal keeps the amount exact. It is not tied to currency here, so callers pair the two
     * themselves.
     */
    @SerializedName("Amount")
    private BigDecimal amount;
    @SerializedName("JourneyNo")
    private String journeyNo;
    @SerializedName("Currency")
    private String currency;
    /**
     * The field and its getter, getCorp_payType, keep the underscore, unlike the camel-case fields
     * around them. Renaming either breaks callers of the getter but not the JSON mapping, which
     * goes by "CorpPayType".
     */
    @SerializedName("CorpPayType")
    private String corp_payType;
    @SerializedName("BalanceType")
    private String balanceType;
    @SerializedName("ClientName")
    private String clientName;
    /**
     * Start and end stay as raw JSON text; nothing here parses or orders them.
     */
    @SerializedName("StartTime")
    private String startTime;
    @SerializedName("EndTime")
    private String endTime;
    @SerializedName("CityName")
    private String cityName;
    @SerializedName("HotelName")
    private String hotelName;
    @SerializedName("Address")
    private String address;
    /**
     * Gson reads these counts as ints, so a JSON value with a fraction such as 3.5 makes
     * deserialisation fail with a JsonSyntaxException.
     */
    @SerializedName("Star")
    private int star;
    @SerializedName("RoomName")
    private String roomName;
    @SerializedName("RoomDays")
    private int roomDays;
    @SerializedName("RoomQuantity")
    private int roomQuantity;
    /**
     * Left null when the JSON has no RoomInfo array.
     */
    @SerializedName("RoomInfo")
    private List<RoomInfoEntity> roomInfo;

    public String getOrderID() {
        return orderID;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPayType() {
        return payType;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getContactTel() {
        return contactTel;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getJourneyNo() {
        return journeyNo;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCorp_payType() {
        return corp_payType;
    }

    public String getBalanceType() {
        return balanceType;
    }

    public String getClientName() {
        return clientName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCityName() {
        return cityName;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getAddress() {
        return address;
    }

    public int getStar() {
        return star;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomDays() {
        return roomDays;
    }

    public int getRoomQuantity() {
        return roomQuantity;
    }

    public List<RoomInfoEntity> getRoomInfo() {
        return roomInfo;
    }
}
