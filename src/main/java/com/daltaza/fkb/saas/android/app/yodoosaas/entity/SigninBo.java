package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A sign-in bill waiting for approval ("/signin/querySigninBill"). type 3 and 5 sign out; 2, 4 and
 * 5 are outside.
 */
public class SigninBo {
    private int createdBy;
    private long signTime;
    private String address;
    private int type;
    private String siteName;
    private String remark;
    // comma-separated attachment paths
    private String docPaths;
    // comma-separated user ids
    private String copyer;
    // 1 when the current user may approve it
    private int whetherShenpi;

    public int getCreatedBy() {
        return createdBy;
    }

    public long getSignTime() {
        return signTime;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getRemark() {
        return remark;
    }

    public String getDocPaths() {
        return docPaths;
    }

    public String getCopyer() {
        return copyer;
    }

    public int getWhetherShenpi() {
        return whetherShenpi;
    }
}
