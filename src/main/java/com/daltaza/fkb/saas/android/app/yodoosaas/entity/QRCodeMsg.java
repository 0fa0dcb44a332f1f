package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * An invitation to the company ("invitation/invitationCode").
 */
public class QRCodeMsg {
    private String invitationcode;
    // invitation link
    private String invitationPath;
    // how long the invitation stays valid, in milliseconds
    private long failureTime;

    public String getInvitationcode() {
        return invitationcode;
    }

    public String getInvitationPath() {
        return invitationPath;
    }

    public long getFailureTime() {
        return failureTime;
    }
}
