/*
 * Stores chat switches and a few loaded flags as booleans in a private file, read through a
 * singleton that init sets up once. Every instance setter writes with apply() through one private
 * put. The last user name is written straight through a context, so it does not need the
 * singleton.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored chat settings (notifications, tone, vibration, speaker, the SDK model's extra options)
 * and the last logged-in user name. Call {@link #init(Context)} before {@link #getInstance()}.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "chat_settings";
    private static final String KEY_SEND_NOTIFY = "send_notify";
    private static final String KEY_SHOW_MSG_DETAIL = "show_msg_detail";
    private static final String KEY_PLAY_TONE = "play_tone";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_SPEAKER = "speaker";
    private static final String KEY_EXTRA_OPTION = "extra_option_";
    private static final String KEY_LAST_USERNAME = "last_username";

    /**
     * Null until init runs; getInstance returns it as it is.
     */
    private static PrefsHelper instance;

    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = prefs(context);
    }

    /**
     * Later calls keep the first instance. The application context is held, so no screen is kept
     * alive.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context.getApplicationContext());
        }
    }

    public static synchronized PrefsHelper getInstance() {
        return instance;
    }

    /** Keeps the name of the user who logged in last, across logouts. */
    public static void setUsername(Context context, String username) {
        // Opens the file itself, so this works before init has run.
        prefs(context).edit().putString(KEY_LAST_USERNAME, username).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setSendNotify(boolean on) {
        put(KEY_SEND_NOTIFY, on);
    }

    public boolean isSendNotify() {
        return prefs.getBoolean(KEY_SEND_NOTIFY, true);
    }

    public void setShowMsgDetail(boolean on) {
        put(KEY_SHOW_MSG_DETAIL, on);
    }

    public boolean isShowMsgDetail() {
        return prefs.getBoolean(KEY_SHOW_MSG_DETAIL, true);
    }

    /**
     * True only when both are on. Both default to true, so on a fresh install this gives true.
     */
    public boolean isVibrateAndPlayToneOn() {
        return isPlayToneOn() && isVibrateOn();
    }

    public void setPlayToneOn(boolean on) {
        put(KEY_PLAY_TONE, on);
    }

    public boolean isPlayToneOn() {
        return prefs.getBoolean(KEY_PLAY_TONE, true);
    }

    public void setVibrateOn(boolean on) {
        put(KEY_VIBRATE, on);
    }

    public boolean isVibrateOn() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    /**
     * Defaults to true when never stored.
     */
    public boolean isSpeakerOn() {
        return prefs.getBoolean(KEY_SPEAKER, true);
    }

    public void setExtraOptionOne(boolean on) {
        // The key becomes extra_option_1. The numbered keys 1 to 6 share one prefix and default to
        // false.
        put(KEY_EXTRA_OPTION + 1, on);
    }

    public boolean isExtraOptionOne() {
        return prefs.getBoolean(KEY_EXTRA_OPTION + 1, false);
    }

    public void setExtraOptionTwo(boolean on) {
        put(KEY_EXTRA_OPTION + 2, on);
    }

    public boolean isExtraOptionTwo() {
        return prefs.getBoolean(KEY_EXTRA_OPTION + 2, false);
    }

    public void setExtraOptionThree(boolean on) {
        put(KEY_EXTRA_OPTION + 3, on);
    }

    public boolean isExtraOptionThree() {
        return prefs.getBoolean(KEY_EXTRA_OPTION + 3, false);
    }

    /**
     * Uses numbered slot 4 (extra_option_4) to record that the friend list has been loaded.
     */
    public void setFriendsLoaded(boolean on) {
        put(KEY_EXTRA_OPTION + 4, on);
    }

    public boolean isFriendsLoaded() {
        return prefs.getBoolean(KEY_EXTRA_OPTION + 4, false);
    }

    /**
     * Slot 5 (extra_option_5) records that the group list has been loaded.
     */
    public void setGroupsLoaded(boolean on) {
        put(KEY_EXTRA_OPTION + 5, on);
    }

    public boolean isGroupsLoaded() {
        return prefs.getBoolean(KEY_EXTRA_OPTION + 5, false);
    }

    public void setExtraOptionSix(boolean on) {
        put(KEY_EXTRA_OPTION + 6, on);
    }

    public boolean isExtraOptionSix() {
        return prefs.getBoolean(KEY_EXTRA_OPTION + 6, false);
    }

    /**
     * Each setter makes its own edit with apply(), which writes to disk in the background while
     * reads see the new value at once.
     */
    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
