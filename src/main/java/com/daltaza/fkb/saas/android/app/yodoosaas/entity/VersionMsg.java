/*
 * Holds the latest app version the server reports: a numeric version code, a display name, a
 * download address and release notes, all read through getters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * The latest app version ("/appversion/check").
 */
public class VersionMsg {
    private int versionCode;
    private String versionName;
    // download address
    private String url;
    // what is new
    private String content;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
