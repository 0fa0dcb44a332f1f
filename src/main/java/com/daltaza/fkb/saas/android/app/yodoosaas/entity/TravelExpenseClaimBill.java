/*
 * Builds a travel expense claim to send, on top of BaseClaimBill. It fixes the bill category at 3
 * and adds the id of the business trip bill it belongs to, the expense book lines and the
 * written-off cash advances. It has only setters, so its values are read back only reflectively or
 * through the base class.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class TravelExpenseClaimBill extends BaseClaimBill {
    /** Bill category (BillCateController.BillCateType), which tells the server's saveBusiness the kind. */
    private final int type = 3;
    /**
     * This links the claim to an existing trip bill by id, as a plain string.
     */
    private String businessTripBillId;
    private List<BillBook> billBooks;
    /**
     * Cash advances written off by this claim use WriteOffCashAdvanceBill, the same element type
     * TravelApplicationBill uses for its travelBook list.
     */
    private List<WriteOffCashAdvanceBill> cashAdvanceBills;

    public void setBusinessTripBillId(String businessTripBillId) {
        this.businessTripBillId = businessTripBillId;
    }

    public void setBillBooks(List<BillBook> billBooks) {
        this.billBooks = billBooks;
    }

    public void setCashAdvanceBills(List<WriteOffCashAdvanceBill> cashAdvanceBills) {
        this.cashAdvanceBills = cashAdvanceBills;
    }
}
