/*
 * Adds one train trip's passenger, identity, departure and arrival times, cities, stations, train
 * number, seat number and seat level to the fields inherited from BaseTravelOrder. All fields are
 * public and carry no getters, setters or checks.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

public class TrainOrder extends BaseTravelOrder {
    public String passengerName;
    public String identityCards;
    public String departureTime;
    public String dCity;
    public String dStationName;
    public String arrivalTime;
    public String aCity;
    public String aStationName;
    public String trainNumber;
    public String seatNumber;
    public String seatLevel;
}
