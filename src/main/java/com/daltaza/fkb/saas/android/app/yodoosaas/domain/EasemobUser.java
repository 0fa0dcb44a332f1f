package com.daltaza.fkb.saas.android.app.yodoosaas.domain;

/**
 * A chat user of the local users table (or a fixed entry such as item_new_friends).
 */
public class EasemobUser {
    private String username;
    private String nick;
    private String avatar;
    // grouping letter: A-Z, "#", or "" for the fixed entries
    private String initialLetter;
    private int unreadCount;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
