package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A bill category as the bill lists show it.
 */
public class BillCate {
    private int cate;
    private String name;
    private int icon;

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
