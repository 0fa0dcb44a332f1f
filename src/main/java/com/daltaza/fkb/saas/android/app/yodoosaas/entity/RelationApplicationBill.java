/*
 * A mutable Serializable bean for one application bill, with a getter and setter for each field,
 * so it can be stored in or passed through Java serialization as a whole. The empty and one-field
 * subclasses reuse this shape.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * An application bill that a claim can be linked to.
 */
public class RelationApplicationBill implements Serializable {
    private String uuid;
    private int type;
    private String typeName;
    private String remark;
    private int createBy;
    private long updateOn;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCreateBy() {
        return createBy;
    }

    public void setCreateBy(int createBy) {
        this.createBy = createBy;
    }

    public long getUpdateOn() {
        return updateOn;
    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
    }
}
