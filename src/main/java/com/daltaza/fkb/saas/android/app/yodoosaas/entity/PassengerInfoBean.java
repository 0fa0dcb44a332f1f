/*
 * Read-only holder of a passenger's name and identity document type and number, all kept as text.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;


public class PassengerInfoBean {
    private String passengerName;
    private String idType;
    private String idNum;

    public String getPassengerName() {
        return passengerName;
    }

    public String getIdType() {
        return idType;
    }

    public String getIdNum() {
        return idNum;
    }
}
