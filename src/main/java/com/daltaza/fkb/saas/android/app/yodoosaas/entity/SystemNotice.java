/*
 * Holds one notice with its author, title, content, creation time, read status, unread-recipient
 * count, target departments or all-users flag, and attached files. Only the status can be changed
 * after filling, which lets a caller mark the notice locally without touching other fields.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A company notice. status 1 read.
 */
public class SystemNotice implements Serializable {
    private int id;
    private int userId;
    private String username;
    private String title;
    private String content;
    private long createDate;
    private int status;
    // number of recipients who have not read it
    private int unreadUsers;
    /**
     * Audience is described by two fields: a departments string and the allUser flag. Nothing in
     * this class ties them together or checks that they agree.
     */
    private String departments;
    private boolean allUser;
    /**
     * Attachments are AppFile entries. A notice without attachments may hold null here instead of
     * an empty list.
     */
    private List<AppFile> fileList;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This changes only the local copy's status. The unreadUsers count is left alone, so the two
     * can disagree until the notice is reloaded.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getUnreadUsers() {
        return unreadUsers;
    }

    public String getDepartments() {
        return departments;
    }

    public boolean isAllUser() {
        return allUser;
    }

    public List<AppFile> getFileList() {
        return fileList;
    }
}
