package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * The settlement of a claim in one currency.
 */
public class AdvancesAmountData implements Serializable {
    private String code;
    private double amount;
    private Amount amounts;

    public String getCode() {
        return code;
    }

    public double getAmount() {
        return amount;
    }

    public Amount getAmounts() {
        return amounts;
    }
}
