package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A bill of the bill lists: mine, to approve, approved, informed and trips.
 */
public class BusinessBillList implements Serializable {
    private int id;
    private String uuid;
    private int type;
    private String typeName;
    private int billApprovalStatus;
    private int billExpenseStatus;
    private String remark;
    private String proposer;
    private String orderNo;
    private int createBy;
    private long createOn;
    private long createdOn;
    private long updateOn;
    private long updatedOn;
    private List<FormatCostBudget> formatCostBudget;
    private List<CashAdvance> cashAdvance;
    private List<AdvancesAmountData> amountDatas;
    private String cashAdvancesWaitAmount;
    private List<NewTravelBookDTO> beans;
    private String leveaType;
    private String timeSpanM;
    private boolean ifLegalHoliday;
    private long signTime;

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public int getCreateBy() {
        return createBy;
    }

    public void setCreateBy(int createBy) {
        this.createBy = createBy;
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

    public long getUpdateOn() {
        return updateOn;
    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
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
