/*
 * Carries one overtime request as plain fields: who applied, the request's status and submit date,
 * the overtime type, its time span, start and end as strings, a description, holiday and weekend
 * flags, a copy-to value and two numeric ids. Each member is a getter or setter with no checks, so
 * nulls, empty strings and any int or long value are stored and returned exactly as given.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

public class WorkOverTimeDetail {
    private String uuid;
    private String userName;
    /**
     * This int has no named values here; its meaning depends on the code that sets or reads it.
     */
    private int applyStatus;
    /**
     * Held as a long, while overworkStart and overworkEnd are strings, so comparing the two kinds
     * of time needs a conversion.
     */
    private long submitDate;
    private String overworkType;
    private String overworkTimespan;
    private String overworkStart;
    private String overworkEnd;
    private String overworkDesc;
    private boolean ifLegalHoliday;
    private boolean ifWeekend;
    /**
     * Held as one string; nothing here splits or parses it.
     */
    private String copyTo;
    private int userId;
    private int executorId;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public long getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(long submitDate) {
        this.submitDate = submitDate;
    }

    /**
     * The "is" prefix on a boolean getter gives the JavaBeans property name ifLegalHoliday, and
     * the same holds for isIfWeekend. Renaming either method changes that property name.
     */
    public boolean isIfLegalHoliday() {
        return ifLegalHoliday;
    }

    public void setIfLegalHoliday(boolean ifLegalHoliday) {
        this.ifLegalHoliday = ifLegalHoliday;
    }

    public boolean isIfWeekend() {
        return ifWeekend;
    }

    public void setIfWeekend(boolean ifWeekend) {
        this.ifWeekend = ifWeekend;
    }


    public String getOverworkTimespan() {
        return overworkTimespan;
    }

    public void setOverworkTimespan(String overworkTimespan) {
        this.overworkTimespan = overworkTimespan;
    }

    public String getOverworkStart() {
        return overworkStart;
    }

    public void setOverworkStart(String overworkStart) {
        this.overworkStart = overworkStart;
    }

    public String getOverworkEnd() {
        return overworkEnd;
    }

    public void setOverworkEnd(String overworkEnd) {
        this.overworkEnd = overworkEnd;
    }

    public String getOverworkDesc() {
        return overworkDesc;
    }

    public void setOverworkDesc(String overworkDesc) {
        this.overworkDesc = overworkDesc;
    }

    public String getOverworkType() {
        return overworkType;
    }

    public void setOverworkType(String overworkType) {
        this.overworkType = overworkType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getExecutorId() {
        return executorId;
    }

    public void setExecutorId(int executorId) {
        this.executorId = executorId;
    }

    public String getCopyTo() {
        return copyTo;
    }

    public void setCopyTo(String copyTo) {
        this.copyTo = copyTo;
    }
}
