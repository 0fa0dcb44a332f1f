package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A chat group, as the server sends it and as LocalDataStore stores it. The members are kept in
 * the table as the JSON text userImsJson.
 */
@DatabaseTable(tableName = "chat_group")
public class Group implements Serializable {
    // server id; 0 for a group known only to the chat SDK, -1 for an unknown one
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String easemobId;
    @DatabaseField
    private String groupName;
    @DatabaseField
    private String description;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private int ownerId;
    @DatabaseField
    private String ownerName;
    @DatabaseField
    private int userCount;
    // set once the group has been renamed
    @DatabaseField
    private boolean renamed;
    @DatabaseField
    private String userImsJson;
    // chat ids of the members
    private List<String> userIms;
    // the name with search highlight markup
    private String showGroupName;
    // the raw "object" of the server's answer
    private String objectJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setRenamed(boolean renamed) {
        this.renamed = renamed;
    }

    public String getUserImsJson() {
        return userImsJson;
    }

    public void setUserImsJson(String userImsJson) {
        this.userImsJson = userImsJson;
    }

    public List<String> getUserIms() {
        return userIms;
    }

    public void setUserIms(List<String> userIms) {
        this.userIms = userIms;
    }

    public String getShowGroupName() {
        return showGroupName;
    }

    public void setShowGroupName(String showGroupName) {
        this.showGroupName = showGroupName;
    }

    public void setObjectJson(String objectJson) {
        this.objectJson = objectJson;
    }
}
