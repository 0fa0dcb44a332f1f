/*
 * Read-only holder. The total is a double, so amounts carry binary floating-point rounding, and
 * budgetTypes holds the split of that total.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The budget of one currency, split by expense project.
 */
public class FormatCostBudget implements Serializable {
    private String code;
    private double amount;
    private List<BudgetType> budgetTypes;

    public String getCode() {
        return code;
    }

    public double getAmount() {
        return amount;
    }

    public List<BudgetType> getBudgetTypes() {
        return budgetTypes;
    }
}
