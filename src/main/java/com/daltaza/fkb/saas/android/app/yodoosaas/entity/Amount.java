package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

public class Amount implements Serializable {
    private double budgetAmount;
    private double realityAmount;
    private double advanceAmount;
    private double payAmount;

    public double getBudgetAmount() {
        return budgetAmount;
    }

    public double getRealityAmount() {
        return realityAmount;
    }

    public double getAdvanceAmount() {
        return advanceAmount;
    }

    public double getPayAmount() {
        return payAmount;
    }
}
