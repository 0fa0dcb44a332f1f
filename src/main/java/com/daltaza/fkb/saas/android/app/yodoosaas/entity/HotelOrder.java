/*
 * Hotel order with public fields on top of BaseTravelOrder. Code reads and writes them directly,
 * and the int fields default to 0 when never assigned.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

public class HotelOrder extends BaseTravelOrder {
    public String paymentType;
    public String checkIn;
    public String checkInTime;
    /** End of the stay (check-out time). */
    public String arriveTime;
    public String cityName;
    public String hotelName;
    public String hotelAddress;
    public int star;
    public String roomType;
    public int checkInDay;
    public int roomNumber;
}
