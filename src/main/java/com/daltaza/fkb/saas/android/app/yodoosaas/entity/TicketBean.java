/*
 * Holds one booked ticket of any kind. It carries order identity, class level and discount, start
 * and end times, cities and port names, two status fields, amounts, room and breakfast counts,
 * passengers, contact details, payment type and delivery address. All members are read-only
 * getters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * A booked ticket. ticketType: 1 train, 2 flight, 3 hotel; payType 1 personal, else enterprise;
 * status 2 amortized.
 */
public class TicketBean {
    private int id;
    private String orderId;
    /**
     * The meaning of the other fields depends on this type code. For example, port names and fuel
     * price are carried for every type, and callers pick what applies.
     */
    private int ticketType;
    private String orderName;
    private String levelName;
    /**
     * The discount is a double with no unit or range enforced here.
     */
    private double discount;
    private long startDate;
    private long endDate;
    private String city;
    private String toCity;
    private String startPortName;
    private String endPortName;
    /**
     * This is the numeric status described in the class comment. The orderStatus string below is a
     * separate field and is not derived from it.
     */
    private int status;
    private String orderStatus;
    /**
     * Three money values (amount, price and fuelPrice) are kept as independent doubles. Nothing
     * here sums them or keeps them consistent.
     */
    private double amount;
    private double price;
    private double fuelPrice;
    private int roomNum;
    private int breakfast;
    /**
     * Passengers are PassengerInfoBean entries. The contact name and phone below belong to the
     * order, not to a passenger.
     */
    private List<PassengerInfoBean> passengers;
    private String contactName;
    private String contactTel;
    private int payType;
    private String deliveryAddress;

    public int getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getTicketType() {
        return ticketType;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getLevelName() {
        return levelName;
    }

    public double getDiscount() {
        return discount;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getCity() {
        return city;
    }

    public String getToCity() {
        return toCity;
    }

    public String getStartPortName() {
        return startPortName;
    }

    public String getEndPortName() {
        return endPortName;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public double getAmount() {
        return amount;
    }

    public double getPrice() {
        return price;
    }

    public double getFuelPrice() {
        return fuelPrice;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public List<PassengerInfoBean> getPassengers() {
        return passengers;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public int getPayType() {
        return payType;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }
}
