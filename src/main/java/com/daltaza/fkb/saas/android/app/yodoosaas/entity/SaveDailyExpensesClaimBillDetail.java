/*
 * A read-only extension of BaseBill for a saved daily-expense claim, holding its expense lists,
 * the daily-expense bill and the cash advances it draws on. Each getter hands back the stored
 * object, not a copy.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SaveDailyExpensesClaimBillDetail extends BaseBill {
    private List<ExpensesList> copyBooks;
    private DailyExpenseBill dailyExpenseBill;
    private List<ClaimCashAdvanceBill> cashAdvanceBills;

    public List<ExpensesList> getCopyBooks() {
        return copyBooks;
    }

    public DailyExpenseBill getDailyExpenseBill() {
        return dailyExpenseBill;
    }

    public List<ClaimCashAdvanceBill> getCashAdvanceBills() {
        return cashAdvanceBills;
    }
}
