/*
 * Read-only holder of a company's numeric id and name, with no logic.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A company (organisation).
 */
public class Organisation {
    private int id;
    private String orgName;

    public int getId() {
        return id;
    }

    public String getOrgName() {
        return orgName;
    }
}
