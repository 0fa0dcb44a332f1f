/*
 * Holds one booking returned by a search: its id, type code, status, start time and remark. It is
 * Serializable, so instances can be passed whole through Java serialization.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A booking found by the search.
 */
public class TravelBook implements Serializable {
    private String id;
    private int tbType;
    private int status;
    private long startTime;
    private String remark;

    public String getId() {
        return id;
    }

    public int getTbType() {
        return tbType;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getRemark() {
        return remark;
    }
}
