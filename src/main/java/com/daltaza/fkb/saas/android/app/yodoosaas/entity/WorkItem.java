package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * An entry of the work tab's grid.
 */
public class WorkItem {
    // view type: 257 label row, 258 first rows, 259 other rows
    private int itemStyle;
    private String name;
    // screen id (InvoiceMapper.ResourceIds*)
    private int type;
    // drawable resource id, 0 for none
    private int icon;

    public int getItemStyle() {
        return itemStyle;
    }

    public void setItemStyle(int itemStyle) {
        this.itemStyle = itemStyle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
