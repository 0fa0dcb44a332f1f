package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A travel standard: type 1 is for trains, 2 for flights.
 */
public class Standard {
    private int type;
    private double discount;
    private int seatLevel;

    public int getType() {
        return type;
    }

    public double getDiscount() {
        return discount;
    }

    public int getSeatLevel() {
        return seatLevel;
    }
}
