package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * An advance amount in one currency.
 */
public class AdvanceInfo implements Serializable {
    private double amount;
    private String currency;
    private int currencyId;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }
}
