/*
 * Keeps key-value settings in one private preferences file behind a lazily made singleton. Typed
 * getters and setters write through apply(). The group-keyed methods prefix keys with an enum
 * constant's name, and the list getters split a stored comma-joined string.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings and small caches, in one shared preferences file.
 */
public class PreferenceUtil {
    private static PreferenceUtil instance;
    private final SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        preferences = context.getSharedPreferences("daltaza_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each create an instance. The application context is kept
     * when there is one, so the singleton does not hold on to a screen.
     */
    public static synchronized PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * apply() writes to disk in the background, and a read right after it already sees the new
     * value in memory.
     */
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /** A value cached per group (such as an approval status): the key is prefixed with the group's name. */
    public String getString(Enum<?> group, String key) {
        // For an enum constant PENDING and key 42 the stored key is PENDING_42; a key never stored
        // gives null.
        return getString(group.name() + "_" + key, null);
    }

    public void putString(Enum<?> group, String key, String value) {
        putString(group.name() + "_" + key, value);
    }

    /** A comma-separated value as a list; null when nothing is stored. */
    public List<String> getStringList(String key) {
        String value = getString(key, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // split drops trailing empty parts, so "a,,b," gives [a, "", b]. Copying into an ArrayList
        // makes the returned list growable.
        return new ArrayList<String>(Arrays.asList(value.split(",")));
    }

    public List<String> getList(String key) {
        return getStringList(key);
    }
}
