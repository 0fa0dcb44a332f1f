/*
 * A read-only extension of BaseBill for a saved travel claim, holding its expense lists, the
 * business-trip bill and the linked cash advances. Each getter hands back the stored object, not a
 * copy.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SaveTravelExpensesClaimBillDetail extends BaseBill {
    private List<ExpensesList> copyBooks;
    private BusinessTripBill businessTripBill;
    private List<ClaimCashAdvanceBill> cashAdvanceBills;

    public List<ExpensesList> getCopyBooks() {
        return copyBooks;
    }

    public BusinessTripBill getBusinessTripBill() {
        return businessTripBill;
    }

    public List<ClaimCashAdvanceBill> getCashAdvanceBills() {
        return cashAdvanceBills;
    }
}
