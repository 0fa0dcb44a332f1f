package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * An approval/work message ("messages/top", "messages/workMessagesList"). type 0 waits for my
 * approval; subType 2 is a copy (inform).
 */
public class WorkMessage {
    private String id;
    private int type;
    private int subType;
    // bill type, opened through BillCateController.openBill
    private int category;
    // id of the bill
    private String index;
    private int createdBy;
    private User createUser;
    private long updatedOn;
    private int approvalStatus;
    private String title;
    private String summary;
    private String content;

    /** A placeholder row standing for a whole message type. */
    public WorkMessage(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getCategory() {
        return category;
    }

    public String getIndex() {
        return index;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public User getCreateUser() {
        return createUser;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }
}
