package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A sign (punch) record, or for a colleague the day's summary with the records in signList. Own
 * records are cached in the local sign database.
 */
@DatabaseTable(tableName = "sign_self")
public class UserMySignData {
    @DatabaseField
    private String id;
    // user id
    @DatabaseField
    private int uid;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String avatar;
    // SignConstants.SIGN_IN, SIGN_OUT ...
    @DatabaseField
    private int type;
    // type of the user's last punch
    @DatabaseField
    private int lastType;
    @DatabaseField
    private String time;
    @DatabaseField
    private String address;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    // 0 outside the sign site
    @DatabaseField
    private int state;
    // SignConstants.BE_LATE or LEAVE_EARLY
    @DatabaseField
    private int signAbnormalState;
    // remedy application: 1, -1 or 2 by its state, 0 none
    @DatabaseField
    private int remedy;
    @DatabaseField
    private String remark;
    // number of punches of the day
    @DatabaseField
    private int count;
    private List<QiNiuImg> picList;
    private List<UserMySignData> signList;

    public String getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getType() {
        return type;
    }

    public int getLastType() {
        return lastType;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getState() {
        return state;
    }

    public int getSignAbnormalState() {
        return signAbnormalState;
    }

    public int getRemedy() {
        return remedy;
    }

    public String getRemark() {
        return remark;
    }

    public int getCount() {
        return count;
    }

    public List<QiNiuImg> getPicList() {
        return picList;
    }

    public List<UserMySignData> getSignList() {
        return signList;
    }
}
