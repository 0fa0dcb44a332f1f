/*
 * A schedule entry that OrmLite stores in the "schedule" table and that code also fills from the
 * server. Every field marked @DatabaseField becomes a column. scheduleUsers has no annotation, so
 * it is never stored locally and lives only in memory. The local _id is generated on insert and is
 * separate from the server id, and nothing here makes id unique, so several rows may share one
 * server id. clone gives a copy to derive another entry from.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A schedule, as the server sends it and as ScheduleDao keeps it for the reminders.
 */
@DatabaseTable(tableName = "schedule")
public class Schedule implements Cloneable {
    // local row id, never sent
    @DatabaseField(generatedId = true)
    private Integer _id;
    // server id
    @DatabaseField
    private int id;
    // creator
    @DatabaseField
    private int userId;
    // owner shown in the day list
    @DatabaseField
    private int ownerId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String content;
    @DatabaseField
    private String address;
    @DatabaseField
    private long startDate;
    @DatabaseField
    private long endDate;
    @DatabaseField
    private long createDate;
    // CommonConstants.AllDayFlag code
    @DatabaseField
    private int allDay;
    // CommonConstants.RepeatFlag code
    @DatabaseField
    private int repeat;
    // CommonConstants.RepeatUnit code
    @DatabaseField
    private int repeatType;
    @DatabaseField
    private int repeatHz;
    @DatabaseField
    private String repeatValue;
    // CommonConstants.EndRule code
    @DatabaseField
    private int endType;
    // count or end date, by endType
    @DatabaseField
    private String endValue;
    // CommonConstants.RemindInterval code
    @DatabaseField
    private int warn;
    // CommonConstants.VisibilityScope code
    @DatabaseField
    private int open;
    // outside contacts to notify
    @DatabaseField
    private String outsides;
    // comma-separated participant ids
    @DatabaseField
    private String joinUsers;
    // comma-separated ids of the designated viewers
    @DatabaseField
    private String seeUsers;
    // comma-separated attachment paths
    @DatabaseField
    private String files;
    @DatabaseField
    private String etag;
    // 0 not confirmed by me yet
    @DatabaseField
    private int status;
    // clashes with another schedule
    @DatabaseField
    private boolean conflict;
    // occurrence of a repeating schedule, 0 for the first
    @DatabaseField
    private int index;
    // participants with their answers
    private List<ScheduleUser> scheduleUsers;

    /**
     * _id is an Integer so it can stay null until OrmLite assigns one on insert; a clone carries
     * the source's _id over unchanged.
     */
    public void set_id(Integer _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    /**
     * Sets the server id only; it is not the row key, which stays in _id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * No check ties startDate to endDate here; either can be set alone.
     */
    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    /**
     * Returns the int code despite the is-prefix, so compare it with the RepeatFlag codes instead
     * of treating it as a boolean.
     */
    public int isRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getRepeatHz() {
        return repeatHz;
    }

    public void setRepeatHz(int repeatHz) {
        this.repeatHz = repeatHz;
    }

    public String getRepeatValue() {
        return repeatValue;
    }

    public void setRepeatValue(String repeatValue) {
        this.repeatValue = repeatValue;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    public String getEndValue() {
        return endValue;
    }

    /**
     * The value is a count or a date depending on endType, so set endType first and parse this
     * accordingly.
     */
    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public int getWarn() {
        return warn;
    }

    public void setWarn(int warn) {
        this.warn = warn;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setOutsides(String outsides) {
        this.outsides = outsides;
    }

    /**
     * Takes the ids already joined, e.g. "4,9"; nothing here checks or splits them.
     */
    public void setJoinUsers(String joinUsers) {
        this.joinUsers = joinUsers;
    }

    public String getSeeUsers() {
        return seeUsers;
    }

    public void setSeeUsers(String seeUsers) {
        this.seeUsers = seeUsers;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public int getStatus() {
        return status;
    }

    public boolean isConflict() {
        return conflict;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Not a column, so on an object OrmLite has just loaded this is null until set again.
     */
    public List<ScheduleUser> getScheduleUsers() {
        return scheduleUsers;
    }

    public void setScheduleUsers(List<ScheduleUser> scheduleUsers) {
        this.scheduleUsers = scheduleUsers;
    }

    /** A shallow copy (the participant list is shared). */
    @Override
    public Schedule clone() {
        // Object.clone copies every field, _id included, so the copy refers to the same row until
        // _id is changed. The String fields need no deeper copy because strings are immutable.
        try {
            return (Schedule) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable. Wrapping the exception in
            // an AssertionError turns it unchecked, so clone() needs no throws clause.
            throw new AssertionError(e);
        }
    }
}
