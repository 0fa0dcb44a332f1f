package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A work message ("/messages/queryWorkMessage" or a push). type 0 notice, 1 alert, 2 approval;
 * actionType -1 withdraws the message with the same uuid.
 */
public class RealMessage {
    private String uuid;
    private int type;
    private int actionType;
    // bill type (below 6), 6 leave, 7 overtime, 8 notice, 9 schedule, 10-12 report, 14 sign apply
    private int category;
    // id of the thing the message is about
    private String index;
    // -1 when the bill was deleted
    private int billFlag;
    private long sendDate;
    private int senderId;
    private String content;
    private String enContent;

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public int getActionType() {
        return actionType;
    }

    public int getCategory() {
        return category;
    }

    public String getIndex() {
        return index;
    }

    public int getBillFlag() {
        return billFlag;
    }

    public long getSendDate() {
        return sendDate;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getContent() {
        return content;
    }

    public String getEnContent() {
        return enContent;
    }
}
