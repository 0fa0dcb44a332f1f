/*
 * Describes an expense category with a display name, a CostCateManager.CostType, an int
 * drawableTop and a user count. Its numeric type is not stored but read from the cost type on each
 * call.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;

import java.io.Serializable;

/**
 * An expense category; its type is the code of its cost type.
 */
public class CostCate implements Serializable {
    private String name;
    private CostCateManager.CostType costType;
    private int drawableTop;
    private int userCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CostCateManager.CostType getCostType() {
        return costType;
    }

    public void setCostType(CostCateManager.CostType costType) {
        this.costType = costType;
    }

    public int getDrawableTop() {
        return drawableTop;
    }

    public void setDrawableTop(int drawableTop) {
        this.drawableTop = drawableTop;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Returns costType.getCode(), so setCostType must run first; with costType null this throws
     * NullPointerException.
     */
    public int getType() {
        return costType.getCode();
    }
}
