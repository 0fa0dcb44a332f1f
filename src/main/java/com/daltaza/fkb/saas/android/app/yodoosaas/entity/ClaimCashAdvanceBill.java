/*
 * Holds a written-off or repaid cash advance bill as a mutable Serializable bean. It has a String
 * id, a type name, an int icon, a remark, the creator as an int and the update time as a long,
 * each with a getter and a setter.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A cash advance bill written off by a claim or repaid.
 */
public class ClaimCashAdvanceBill implements Serializable {
    private String id;
    private String typeName;
    private int icon;
    private String remark;
    /**
     * An int, so the creator is referenced by number here, not by name; unset, it reads 0.
     */
    private int createdBy;
    private long updatedOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }
}
