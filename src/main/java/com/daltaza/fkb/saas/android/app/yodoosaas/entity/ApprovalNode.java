package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A step of a bill's approval flow.
 */
public class ApprovalNode {
    private int executorId;
    private User executor;
    private int conclusion;
    private long createdOn;
    private long updatedOn;
    private double amountLimit;
    private String approval;

    public int getExecutorId() {
        return executorId;
    }

    public void setExecutorId(int executorId) {
        this.executorId = executorId;
    }

    public User getExecutor() {
        return executor;
    }

    public void setExecutor(User executor) {
        this.executor = executor;
    }

    public int getConclusion() {
        return conclusion;
    }

    public void setConclusion(int conclusion) {
        this.conclusion = conclusion;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public double getAmountLimit() {
        return amountLimit;
    }

    public String getApproval() {
        return approval;
    }
}
