package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A trusted device of the account ("device/list").
 */
public class Device {
    private String id;
    private String deviceTitle;

    public String getId() {
        return id;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }
}
