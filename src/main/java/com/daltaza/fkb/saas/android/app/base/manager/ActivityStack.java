package com.daltaza.fkb.saas.android.app.base.manager;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The activities created so far, keyed by simple class name (IzhuoBaseActivity registers each one
 * in onCreate), so that any screen can find or finish another.
 */
public class ActivityStack {
    public static final Map<String, Activity> activities = new HashMap<String, Activity>();

    /** The same registry under the name some callers use. */
    public static final class Registry extends ActivityStack {
    }
}
