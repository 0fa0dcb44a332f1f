/*
 * Read-only record of one leave or overtime request. The leave fields and the overtime fields sit
 * side by side in one flat class, and nothing here checks that the filled group agrees with
 * billType.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A leave (billType 0) or overtime (billType 1) request in the general approval lists.
 */
public class GeneralApproval implements Serializable {
    private String uuid;
    private int billType;
    private int applyStatus;
    /**
     * Held as a long, while the time spans below are kept as text and are not parsed.
     */
    private long submitDate;
    private String leaveType;
    private String leaveTimeSpanD;
    private String overworkTimespan;
    private boolean ifLegalHoliday;
    private boolean ifWeekend;

    public String getUuid() {
        return uuid;
    }

    public int getBillType() {
        return billType;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public long getSubmitDate() {
        return submitDate;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getLeaveTimeSpanD() {
        return leaveTimeSpanD;
    }

    public String getOverworkTimespan() {
        return overworkTimespan;
    }

    public boolean isIfLegalHoliday() {
        return ifLegalHoliday;
    }

    public boolean isIfWeekend() {
        return ifWeekend;
    }
}
