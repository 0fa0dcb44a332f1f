/*
 * Pairs a cost budget name with an amount in a Serializable form, with getters and no setters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

public class BudgetType implements Serializable {
    private String costBudgetName;
    private double amount;

    public String getCostBudgetName() {
        return costBudgetName;
    }

    public double getAmount() {
        return amount;
    }
}
