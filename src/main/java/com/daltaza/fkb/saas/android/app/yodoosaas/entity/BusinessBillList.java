/*
 * Describes one bill row for the lists. On top of the inherited fields it adds its own status
 * codes, proposer, order number, timestamps, and lists of cost budgets, cash advances, advance
 * amounts and travel books. Statuses are ints, times are longs, and the waiting cash advance
 * amount is kept as text. The list getters return the stored list references, so changing a
 * returned list changes the bill.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * A bill of the bill lists: mine, to approve, approved, informed and trips (the
 * {@link RelationApplicationBill} fields and more).
 */
public class BusinessBillList extends RelationApplicationBill {
    private int id;
    /**
     * Approval status code, and the only status field here that also has a setter.
     */
    private int billApprovalStatus;
    private int billExpenseStatus;
    private String proposer;
    private String orderNo;
    /**
     * createOn and createdOn are separate fields: getCreateOn and setCreateOn touch only this one,
     * and setCreatedOn only the next.
     */
    private long createOn;
    private long createdOn;
    private long updatedOn;
    private List<FormatCostBudget> formatCostBudget;
    private List<CashAdvance> cashAdvance;
    private List<AdvancesAmountData> amountDatas;
    /**
     * Held as a String, not a number, so callers must parse it before any arithmetic.
     */
    private String cashAdvancesWaitAmount;
    private List<NewTravelBookDTO> beans;
    private String leveaType;
    private String timeSpanM;
    /**
     * Read through isIfLegalHoliday, following the bean naming rule for booleans.
     */
    private boolean ifLegalHoliday;
    private long signTime;

    public void setId(int id) {
        this.id = id;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public int getBillExpenseStatus() {
        return billExpenseStatus;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getCreateOn() {
        return createOn;
    }

    public void setCreateOn(long createOn) {
        this.createOn = createOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public List<FormatCostBudget> getFormatCostBudget() {
        return formatCostBudget;
    }

    public List<CashAdvance> getCashAdvance() {
        return cashAdvance;
    }

    public List<AdvancesAmountData> getAmountDatas() {
        return amountDatas;
    }

    public void setCashAdvancesWaitAmount(String cashAdvancesWaitAmount) {
        this.cashAdvancesWaitAmount = cashAdvancesWaitAmount;
    }

    public List<NewTravelBookDTO> getBeans() {
        return beans;
    }

    public String getLeveaType() {
        return leveaType;
    }

    public String getTimeSpanM() {
        return timeSpanM;
    }

    public boolean isIfLegalHoliday() {
        return ifLegalHoliday;
    }

    public long getSignTime() {
        return signTime;
    }
}
