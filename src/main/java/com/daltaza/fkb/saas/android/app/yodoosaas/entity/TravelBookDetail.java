/*
 * Holds a flight or train booking request form. It covers product type, start time, cities with
 * codes, seat level name and code, discount, airline, price and currency, remark, train number,
 * user name and an over-standard flag. Most fields have a getter and a setter, so a form can be
 * filled step by step. The id and currencyCode fields can only be read, and userName can only be
 * written.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A flight or train booking request form.
 */
public class TravelBookDetail {
    private String id;
    /**
     * The product type is a free string, not an enum, so nothing here restricts which values are
     * stored.
     */
    private String productType;
    private long startTime;
    /**
     * Each city has a name and a code with independent setters. Updating one does not update the
     * other.
     */
    private String startCity;
    private String startCityCode;
    private String toCity;
    private String toCityCode;
    /**
     * Seat level is likewise held as a separate name and code.
     */
    private String positionLevelName;
    private String positionLevelCode;
    /**
     * The discount and price are doubles with no range or unit checked here, so 0 is also what an
     * unset value reads as.
     */
    private double discount;
    /**
     * Airline fields apply to flights and trainsNo applies to trains. Both sit on every instance,
     * and nothing clears the ones that do not match productType.
     */
    private String airlineCode;
    private String airlineName;
    private double price;
    /**
     * The currency code has only a getter, so it can only come from data filled in reflectively,
     * not from this form's setters.
     */
    private String currencyCode;
    private String remark;
    private String trainsNo;
    /**
     * The user name has only a setter here, so it is written for sending but cannot be read back
     * through this class.
     */
    private String userName;
    private boolean ifBeyondStandard;

    public String getId() {
        return id;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getToCityCode() {
        return toCityCode;
    }

    public void setToCityCode(String toCityCode) {
        this.toCityCode = toCityCode;
    }

    public String getPositionLevelName() {
        return positionLevelName;
    }

    public void setPositionLevelName(String positionLevelName) {
        this.positionLevelName = positionLevelName;
    }

    public String getPositionLevelCode() {
        return positionLevelCode;
    }

    public void setPositionLevelCode(String positionLevelCode) {
        this.positionLevelCode = positionLevelCode;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTrainsNo() {
        return trainsNo;
    }

    public void setTrainsNo(String trainsNo) {
        this.trainsNo = trainsNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * This boolean getter uses the "get" prefix where the other classes here use "is". Tools that
     * look up boolean properties by name may need to be told about it.
     */
    public boolean getIfBeyondStandard() {
        return ifBeyondStandard;
    }

    public void setIfBeyondStandard(boolean ifBeyondStandard) {
        this.ifBeyondStandard = ifBeyondStandard;
    }
}
