/*
 * Holds one process-wide timestamp, lastSyncTime, which stays zero until assigned.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.converter;

public class SyncState {
    public static long lastSyncTime;
}
