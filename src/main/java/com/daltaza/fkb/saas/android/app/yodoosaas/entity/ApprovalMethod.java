package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * An approval method; the choosers list it by its name.
 */
public class ApprovalMethod {
    private int encode;
    private String name;

    public int getEncode() {
        return encode;
    }

    public String getName() {
        return name;
    }


    @Override
    public String toString() {
        return name;
    }
}
