package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * Fields shared by every bill that is saved or updated through the business api, and by
 * the saved bills read back for editing.
 */
public class BaseBill implements Serializable {
    private int billApprovalStatus;
    private int approvalType;
    private String tallyDepartName;
    private int tallyDepartId;
    private String tallyProjectName;
    private int tallyProjectId;
    private String remark;
    private String payType;
    private int currencySettleType;
    private String receiver;
    private String bankNo;
    private String bankName;
    private String applyUserIds;

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(int approvalType) {
        this.approvalType = approvalType;
    }

    public String getTallyDepartName() {
        return tallyDepartName;
    }

    public void setTallyDepartName(String tallyDepartName) {
        this.tallyDepartName = tallyDepartName;
    }

    public int getTallyDepartId() {
        return tallyDepartId;
    }

    public void setTallyDepartId(int tallyDepartId) {
        this.tallyDepartId = tallyDepartId;
    }

    public String getTallyProjectName() {
        return tallyProjectName;
    }

    public void setTallyProjectName(String tallyProjectName) {
        this.tallyProjectName = tallyProjectName;
    }

    public int getTallyProjectId() {
        return tallyProjectId;
    }

    public void setTallyProjectId(int tallyProjectId) {
        this.tallyProjectId = tallyProjectId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getCurrencySettleType() {
        return currencySettleType;
    }

    public void setCurrencySettleType(int currencySettleType) {
        this.currencySettleType = currencySettleType;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getApplyUserIds() {
        return applyUserIds;
    }

    public void setApplyUserIds(String applyUserIds) {
        this.applyUserIds = applyUserIds;
    }
}
