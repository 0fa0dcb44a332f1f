/*
 * Builds the display values for one notice row: a username, a nickname and a message, each with a
 * fallback when it is unset. getMessage and getNickname return the stored string unless it is
 * empty. For an empty message the fallback always yields null. For an empty nickname the fallback
 * maps two fixed usernames to string resources and otherwise asks UserRepository for the user's
 * remark. getFaceMessage turns the resolved message into styled text through SmileUtils, and the
 * timestamp methods read the current clock rather than a stored time.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TimeFormatter;

import java.util.Date;

public class WorkNotice {
    private String username;
    private String nickname;
    private String message;
    private static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    private static final String GROUP_USERNAME = "item_groups";

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        // Returns null for both an empty and a null username, so callers need only a null check.
        return TextUtils.isEmpty(username) ? null : username;
    }

    public String getTimestampString() {
        return TimeFormatter.formatTime(new Date(getMsgTime()));
    }

    /**
     * No time is stored; each call returns the moment of the call, so two calls can give different
     * values.
     */
    public long getMsgTime() {
        try {
            return new Date().getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    public Spanned getFaceMessage(Context context, int radius) {
        String message = getMessage(context);
        // Returns null for an empty message. Because the fallback in getMessage returns null, an
        // unset message always ends here and never reaches SmileUtils.
        if (TextUtils.isEmpty(message))
            return null;
        return SmileUtils.getSmiledText(context, message,radius);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage(Context context) {
        return TextUtils.isEmpty(message) ? getLocationMessage(context) : message;
    }

    private String getLocationMessage(Context context) {
        return null;
    }

    private String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname(Context context) {
        return TextUtils.isEmpty(nickname) ? getMsgNickname(context) : nickname;
    }

    /**
     * Returns null when the username is empty or unset, since getUsername turns empty into null.
     */
    private String getMsgNickname(Context context) {
        String nickname = null;
        String username = getUsername();
        if (username == null)
            return null;
        // The null check above is required, because switching on a null String throws
        // NullPointerException.
        switch (username) {
            case NEW_FRIENDS_USERNAME:
                nickname = getString(context, R.string.Application_and_notify);
                break;
            case GROUP_USERNAME:
                nickname = getString(context, R.string.group_chat);
                break;
            default:
                nickname = UserRepository.getInstance(context).getUser(username).getRemark();

                break;
        }

        return nickname;
    }

    /**
     * Always returns false; no field records unread state.
     */
    public boolean hasNewMessage(){
        return false;
    }
}
