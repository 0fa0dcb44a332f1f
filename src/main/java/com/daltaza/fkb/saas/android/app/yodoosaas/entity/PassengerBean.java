package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A fellow traveller of a travel application.
 */
public class PassengerBean {
    private String passengerName;
    private String avatar;

    public String getPassengerName() {
        return passengerName;
    }

    public String getAvatar() {
        return avatar;
    }
}
