package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A contact of the phone or SIM card, to be invited.
 */
public class Contact {
    private String name;
    private String phone;
    // key of the photo in ContactLoader.avatarCache
    private String avatar;
    // section letter: A-Z or "#"
    private String header;
    private boolean invited;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
