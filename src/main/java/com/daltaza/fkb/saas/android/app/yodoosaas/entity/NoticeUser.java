package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A recipient of a notice. status 0 not read yet.
 */
public class NoticeUser {
    private int userId;
    private String username;
    private String avatar;
    private int status;

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }
}
