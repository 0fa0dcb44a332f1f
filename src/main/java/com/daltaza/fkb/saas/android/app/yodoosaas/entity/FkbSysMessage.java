/*
 * Mutable holder for one pushed message and for the unread counts carried by the unread-count
 * event. Every field has a plain getter and setter with no checks, so callers fill it field by
 * field and read the values back unchanged.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A pushed system (type 0) or platform (type 1) message, stored in the fkb_sys_msg table. status 0
 * unread, 1 read.
 */
public class FkbSysMessage {
    private int msgId;
    /**
     * Defaults to 0 when never set, so a message built without setType reads as a system message.
     */
    private int type;
    private String title;
    private String pushTime;
    private String url;
    private String picUrl;
    private String msgContent;
    /**
     * Also defaults to 0, which means unread, so a new FkbSysMessage whose setStatus is never
     * called counts as unread.
     */
    private int status;
    // unread counts carried by the unread-count event
    private int sysUnReadCount;
    /**
     * A second counter kept beside sysUnReadCount; the two are independent, and neither setter
     * changes the other.
     */
    private int fekUnReadCount;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSysUnReadCount() {
        return sysUnReadCount;
    }

    public int getFekUnReadCount() {
        return fekUnReadCount;
    }

    public void setSysUnReadCount(int sysUnReadCount) {
        this.sysUnReadCount = sysUnReadCount;
    }

    public void setFekUnReadCount(int fekUnReadCount) {
        this.fekUnReadCount = fekUnReadCount;
    }
}
