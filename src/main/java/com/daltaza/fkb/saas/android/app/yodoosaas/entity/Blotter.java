package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * One entry of the expense journal.
 */
public class Blotter {
    private String name;
    private double amount;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
