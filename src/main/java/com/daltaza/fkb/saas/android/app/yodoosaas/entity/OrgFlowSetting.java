package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * The approval flow setting of the organisation.
 */
public class OrgFlowSetting {
    private int status;

    public int getStatus() {
        return status;
    }
}
