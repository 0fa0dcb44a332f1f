package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class VersionUtils {
    public static boolean isAndroidOOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
