/*
 * Stores a gesture pattern, a "set" flag and a remaining-error count in the private
 * "GestureLockPreferences" file, and opens the lock screen from the activity the shared instance
 * is bound to. Every write goes through one editor and commits at once; saveGesture also raises
 * the flag, and reset clears pattern and flag and restores the count.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GestureLockActivity;

import java.util.List;

/**
 * 手势锁工具类
 */
public class GestureLockHelper {

    private static GestureLockHelper instance = null;
    private BaseActivity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    private GestureLockHelper(BaseActivity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("GestureLockPreferences", Context.MODE_PRIVATE);
        // One editor is kept and reused for every write, and each setter calls commit, so values
        // are written synchronously before the method returns.
        this.editor = preferences.edit();
    }

    /**
     * The shared instance follows the activity passed, which opens the lock screen: the first one
     * (e.g. the finished splash screen) can't.
     */
    public static GestureLockHelper getInstance(BaseActivity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new GestureLockHelper(activity);
        }
        return instance;
    }

    /**
     * 持久化用户手势密码
     */
    public void saveGesture(List<Integer> gesture) {
        if (gesture != null) {
            // Digits are concatenated with no separator, so the round trip through getGesture
            // holds only for values 0–9: [3, 5, 7] is stored as "357", but [1, 12] becomes "112"
            // and reads back as [1, 1, 2].
            StringBuilder builder = new StringBuilder();
            for (Integer i : gesture) {
                builder.append(i);
            }
            editor.putString("gesture", builder.toString());
            editor.commit();
            this.setIsSet(true);
        }
    }

    /**
     * 获取用户手势密码
     */
    public int[] getGesture() {
        String gesture = preferences.getString("gesture", null);
        // With no stored pattern, callers get an empty array rather than null.
        int[] num = new int[0];
        if (gesture != null) {
            int len = gesture.length();
            num = new int[len];
            for (int i = 0; i < len; i++) {
                // Each character is parsed on its own as one decimal digit.
                num[i] = Integer.valueOf(String.valueOf(gesture.charAt(i)));
            }
        }

        return num;
    }

    /**
     * 是否设置了手势密码
     */
    public void setIsSet(boolean isSet) {
        editor.putBoolean("isSet", isSet);
        editor.commit();
    }

    /**
     * 是否设置了手势密码
     */
    public boolean isSet() {
        return preferences.getBoolean("isSet", false);
    }

    /**
     * 设置错误次数
     */
    public void setErrorCount(int count) {
        editor.putInt("errorCount", count);
        editor.commit();
    }

    /**
     * 获取错误次数
     */
    public int getErrorCount() {
        // Five is both the default before any write and the value reset restores.
        return preferences.getInt("errorCount", 5);
    }

    /**
     * 重置
     */
    public void reset() {
        // Putting null removes the key, so getGesture afterwards returns an empty array.
        editor.putString("gesture", null);
        editor.commit();

        this.setIsSet(false);
        this.setErrorCount(5);
    }

    /**
     * 启动手势锁操作
     */
    public void startGestureLock(GestureLockActivity.GestureMode gestureStatus) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("gestureStatus", gestureStatus);
        activity.openActivity(GestureLockActivity.class, bundle);
    }
}
