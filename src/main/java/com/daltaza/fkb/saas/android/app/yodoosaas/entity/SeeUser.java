package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A colleague whose schedules the current user follows.
 */
public class SeeUser {
    private int seeUserId;

    public int getSeeUserId() {
        return seeUserId;
    }
}
