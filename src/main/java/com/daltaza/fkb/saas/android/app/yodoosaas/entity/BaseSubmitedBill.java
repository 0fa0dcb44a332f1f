package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * Fields shared by the submitted bills that the detail pages show.
 */
public class BaseSubmitedBill implements Serializable {
    private String id;
    private String proposer;
    private String department;
    private int approvalType;
    private String tallyDepartName;
    private String tallyProjectName;
    private String remark;
    private int createdBy;
    private long createdOn;
    private long updatedOn;
    private int billApprovalStatus;
    private int billExpenseStatus;
    private int whetherShenpi;

    public String getId() {
        return id;
    }

    public String getProposer() {
        return proposer;
    }

    public String getDepartment() {
        return department;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public String getTallyDepartName() {
        return tallyDepartName;
    }

    public String getTallyProjectName() {
        return tallyProjectName;
    }

    public String getRemark() {
        return remark;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public int getBillExpenseStatus() {
        return billExpenseStatus;
    }

    public int getWhetherShenpi() {
        return whetherShenpi;
    }
}
