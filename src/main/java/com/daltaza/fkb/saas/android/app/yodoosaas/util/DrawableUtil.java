package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Drawables with their bounds set, ready for TextView.setCompoundDrawables.
 */
public class DrawableUtil {
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /** Loads a drawable ahead of its first use, so that it is in the resources' cache when shown. */
    public static void preloadDrawable(Context context, int resId) {
        getDrawable(context, resId);
    }
}
