/*
 * Stores per-user read flags for work messages in the "Pre_WorkMessage" preferences file and
 * forwards message queries to DaltazaApi. Each flag key is the current user name from
 * UserRepository, then "Pre_WorkMessage", then a message key, so the flags of different users
 * never collide. The type helpers build that message key from "message_type" plus the type number.
 * The remaining methods map message type and approval class codes to drawable and string
 * resources.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkMessage;

import java.util.List;

/**
 * Description: 待办管理类
 */
public class WorkMessagePrefs {
    private static String ALL = "All";
    private static final String PRE_WORK_MSG = "Pre_WorkMessage";
    /**
     * Format pattern for per-type keys, e.g. type 3 gives "message_type3".
     */
    private static final String MESSAGE_TYPE = "message_type%s";

    private static WorkMessagePrefs instance = null;
    private SharedPreferences prefs;
    private Context context;


    /**
     * Uses double-checked creation; the context passed on the first call is the one kept for
     * preferences and API calls.
     */
    public static WorkMessagePrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (WorkMessagePrefs.class) {
                if (instance == null) {
                    instance = new WorkMessagePrefs(context);
                }
            }
        }
        return instance;
    }

    private WorkMessagePrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PRE_WORK_MSG, Context.MODE_PRIVATE);
    }

    /**
     * Sets only the flag stored under "All"; per-type flags written by markTypeRead or
     * markTypeUnread are not changed.
     */
    public void markAllRead() {
        markRead(ALL);
    }

    public void markAllUnread() {
        markUnread(ALL);
    }

    /**
     * The user name is read on every call, so after a user switch the same key reads that user's
     * flag, and a flag never written reads as false. For example, user "u1" and key
     * "message_type3" read "u1Pre_WorkMessagemessage_type3".
     */
    public boolean isRead(String messageKey) {
        UserRepository userRepository = UserRepository.getInstance(context);
        return prefs.getBoolean(userRepository.getCurrentUserName() + PRE_WORK_MSG + messageKey, false);
    }

    public void markRead(String messageKey) {
        UserRepository userRepository = UserRepository.getInstance(context);
        // apply writes to disk asynchronously, but the in-memory preferences hold the new value at
        // once, so an isRead right after returns it.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(userRepository.getCurrentUserName() + PRE_WORK_MSG + messageKey, true);
        editor.apply();
    }

    public void markUnread(String messageKey) {
        UserRepository userRepository = UserRepository.getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(userRepository.getCurrentUserName() + PRE_WORK_MSG + messageKey, false);
        editor.apply();
    }

    public boolean isTypeRead(int msgType) {
        String key = String.format(MESSAGE_TYPE, msgType);
        return isRead(key);
    }

    public void markTypeRead(int msgType) {
        String key = String.format(MESSAGE_TYPE, msgType);
        markRead(key);
    }

    public void markTypeUnread(int msgType) {
        String key = String.format(MESSAGE_TYPE, msgType);
        markUnread(key);
    }

    public void fetchMessageDetail(String msgId, HttpRequest.HttpCallback<String> callback) {
        DaltazaApi.getInstance(context).deleteMessage(msgId, callback);
    }

    /**
     * A null type requests the top messages and ignores pageIndex and pageSize; any other value
     * requests that type's page.
     */
    public void fetchMessages(Integer msgType, int pageIndex, int pageSize, HttpRequest.HttpCallback<List<WorkMessage>> callback) {
        if (msgType == null) {
            DaltazaApi.getInstance(context).getTopMessages(callback);
        } else {
            DaltazaApi.getInstance(context).getWorkMessages(msgType, pageIndex, pageSize, callback);
        }
    }

    //获取类型对应的Icon
    public int getMessageIcon(int msgType) {
        // Code 13 has no case, so like 1000 and any unknown code it gets the default icon.
        switch (msgType) {
            case 0:
                return R.drawable.img_business_application_form;
            case 1:
                return R.drawable.img_cash_advance;
            case 2:
                return R.drawable.img_advance_repayment;
            case 3:
                return R.drawable.img_travel_expense_reimbursement;
            case 4:
                return R.drawable.img_daily_expense_report;
            case 5:
                return R.drawable.img_daily_expense_application_form;
            case 6:
                return R.drawable.ic_askforleave;
            case 7:
                return R.drawable.ic_workovertime;
            case 8:
                return R.drawable.icon_notice;
            case 9:
                return R.drawable.img_schedule_msg;
            case 10:
                return R.drawable.btn_daily;
            case 11:
                return R.drawable.btn_weekly;
            case 12:
                return R.drawable.btn_monthly;
            case 14:
                return R.drawable.work_img_sign;
            case 1000:
            default:
                return R.drawable.img_business_approval_adopt;
        }
    }

    /**
     * Class 0 and any unknown class share the same icon, and getApprovalLabel below uses the same
     * fallback for labels.
     */
    public int getApprovalIcon(int msgClass) {
        switch (msgClass) {
            case 0:
                return R.drawable.img_business_agent;
            case 1:
                return R.drawable.img_approval_result;
            case 2:
                return R.drawable.img_warning_info;
            default:
                return R.drawable.img_business_agent;
        }
    }

    public int getApprovalLabel(int msgClass) {
        switch (msgClass) {
            case 0:
                return R.string.lable_business_agent;
            case 1:
                return R.string.lable_approval_result;
            case 2:
                return R.string.lable_warning_info;
            default:
                return R.string.lable_business_agent;
        }
    }
}
