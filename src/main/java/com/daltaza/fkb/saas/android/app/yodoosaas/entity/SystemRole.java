package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A role of the current user; code "c_0019" may approve in one go.
 */
public class SystemRole {
    private String code;

    public String getCode() {
        return code;
    }
}
