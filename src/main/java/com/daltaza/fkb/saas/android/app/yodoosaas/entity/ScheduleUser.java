package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A participant of a schedule. status 0 not confirmed, 1 confirmed, else refused.
 */
public class ScheduleUser {
    private int userId;
    private int status;

    public int getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
