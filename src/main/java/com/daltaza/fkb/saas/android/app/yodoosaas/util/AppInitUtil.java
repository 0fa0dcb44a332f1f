package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;

/**
 * Start-up set-up of the app and the unread-count badge on the launcher icon (sent to launchers
 * that take the BADGE_COUNT_UPDATE broadcast).
 */
public class AppInitUtil {
    private static String launcherClassName;

    /** Looks up the launcher screen, which the badge broadcasts name. */
    public static void init(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = intent == null ? null : intent.getComponent();
        launcherClassName = component == null ? null : component.getClassName();
    }

    public static void setBadge(Context context, int count) {
        if (launcherClassName == null) {
            init(context);
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }

    /** On logout: no unread messages are counted or shown any more. */
    public static void resetAll(Context context) {
        DaltazaApplication.getInstance().setApprovalMode(0);
        clearBadge(context.getApplicationContext());
    }
}
