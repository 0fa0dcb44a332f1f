package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/** Basic part of a Ctrip flight order. */
public class BasicInfo {
    @SerializedName("OrderID")
    private String orderID;
    @SerializedName("JourneyID")
    private String journeyID;
    @SerializedName("OrderStatus")
    private String orderStatus;
    @SerializedName("PrepayType")
    private String prepayType;
    @SerializedName("CreateTime")
    private String createTime;
    @SerializedName("CorpPayType")
    private String corpPayType;
    @SerializedName("Amount")
    private BigDecimal amount;

    public String getOrderID() {
        return orderID;
    }

    public String getJourneyID() {
        return journeyID;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPrepayType() {
        return prepayType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCorpPayType() {
        return corpPayType;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
