/*
 * Holds a user of the organisation. Fields marked @DatabaseField are the ones ORMLite stores in
 * the "user" table. The other fields (password, show name, organisation, token, resources, roles,
 * identity, bank and seat settings) live only in memory, so a User loaded back from the table has
 * them at their defaults. Local rows get their own generated key, so the server id is not unique
 * in the table.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A user of the organisation: the logged-in user (from the login answer) and every colleague of the
 * contact list, which LocalDataStore keeps in the "user" table (deleted colleagues flagged by
 * isDelete).
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable {
    // local row key: the same server id may be stored once as a colleague and once as deleted
    @DatabaseField(generatedId = true)
    private transient int rowId;
    /**
     * The server's user id is stored as a plain column, not the key. This is what lets the same id
     * appear on more than one row.
     */
    @DatabaseField
    private int id;
    @DatabaseField
    private String easemobId;
    @DatabaseField
    private String mobile;
    private String password;
    @DatabaseField
    private String nickname;
    // the name shown in the app (company remark name)
    @DatabaseField
    private String remark;
    /**
     * The show name is also not stored, so it must be set again after loading from the table.
     */
    private String showNickname;
    // first letter of the pinyin name, for the contact index
    @DatabaseField
    private String header;
    @DatabaseField
    private String department;
    @DatabaseField
    private String positionName;
    @DatabaseField
    private String email;
    @DatabaseField
    private String avatarSmall;
    @DatabaseField
    private String avatarMid;
    @DatabaseField
    private String avatarOriginal;
    // -1 for a user who left the organisation
    @DatabaseField
    private int status;
    // 0 for an ordinary member, otherwise an administrator type
    @DatabaseField
    private int type;
    /**
     * This flag is stored, but the class exposes only setDelete for it and no getter.
     */
    @DatabaseField
    private boolean isDelete;
    private int orgId;
    private String orgCode;
    private String orgName;
    /**
     * The token is not persisted by ORMLite here, so it is lost when a User is rebuilt from the
     * table.
     */
    private String token;
    private int resourceFor;
    // resource switches such as "Sys_Resource_Invoice_Check"
    private HashMap<String, Boolean> resourceMap;
    /**
     * Roles are SystemRole entries, each carrying only a code.
     */
    private List<SystemRole> userRole;
    private boolean protectOn;
    private String idCard;
    private String passport;
    private String bankName;
    private String bankNo;
    /**
     * Flight and travel seat levels and discounts come in int/double pairs with setters. They are
     * not stored in the table either.
     */
    private int flightSeatLevel;
    private double flightDiscount;
    private int travelSeatLevel;
    private double travelDiscount;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The nickname can only be read, because nothing in this class sets it.
     */
    public String getNickname() {
        return nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShowNickname() {
        return showNickname;
    }

    public void setShowNickname(String showNickname) {
        this.showNickname = showNickname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getAvatarMid() {
        return avatarMid;
    }

    public void setAvatarMid(String avatarMid) {
        this.avatarMid = avatarMid;
    }

    public String getAvatarOriginal() {
        return avatarOriginal;
    }

    public void setAvatarOriginal(String avatarOriginal) {
        this.avatarOriginal = avatarOriginal;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    /**
     * This sets the stored isDelete flag. The colleague and its deleted copy can share a server id
     * because each row has its own rowId.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getToken() {
        return token;
    }

    public int getResourceFor() {
        return resourceFor;
    }

    /**
     * This returns the map itself, so changes made by a caller show up in this User.
     */
    public HashMap<String, Boolean> getResourceMap() {
        return resourceMap;
    }

    public List<SystemRole> getUserRole() {
        return userRole;
    }

    public boolean isProtectOn() {
        return protectOn;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getPassport() {
        return passport;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public int getFlightSeatLevel() {
        return flightSeatLevel;
    }

    public void setFlightSeatLevel(int flightSeatLevel) {
        this.flightSeatLevel = flightSeatLevel;
    }

    public double getFlightDiscount() {
        return flightDiscount;
    }

    public void setFlightDiscount(double flightDiscount) {
        this.flightDiscount = flightDiscount;
    }

    public int getTravelSeatLevel() {
        return travelSeatLevel;
    }

    public void setTravelSeatLevel(int travelSeatLevel) {
        this.travelSeatLevel = travelSeatLevel;
    }

    /**
     * The travel discount has a setter, and no getter is declared for it in this class.
     */
    public void setTravelDiscount(double travelDiscount) {
        this.travelDiscount = travelDiscount;
    }
}
