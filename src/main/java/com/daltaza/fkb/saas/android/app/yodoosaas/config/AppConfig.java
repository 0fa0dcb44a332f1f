package com.daltaza.fkb.saas.android.app.yodoosaas.config;

/**
 * Build switches of the app.
 */
public class AppConfig {
    /** Turns on the debug and error logs of IzhuoBaseActivity. */
    public static final boolean DEBUG = true;
}
