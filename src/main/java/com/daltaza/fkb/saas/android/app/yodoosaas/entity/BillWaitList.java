package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A bill waiting for the next step (a claim or a repayment).
 */
public class BillWaitList implements Serializable {
    private int id;
    private String uuid;
    private int type;
    private String typeName;
    private int billApprovalStatus;
    private String remark;
    private String proposer;
    private int createBy;
    private long createdOn;
    private long createOn;
    private long updatedOn;
    private long updateOn;
    private String cashAdvances;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public String getRemark() {
        return remark;
    }

    public String getProposer() {
        return proposer;
    }

    public int getCreateBy() {
        return createBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getCreateOn() {
        return createOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public long getUpdateOn() {
        return updateOn;
    }

    public String getCashAdvances() {
        return cashAdvances;
    }
}
