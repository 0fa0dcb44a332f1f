package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;

import com.daltaza.fkb.saas.android.R;

/**
 * Names of the approval methods (approval types) a bill can be submitted with.
 */
public class ApprovalTypeController {

    /**
     * Approval methods; the value is the code the server uses for the method. A PROJECT bill
     * needs a project.
     */
    public enum BillType {
        DEPARTMENT(1, R.string.lable_approval_type_department),
        PROJECT(2, R.string.lable_approval_type_project);

        private int value;
        private int nameRes;

        BillType(int value, int nameRes) {
            this.value = value;
            this.nameRes = nameRes;
        }

        public int getValue() {
            return value;
        }
    }

    private static ApprovalTypeController instance;
    private Context context;

    private ApprovalTypeController(Context context) {
        this.context = context;
    }

    public static synchronized ApprovalTypeController getInstance(Context context) {
        if (instance == null) {
            instance = new ApprovalTypeController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns an empty name for a value that is no approval method.
     */
    public String getApprovalTypeName(int value) {
        for (BillType type : BillType.values()) {
            if (type.value == value) {
                return context.getString(type.nameRes);
            }
        }
        return "";
    }

    public String getName(int value) {
        return getApprovalTypeName(value);
    }

    public String getApprovalName(int value) {
        return getApprovalTypeName(value);
    }
}
