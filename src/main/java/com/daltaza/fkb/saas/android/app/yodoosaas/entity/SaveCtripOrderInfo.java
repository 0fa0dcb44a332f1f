/*
 * A write-only bean: every field has a setter and none has a getter. Its values therefore leave it
 * only through something that reads fields directly, such as reflection-based serialization.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A Ctrip order saved with a reimbursement (built by TravelUtils.buildBillBook).
 */
public class SaveCtripOrderInfo {
    /**
     * Kept as a double, so amounts built by arithmetic can carry binary rounding; for example, 0.1
     * + 0.2 gives 0.30000000000000004.
     */
    private double amount;
    private int channel;
    private String currencyCode;
    /**
     * A String, unlike the long timestamps of the other entities here, so its format is whatever
     * the caller passes.
     */
    private String dealDate;
    private String journeyNo;
    private String orderId;
    private int orderType;
    private String preEmployeeID;
    private String preEmployeeName;
    private String remark;
    private int tempType;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }

    public void setJourneyNo(String journeyNo) {
        this.journeyNo = journeyNo;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPreEmployeeID(String preEmployeeID) {
        this.preEmployeeID = preEmployeeID;
    }

    public void setPreEmployeeName(String preEmployeeName) {
        this.preEmployeeName = preEmployeeName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTempType(int tempType) {
        this.tempType = tempType;
    }
}
