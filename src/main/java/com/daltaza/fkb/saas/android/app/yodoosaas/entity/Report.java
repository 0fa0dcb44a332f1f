/*
 * A mutable bean for one work report, read and filled field by field. id and createDate have
 * getters but no setters, so nothing in this class changes them after they are filled. Every other
 * field can be both read and set. The recipient, the copy list and the file lists are kept as
 * plain ints and strings, not as objects.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A work report. type 1 daily, 2 weekly, 3 monthly.
 */
public class Report {
    private int id;
    private int type;
    private int status;
    private int userId;
    // recipient user id, 0 for none
    private int recientId;
    // comma-separated user ids
    private String copyTo;
    private long startDate;
    private long endDate;
    private long createDate;
    private String todaySummary;
    private String nextPlan;
    // comma-separated file paths
    private String todayFiles;
    /**
     * Kept as one string like todayFiles; splitting it into paths is left to the caller.
     */
    private String nextFiles;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRecientId() {
        return recientId;
    }

    public void setRecientId(int recientId) {
        this.recientId = recientId;
    }

    public String getCopyTo() {
        return copyTo;
    }

    /**
     * Takes the ids already joined, e.g. "3,7,12"; this setter neither splits nor checks them.
     */
    public void setCopyTo(String copyTo) {
        this.copyTo = copyTo;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * No check ties endDate to startDate here, so a caller can store an end before the start.
     */
    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * There is no setter, so this returns whatever value filled the field, or 0 if none did.
     */
    public long getCreateDate() {
        return createDate;
    }

    public String getTodaySummary() {
        return todaySummary;
    }

    public void setTodaySummary(String todaySummary) {
        this.todaySummary = todaySummary;
    }

    public String getNextPlan() {
        return nextPlan;
    }

    public void setNextPlan(String nextPlan) {
        this.nextPlan = nextPlan;
    }

    public String getTodayFiles() {
        return todayFiles;
    }

    /**
     * Stores the joined string as given, e.g. "a.jpg,b.pdf"; an empty or null value means no files
     * only by the caller's convention.
     */
    public void setTodayFiles(String todayFiles) {
        this.todayFiles = todayFiles;
    }

    public String getNextFiles() {
        return nextFiles;
    }

    public void setNextFiles(String nextFiles) {
        this.nextFiles = nextFiles;
    }
}
