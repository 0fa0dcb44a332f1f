/*
 * Holds a submitted daily-expense application, which is the base bill plus cost-budget lines,
 * advances, a planned date, joined personnel as one string and a finance approval status code. All
 * members are read-only getters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SubmitedDailyExpensesApplicationBillDetail extends BaseSubmitedBill {
    private List<FormatCostBudget> formatCostBudgets;
    private List<CashAdvance> advances;
    /**
     * This is a primitive long, so a bill that never had this field filled reads back as 0 rather
     * than null.
     */
    private long planDate;
    private String joinPersonnel;
    private int financeApprovalStatus;

    public List<FormatCostBudget> getFormatCostBudgets() {
        return formatCostBudgets;
    }

    public List<CashAdvance> getAdvances() {
        return advances;
    }

    public long getPlanDate() {
        return planDate;
    }

    public String getJoinPersonnel() {
        return joinPersonnel;
    }

    public int getFinanceApprovalStatus() {
        return financeApprovalStatus;
    }
}
