/*
 * Holds the basic part of a train order as JSON maps it: order id, order status, payment type,
 * creation time, contact mobile and deal amount.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/** Basic part of a Ctrip train order. */
public class TrainBasicInfo {
    /**
     * The order id is a primitive long, so an absent key leaves it at 0.
     */
    @SerializedName("OrderID")
    private long orderID;
    @SerializedName("OrderStatus")
    private String orderStatus;
    @SerializedName("PaymentType")
    private String paymentType;
    /**
     * The key contains an underscore, and the field name copies it as-is so that both line up with
     * the annotation.
     */
    @SerializedName("DataChange_CreateTime")
    private String dataChange_CreateTime;
    @SerializedName("ContactMobile")
    private String contactMobile;
    /**
     * BigDecimal keeps the amount exact, with no binary rounding. For example, 0.1 + 0.2 stays 0.3
     * rather than becoming 0.30000000000000004.
     */
    @SerializedName("DealAmount")
    private BigDecimal dealAmount;

    public long getOrderID() {
        return orderID;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getDataChange_CreateTime() {
        return dataChange_CreateTime;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public BigDecimal getDealAmount() {
        return dealAmount;
    }
}
