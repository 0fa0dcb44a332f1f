package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * An application bill (travel or daily expenses) with its budgets and cash advance flags.
 */
public class BaseApplicationBill extends BaseBill {
    private List<Budget> costBudgets;
    private boolean ifAdvance;
    private boolean ifAll;

    public void setCostBudgets(List<Budget> costBudgets) {
        this.costBudgets = costBudgets;
    }

    public void setIfAdvance(boolean ifAdvance) {
        this.ifAdvance = ifAdvance;
    }

    public void setIfAll(boolean ifAll) {
        this.ifAll = ifAll;
    }
}
