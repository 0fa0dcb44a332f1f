package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A travel type offered by the travel type dialog.
 */
public class TravelType {
    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
