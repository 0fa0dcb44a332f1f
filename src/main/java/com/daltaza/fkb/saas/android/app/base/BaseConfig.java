package com.daltaza.fkb.saas.android.app.base;

import android.util.SparseArray;

/**
 * App-wide state of the base layer: the activity registry and the messages for server error codes.
 */
public class BaseConfig {
    public static final ActivityStack activityStack = new ActivityStack();

    /** The registry of base.manager.ActivityStack, reachable as BaseConfig.ActivityStack. */
    public static class ActivityStack extends com.daltaza.fkb.saas.android.app.base.manager.ActivityStack {
    }

    /** Texts for server status codes; CommonConstants.ErrorMessages registers them. */
    public static class ErrorMessages {
        private static final SparseArray<String> messages = new SparseArray<String>();

        public static void put(int code, String message) {
            messages.put(code, message);
        }

        /** The text registered for the code, or null if none is. */
        public static String getMessage(int code) {
            return messages.get(code);
        }

        public static String getErrorMessage(int code) {
            return getMessage(code);
        }

        public static String onErrorCode(int code) {
            return getMessage(code);
        }
    }
}
