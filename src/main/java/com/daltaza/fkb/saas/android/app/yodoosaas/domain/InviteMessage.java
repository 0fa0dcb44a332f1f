package com.daltaza.fkb.saas.android.app.yodoosaas.domain;

/**
 * A friend request or group application (new_friends_msgs table).
 */
public class InviteMessage {
    /** Stored by ordinal: do not reorder. */
    public enum FriendRequestState {
        /** A friend invitation received. */
        BEINVITEED,
        /** My request was agreed to. */
        BEAGREED,
        /** My request was refused. */
        BEREFUSED,
        /** I agreed. */
        AGREED,
        /** I refused. */
        REFUSED,
        /** An application to join my group received. */
        BEAPPLYED
    }

    private int id;
    // chat id of the sender
    private String from;
    // set for a group application
    private String groupId;
    private String groupName;
    private String reason;
    private long time;
    private FriendRequestState status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public FriendRequestState getStatus() {
        return status;
    }

    public void setStatus(FriendRequestState status) {
        this.status = status;
    }
}
