/*
 * Flight order with public fields on top of BaseTravelOrder; there are no accessors or logic, so
 * code reads and writes the fields directly.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.math.BigDecimal;

public class FlightOrder extends BaseTravelOrder {
    public String passenger;
    public String identityCards;
    public String flight;
    public String airline;
    public String departureTime;
    public String arrivalTime;
    public String dCity;
    public String dCityCode;
    public String dCityAirport;
    public String aCity;
    public String aCityCode;
    public String aCityAirport;
    public String classLevel;
    public BigDecimal discoun;
}
