package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A budget line of an application bill.
 */
public class Budget implements Serializable {
    private int billProjectId;
    private String billProject;
    private double amount;
    private String currency;
    private int currencyId;

    public void setBillProjectId(int billProjectId) {
        this.billProjectId = billProjectId;
    }

    public String getBillProject() {
        return billProject;
    }

    public void setBillProject(String billProject) {
        this.billProject = billProject;
    }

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
