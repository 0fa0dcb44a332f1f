/*
 * Holds one organisation's attendance configuration as private fields with accessors, together
 * with lists of SignCheckUser states and WorkLocationAndTime sites. No logic runs between fields;
 * values come back exactly as they were set.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.ArrayList;
import java.util.List;

public class OrgConfiguration {
    private String id;                  //标识
    private int uid;                        //用户id
    private int organisationId;             //公司id
    private int fineTuning;                 //调整值
    private String nominator;               //提交人
    /**
     * Scope values are plain strings; any user ids inside them stay text and are never parsed
     * here.
     */
    private String attendanceScope;         //考勤范围(用户id)
    private String fineTuningScope;         //调整值范围(用户id)
    /**
     * Creation time is a string; no date parsing happens in this class.
     */
    private String createtime;              //创建时间
    private String nicknames;               //昵称
    /**
     * List getters and setters pass the same list object in and out, so changes a caller makes to
     * a returned list show up in this configuration.
     */
    private List<SignCheckUser> userState;
    /**
     * Public and also exposed through getGoWorkAheadTime and setGoWorkAheadTime, so direct writes
     * and setter calls change the same value.
     */
    public float goWorkAheadTime;

    /**
     * Declared as ArrayList rather than List, so setSiteList accepts only ArrayList instances.
     */
    private ArrayList<WorkLocationAndTime> siteList;
    /**
     * 是否拥有配置权限
     */

    private boolean permissionFlag;
    /**
     * Public like goWorkAheadTime, with its own accessor pair; both float fields stay 0 until set.
     */
    public float offWorkLaterTime;
    public List<SignCheckUser> getUserState() {
        return userState;
    }

    public void setUserState(List<SignCheckUser> userState) {
        this.userState = userState;
    }

    public String getNicknames() {
        return nicknames;
    }

    public void setNicknames(String nicknames) {
        this.nicknames = nicknames;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFineTuning() {
        return fineTuning;
    }

    public void setFineTuning(int fineTuning) {
        this.fineTuning = fineTuning;
    }

    public int getOrganisationId() {
        return organisationId;
    }

    public void setOrganisationId(int organisationId) {
        this.organisationId = organisationId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAttendanceScope() {
        return attendanceScope;
    }

    public void setAttendanceScope(String attendanceScope) {
        this.attendanceScope = attendanceScope;
    }

    public String getFineTuningScope() {
        return fineTuningScope;
    }

    public void setFineTuningScope(String fineTuningScope) {
        this.fineTuningScope = fineTuningScope;
    }

    public String getNominator() {
        return nominator;
    }

    public void setNominator(String nominator) {
        this.nominator = nominator;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public ArrayList<WorkLocationAndTime> getSiteList() {
        return siteList;
    }

    public void setSiteList(ArrayList<WorkLocationAndTime> siteList) {
        this.siteList = siteList;
    }

    public boolean isPermissionFlag() {
        return permissionFlag;
    }

    public void setPermissionFlag(boolean permissionFlag) {
        this.permissionFlag = permissionFlag;
    }

    public float getGoWorkAheadTime() {
        return goWorkAheadTime;
    }

    public void setGoWorkAheadTime(float goWorkAheadTime) {
        this.goWorkAheadTime = goWorkAheadTime;
    }

    public float getOffWorkLaterTime() {
        return offWorkLaterTime;
    }

    public void setOffWorkLaterTime(float offWorkLaterTime) {
        this.offWorkLaterTime = offWorkLaterTime;
    }


}
