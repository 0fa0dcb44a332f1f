package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A user of the attendance settings. type 1 or 2 is an administrator.
 */
public class SignCheckUser {
    private int id;
    private String nickname;
    private int type;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getType() {
        return type;
    }
}
