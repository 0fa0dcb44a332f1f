/*
 * Plain data holder for one leave request: the leave balances, the request's times, type and
 * status, the people involved and the attachments. Each value sits in a private field with a
 * matching getter and setter, and nothing validates or converts between them. Until a setter runs,
 * numeric fields read as 0, ifIsExceed reads as false and every String reads as null, so readers
 * must tolerate those defaults.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * 假日详情
 */
public class LeaveDetail {

    /**
     * Identifier kept as a string; nothing here checks its format or uniqueness.
     */
    private String uuid;

    //剩余时长天
    private double residueDays;
    //休息天数
    private double restDays;
    //剩余时长小时
    private double residueHours;
    //休息小时数
    private double restHours;

    //提交时间
    private long submitDate;
    //请假类型
    private String leaveType;
    //用户ID
    private int userId;
    //审核ID
    private int executorId;
    //申请状态
    private int applyStatus;
    //请假开始时间
    private String leaveStart;
    //请假结束时间
    private String leaveEnd;
    /**
     * Kept as text, not as a number, so any arithmetic on it needs parsing by the caller.
     */
    private String leaveTimeSpanD;
    /**
     * Companion text to leaveTimeSpanD, stored and returned unchanged with no check that the two
     * agree.
     */
    private String leaveTimeSpanM;
    //请假描述
    private String leaveDesc;
    //是否超标
    private boolean ifIsExceed;
    //附件
    private String docPaths;
    //抄送人
    private String copyTo;
    //用户姓名
    private String userName;

    public String getLeaveTimeSpanD() {
        return leaveTimeSpanD;
    }

    public void setLeaveTimeSpanD(String leaveTimeSpanD) {
        this.leaveTimeSpanD = leaveTimeSpanD;
    }

    public String getLeaveDesc() {
        return leaveDesc;
    }

    public void setLeaveDesc(String leaveDesc) {
        this.leaveDesc = leaveDesc;
    }

    /**
     * One string for all attachments; no splitting into separate paths happens here.
     */
    public String getDocPaths() {
        return docPaths;
    }

    public void setDocPaths(String docPaths) {
        this.docPaths = docPaths;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Raw int with no constants or range checks in this class, so any value is accepted.
     */
    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * Submission time is a long while leaveStart and leaveEnd are strings; nothing here converts
     * between the two forms.
     */
    public long getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(long submitDate) {
        this.submitDate = submitDate;
    }

    public String getLeaveStart() {
        return leaveStart;
    }

    public void setLeaveStart(String leaveStart) {
        this.leaveStart = leaveStart;
    }

    public String getLeaveEnd() {
        return leaveEnd;
    }

    public void setLeaveEnd(String leaveEnd) {
        this.leaveEnd = leaveEnd;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getExecutorId() {
        return executorId;
    }

    public void setExecutorId(int executorId) {
        this.executorId = executorId;
    }

    /**
     * Stored as one string; no parsing into separate recipients happens in this class.
     */
    public String getCopyTo() {
        return copyTo;
    }

    public void setCopyTo(String copyTo) {
        this.copyTo = copyTo;
    }

    public String getLeaveTimeSpanM() {
        return leaveTimeSpanM;
    }

    public void setLeaveTimeSpanM(String leaveTimeSpanM) {
        this.leaveTimeSpanM = leaveTimeSpanM;
    }

    /**
     * Bean-style getter built from the field name, so tools that read JavaBean properties see the
     * property as ifIsExceed.
     */
    public boolean isIfIsExceed() {
        return ifIsExceed;
    }

    public void setIfIsExceed(boolean ifIsExceed) {
        this.ifIsExceed = ifIsExceed;
    }

    public double getRestHours() {
        return restHours;
    }

    public void setRestHours(double restHours) {
        this.restHours = restHours;
    }

    /**
     * Hours are separate doubles from the days, and no method converts one into the other.
     * Changing a day value leaves the hour value as it was, so both must be set to stay
     * consistent. Being doubles, they can hold fractions such as 0.5.
     */
    public double getResidueHours() {
        return residueHours;
    }

    public void setResidueHours(double residueHours) {
        this.residueHours = residueHours;
    }

    public double getRestDays() {
        return restDays;
    }

    public void setRestDays(double restDays) {
        this.restDays = restDays;
    }

    public double getResidueDays() {
        return residueDays;
    }

    public void setResidueDays(double residueDays) {
        this.residueDays = residueDays;
    }
}
