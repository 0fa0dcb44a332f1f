package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest.HttpCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DiDiOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.GeneralApproval;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.LeaveDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.LeaveType;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrgFlowSetting;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkOverTimeDetail;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leave and overtime requests and their approval (the "general approvals"), plus the DiDi order
 * detail read by the expense form. Every call posts a JSON body; a failure while building it is
 * reported as onFailure(500).
 */
public class ApprovalApi extends ApiBase {
    private static ApprovalApi instance;

    private ApprovalApi(Context context) {
        super(context);
    }

    public synchronized static ApprovalApi getInstance(Context context) {
        if (instance == null) {
            instance = new ApprovalApi(context);
        }
        instance.context = context;
        return instance;
    }

    private <T> void post(String path, JSONObject json, Type type, boolean showLoading, HttpCallback<T> callback) {
        try {
            HttpRequest<T> request = new HttpRequest<>(context);
            request.setCallback(callback);
            request.setShowLoading(showLoading);
            request.execute(checkLoggedIn(path, callback), request.toEntity(json.toString()), type);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /** A JSON object of the given keys and values; a null value leaves its key out. */
    static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** My leave requests with the given approval status (InvoiceMapper.ApproveResult code). */
    public void getLeaveList(int applyStatus, int page, int pageSize, HttpCallback<List<LeaveDetail>> callback) {
        post("approval/leave/list", json("applyStatus", applyStatus, "page", page, "pageSize", pageSize),
                new TypeToken<List<LeaveDetail>>() {
                }.getType(), false, callback);
    }

    public void queryLeaveDetail(String uuid, HttpCallback<LeaveDetail> callback) {
        post("approval/leave/detail", json("uuid", uuid), LeaveDetail.class, false, callback);
    }

    /** Leave types with the current user's balances. */
    public void queryLeaveTypes(HttpCallback<List<LeaveType>> callback) {
        post("approval/leave/types", json(), new TypeToken<List<LeaveType>>() {
        }.getType(), false, callback);
    }

    /**
     * Submits a leave request to the approvers (comma-separated user ids, the first decides
     * first); with ifIsExceed it goes out although it exceeds the balance.
     */
    public void saveLeave(String leaveType, int applyStatus, String leaveStart, String leaveEnd, String leaveTimeSpanD,
                          String leaveTimeSpanM, String leaveDesc, String docPaths, String approvers, String copyTo,
                          String etags, boolean ifIsExceed, double residueDays, double residueHours, double restDays,
                          double restHours, HttpCallback<String> callback) {
        post("approval/leave/save", json("leaveType", leaveType, "applyStatus", applyStatus, "leaveStart", leaveStart,
                "leaveEnd", leaveEnd, "leaveTimeSpanD", leaveTimeSpanD, "leaveTimeSpanM", leaveTimeSpanM,
                "leaveDesc", leaveDesc, "docPaths", docPaths, "approvers", approvers, "copyTo", copyTo, "etags", etags,
                "ifIsExceed", ifIsExceed, "residueDays", residueDays, "residueHours", residueHours,
                "restDays", restDays, "restHours", restHours), String.class, false, callback);
    }

    /** My overtime requests with the given approval status. */
    public void queryWorkOvertimeList(int applyStatus, int page, int pageSize, HttpCallback<List<WorkOverTimeDetail>> callback) {
        post("approval/overtime/list", json("applyStatus", applyStatus, "page", page, "pageSize", pageSize),
                new TypeToken<List<WorkOverTimeDetail>>() {
                }.getType(), false, callback);
    }

    public void getWorkOvertimeDetail(String uuid, HttpCallback<WorkOverTimeDetail> callback) {
        post("approval/overtime/detail", json("uuid", uuid), WorkOverTimeDetail.class, false, callback);
    }

    public void createWorkOvertime(String overworkStart, String overworkEnd, String overworkTimespan, String overworkDesc,
                                   boolean ifLegalHoliday, boolean ifWeekend, String overworkType, String approvers,
                                   String copyTo, HttpCallback<String> callback) {
        post("approval/overtime/save", json("overworkStart", overworkStart, "overworkEnd", overworkEnd,
                "overworkTimespan", overworkTimespan, "overworkDesc", overworkDesc, "ifLegalHoliday", ifLegalHoliday,
                "ifWeekend", ifWeekend, "overworkType", overworkType, "approvers", approvers, "copyTo", copyTo),
                String.class, false, callback);
    }

    /**
     * Passes or rejects a leave (billType 351) or overtime (335) request; action is an
     * InvoiceMapper.ApproveAction code.
     */
    public void approve(int billType, String uuid, int action, String remark, HttpCallback<String> callback) {
        passTo(billType, uuid, action, remark, 0, callback);
    }

    /** Like approve; with ApproveAction.PASSTO the request moves on to the user assignTo. */
    public void passTo(int billType, String uuid, int action, String remark, int assignTo, HttpCallback<String> callback) {
        post("approval/approve", json("billType", billType, "uuid", uuid, "action", action, "remark", remark,
                "assignTo", assignTo == 0 ? null : assignTo), String.class, true, callback);
    }

    /** Leave and overtime requests waiting for (or done by) me, by status. */
    public void queryApprovals(int applyStatus, int page, int pageSize, HttpCallback<List<GeneralApproval>> callback) {
        post("approval/list", json("applyStatus", applyStatus, "page", page, "pageSize", pageSize),
                new TypeToken<List<GeneralApproval>>() {
                }.getType(), false, callback);
    }

    /** The company's approval-flow setting for a bill type (-1: all). */
    public void getOrgFlowSetting(int billType, HttpCallback<OrgFlowSetting> callback) {
        post("approval/orgFlowSetting", json("billType", billType), OrgFlowSetting.class, false, callback);
    }

    public void getDiDiOrderDetail(String orderId, HttpCallback<DiDiOrder> callback) {
        post("dd/orderDetail", json("orderId", orderId), DiDiOrder.class, true, callback);
    }
}
