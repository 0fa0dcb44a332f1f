package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A budget line of an application bill: an amount in one currency for a bill project.
 */
public class Budget extends AdvanceInfo {
    private int billProjectId;
    private String billProject;

    public void setBillProjectId(int billProjectId) {
        this.billProjectId = billProjectId;
    }

    public String getBillProject() {
        return billProject;
    }

    public void setBillProject(String billProject) {
        this.billProject = billProject;
    }
}
