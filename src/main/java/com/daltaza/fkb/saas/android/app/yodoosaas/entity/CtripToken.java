package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * Ctrip single sign-on data handed to CtripBrowserActivity.
 */
public class CtripToken implements Serializable {
    private String appkey;
    private String appSecurity;
    private String token;
    // null when no approval order is bound
    private String approvalOrderNo;

    public String getAppkey() {
        return appkey;
    }

    public String getAppSecurity() {
        return appSecurity;
    }

    public String getToken() {
        return token;
    }

    public String getApprovalOrderNo() {
        return approvalOrderNo;
    }
}
