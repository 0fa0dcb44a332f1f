/*
 * A read-only extension of BaseBill for a saved daily-expense application, holding a plan date,
 * the people joined, budget lines and an advance flag. It has no setters, so only something that
 * fills fields directly populates it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SaveDailyExpensesApplicationBillDetail extends BaseBill {
    private long planDate;
    private String joinPersonnel;
    private List<CostBudget> costBudgets;
    private boolean ifAdvance;

    public long getPlanDate() {
        return planDate;
    }

    public String getJoinPersonnel() {
        return joinPersonnel;
    }

    public List<CostBudget> getCostBudgets() {
        return costBudgets;
    }

    public boolean isIfAdvance() {
        return ifAdvance;
    }
}
