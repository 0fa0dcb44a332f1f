/*
 * Turns the integer status codes carried by bills into enum constants and then into display
 * resources: localized text, icon drawable ids, resolved colour values and a bubble background.
 * There are two separate code tables: BillStatus for a bill's own status and BillApprovalStatus
 * for its approval state. The constructor indexes each table once by code in a SparseArray. Every
 * public lookup first resolves the code through getStatus or getApprovalStatus, which fall back to
 * an APPROVALING constant for unknown codes, and then switches on the constant. The constructor is
 * private, so managers are built with create, which keeps the given Context for all later resource
 * lookups.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;
import android.util.SparseArray;

import com.daltaza.fkb.saas.android.R;

public class BillStatusManager {
    /**
     * The manager most recently built by create; each call to create replaces it.
     */
    private static BillStatusManager instance;
    /**
     * Code-to-constant index for BillStatus, filled in the constructor; it holds 16 entries
     * covering codes -2 to 3 and 5 to 14, so code 4 has no entry.
     */
    private SparseArray<BillStatus> billStatuses = new SparseArray<BillStatus>();
    /**
     * Code-to-constant index for BillApprovalStatus, covering codes 2 to 14 (13 entries); its
     * codes overlap BillStatus codes but name different states, e.g. 2 is REFUSE there and
     * APPROVALING here.
     */
    private SparseArray<BillApprovalStatus> approvalStatuses = new SparseArray<BillApprovalStatus>();
    /**
     * Used for getString and getResources in the text and colour methods; the Context passed to
     * create is held for the manager's whole lifetime.
     */
    private Context context;

    /**
     * Two-valued flag whose code is 0 for NO and 1 for YES; the code field is public and is also
     * returned by getCode.
     */
    public enum YesNo {
        NO(0), YES(1), ;
        public int code;

        private YesNo(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Codes 5 to 14 carry the same names as in BillApprovalStatus and get the same strings in
     * getStatusText and getApprovalText, while the codes below 5 follow a numbering of their own.
     */
    public enum BillStatus {
        SUBMITED(-2),
        APPROVALING(-1),
        NOT_ARRIVED(0),
        AGREE(1),
        REFUSE(2),
        PASS_TO(3),
        Financial_receipt(5),//财务收单
        Financial_signed_1(6),//财务已签收【已审核】
        Financial_audit_termination(7),//财务审核终止
        Financial_settlement(8),//财务结算交接
        Financial_settlemented(9),//已结算单据【财务核实】
        Financial_settlement_termination(10),//财务结算终止
        Financial_state_payment(11),//待付款单据
        Financial_paymented_1(12),//已付款单据【已审核】
        Financial_paymented_2(13),//已付款单据【已到账】
        Is_Verification(14),//报账单核销

        ;

        private int code;

        private BillStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Starts at code 2, so codes 0 and 1 have no entry and resolve to APPROVALING through the
     * fallback in getApprovalStatus.
     */
    public enum BillApprovalStatus {
        APPROVALING(2),
        AGREE(3),
        REFUSE(4),
        Financial_receipt(5),//财务收单
        Financial_signed_1(6),//财务已签收【已审核】
        Financial_audit_termination(7),//财务审核终止
        Financial_settlement(8),//财务结算交接
        Financial_settlemented(9),//已结算单据【财务核实】
        Financial_settlement_termination(10),//财务结算终止
        Financial_state_payment(11),//待付款单据
        Financial_paymented_1(12),//已付款单据【已审核】
        Financial_paymented_2(13),//已付款单据【已到账】
        Is_Verification(14),//报账单核销

        ;

        private int code;

        private BillApprovalStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    /**
     * Indexes every constant of both enums by its code; each code appears once per enum, so no put
     * overwrites an earlier one.
     */
    private BillStatusManager(Context context) {
        this.context = context;
        for (BillStatus status : BillStatus.values()) {
            this.billStatuses.put(status.getCode(), status);
        }
        for (BillApprovalStatus approvalStatus : BillApprovalStatus.values()) {
            this.approvalStatuses.put(approvalStatus.getCode(), approvalStatus);
        }
    }

    /**
     * Builds a fresh manager on every call rather than returning the stored one, so both indexes
     * are rebuilt and the newest Context is used from then on; synchronized serializes concurrent
     * calls to create.
     */
    public static synchronized BillStatusManager create(Context context) {
        instance = new BillStatusManager(context);
        return instance;
    }

    /**
     * Unknown codes fall back to APPROVALING instead of null, so the switches below never receive
     * null; for example getStatus(4) and getStatus(99) both give APPROVALING (code -1).
     */
    public BillStatus getStatus(int status) {
        BillStatus billStatus = this.billStatuses.get(status);
        return billStatus != null ? billStatus : BillStatus.APPROVALING;
    }

    /**
     * Same fallback as getStatus but over the approval table: getApprovalStatus(0) gives
     * APPROVALING (code 2), and getApprovalStatus(3) gives AGREE even though getStatus(3) gives
     * PASS_TO.
     */
    public BillApprovalStatus getApprovalStatus(int status) {
        BillApprovalStatus approvalStatus = this.approvalStatuses.get(status);
        return approvalStatus != null ? approvalStatus : BillApprovalStatus.APPROVALING;
    }

    /**
     * Every BillStatus constant has its own case, so the not-arrived default is reached only by a
     * constant without a case; an unknown code shows the approvaling label because getStatus has
     * already mapped it to APPROVALING.
     */
    public String getStatusText(int status) {
        BillStatus billStatus = getStatus(status);
        int statusText;
        switch (billStatus) {
            case SUBMITED:
                statusText = R.string.lable_bill_status_sumited;
                break;
            case APPROVALING:
                statusText = R.string.lable_bill_status_approvaling;
                break;
            case NOT_ARRIVED:
                statusText = R.string.lable_bill_status_not_arrived;
                break;
            case AGREE:
                statusText = R.string.lable_bill_status_agree;
                break;
            case REFUSE:
                statusText = R.string.lable_bill_status_refuse;
                break;
            case PASS_TO:
                statusText = R.string.lable_bill_status_pass_to;
                break;

            // The financial stages use the same string resources that getApprovalText picks for
            // the BillApprovalStatus constants with the same codes.
            case Financial_receipt:
                statusText = R.string.lable_bill_status_financial_receipt;
                break;
            case Financial_signed_1:
                statusText = R.string.lable_bill_status_financial_signed;
                break;

            case Financial_audit_termination:
                statusText = R.string.lable_bill_status_financial_audit_termination;
                break;
            case Financial_settlement:
                statusText = R.string.lable_bill_status_financial_settlement;
                break;
            case Financial_settlemented:
                statusText = R.string.lable_bill_status_financial_settlemented;
                break;
            case Financial_settlement_termination:
                statusText = R.string.lable_bill_status_financial_settlement_termination;
                break;
            case Financial_state_payment:
                statusText = R.string.lable_bill_status_financial_state_payment;
                break;
            case Financial_paymented_1:
                statusText = R.string.lable_bill_status_financial_paymented_1;
                break;
            case Financial_paymented_2:
                statusText = R.string.lable_bill_status_financial_paymented_2;
                break;
            case Is_Verification:
                statusText = R.string.label_is_verification;
                break;
            default:
                statusText = R.string.lable_bill_status_not_arrived;
                break;
        }
        return this.context.getString(statusText);
    }

    /**
     * Returns a drawable resource id, not a loaded drawable. Is_Verification (code 14) has no case
     * and so gets the default unchecked icon, while an unknown code gets the approvaling icon by
     * way of the getStatus fallback.
     */
    public int getStatusIcon(int status) {
        BillStatus billStatus = getStatus(status);
        int statusIcon = 0;
        switch (billStatus) {
            // SUBMITED shares the agree icon rather than having one of its own.
            case SUBMITED:
                statusIcon = R.drawable.img_bill_status_agree;
                break;
            case APPROVALING:
                statusIcon = R.drawable.img_bill_status_approvaling;
                break;
            case NOT_ARRIVED:
                statusIcon = R.drawable.img_bill_status_unchecked;
                break;
            case AGREE:
                statusIcon = R.drawable.img_bill_status_agree;
                break;
            case REFUSE:
                statusIcon = R.drawable.img_bill_status_refuse;
                break;
            case PASS_TO:
                statusIcon = R.drawable.img_bill_status_pass_to;
                break;

            // Codes 5, 8 and 11 get the approvaling icon, codes 6, 9, 12 and 13 the agree icon,
            // and codes 7 and 10 the refuse icon.
            case Financial_receipt:
                statusIcon = R.drawable.img_bill_status_approvaling;
                break;
            case Financial_signed_1:
                statusIcon = R.drawable.img_bill_status_agree;
                break;
            case Financial_audit_termination:
                statusIcon = R.drawable.img_bill_status_refuse;
                break;
            case Financial_settlement:
                statusIcon = R.drawable.img_bill_status_approvaling;
                break;
            case Financial_settlemented:
                statusIcon = R.drawable.img_bill_status_agree;
                break;
            case Financial_settlement_termination:
                statusIcon = R.drawable.img_bill_status_refuse;
                break;
            case Financial_state_payment:
                statusIcon = R.drawable.img_bill_status_approvaling;
                break;
            case Financial_paymented_1:
                statusIcon = R.drawable.img_bill_status_agree;
                break;
            case Financial_paymented_2:
                statusIcon = R.drawable.img_bill_status_agree;
                break;
            default:
                statusIcon = R.drawable.img_bill_status_unchecked;
                break;
        }
        return statusIcon;
    }

    /**
     * Unlike getStatusIcon, this returns a colour value already resolved from resources, not a
     * resource id. The not-arrived colour set before the switch is what the empty default keeps,
     * and Is_Verification is the only status here that uses def_blue.
     */
    public int getStatusColor(int status) {
        BillStatus billStatus = getStatus(status);
        int statusTextColor = R.color.color_bill_status_not_arrived;
        switch (billStatus) {
            case SUBMITED:
                statusTextColor = R.color.color_bill_status_agree;
                break;
            case APPROVALING:
                statusTextColor = R.color.color_bill_status_approvaling;
                break;
            case NOT_ARRIVED:
                statusTextColor = R.color.color_bill_status_not_arrived;
                break;
            case AGREE:
                statusTextColor = R.color.color_bill_status_agree;
                break;
            case REFUSE:
                statusTextColor = R.color.color_bill_status_refuse;
                break;
            case PASS_TO:
                statusTextColor = R.color.color_bill_status_pass_to;
                break;

            // Financial stages follow the same grouping as the icons: codes 5, 8 and 11 take the
            // approvaling colour, codes 6, 9, 12 and 13 the agree colour, and codes 7 and 10 the
            // refuse colour.
            case Financial_receipt:
                statusTextColor = R.color.color_bill_status_approvaling;
                break;
            case Financial_signed_1:
                statusTextColor = R.color.color_bill_status_agree;
                break;
            case Financial_audit_termination:
                statusTextColor = R.color.color_bill_status_refuse;
                break;
            case Financial_settlement:
                statusTextColor = R.color.color_bill_status_approvaling;
                break;
            case Financial_settlemented:
                statusTextColor = R.color.color_bill_status_agree;
                break;
            case Financial_settlement_termination:
                statusTextColor = R.color.color_bill_status_refuse;
                break;
            case Financial_state_payment:
                statusTextColor = R.color.color_bill_status_approvaling;
                break;
            case Financial_paymented_1:
                statusTextColor = R.color.color_bill_status_agree;
                break;
            case Financial_paymented_2:
                statusTextColor = R.color.color_bill_status_agree;
                break;
            case Is_Verification:
                statusTextColor = R.color.def_blue;//核销状态
                break;
            default:
                break;
        }
        return this.context.getResources().getColor(statusTextColor);
    }

    /**
     * Only NOT_ARRIVED (code 0) gets the focused bubble. Every other code, including unknown ones
     * that resolve to APPROVALING, gets the normal bubble, and either way a drawable resource id
     * is returned.
     */
    public int getStatusBackground(int status) {
        BillStatus billStatus = getStatus(status);
        if (billStatus == BillStatus.NOT_ARRIVED) {
            return R.drawable.chatfrom_bg_focused;
        }
        return R.drawable.chatfrom_bg_normal;
    }

    /**
     * Resolves through getApprovalStatus, so an unknown code reads as approvaling; AGREE and
     * REFUSE use the vetted and dismissed labels rather than the agree and refuse labels that
     * getStatusText shows.
     */
    public String getApprovalText(int status) {
        BillApprovalStatus approvalStatus = getApprovalStatus(status);
        int approvalStatusText;
        switch (approvalStatus) {
            case APPROVALING:
                approvalStatusText = R.string.lable_bill_status_approvaling;
                break;
            case AGREE:
                approvalStatusText = R.string.lable_bill_status_vetted;
                break;
            case REFUSE:
                approvalStatusText = R.string.lable_bill_status_dismissed;
                break;

            case Financial_receipt:
                approvalStatusText = R.string.lable_bill_status_financial_receipt;
                break;
            case Financial_signed_1:
                approvalStatusText = R.string.lable_bill_status_financial_signed;
                break;
            case Financial_audit_termination:
                approvalStatusText = R.string.lable_bill_status_financial_audit_termination;
                break;
            case Financial_settlement:
                approvalStatusText = R.string.lable_bill_status_financial_settlement;
                break;
            case Financial_settlemented:
                approvalStatusText = R.string.lable_bill_status_financial_settlemented;
                break;
            case Financial_settlement_termination:
                approvalStatusText = R.string.lable_bill_status_financial_settlement_termination;
                break;
            case Financial_state_payment:
                approvalStatusText = R.string.lable_bill_status_financial_state_payment;
                break;
            case Financial_paymented_1:
                approvalStatusText = R.string.lable_bill_status_financial_paymented_1;
                break;
            case Financial_paymented_2:
                approvalStatusText = R.string.lable_bill_status_financial_paymented_2;
                break;
            case Is_Verification:
                approvalStatusText = R.string.label_is_verification;
                break;
            default:
                approvalStatusText = R.string.lable_bill_status_approvaling;
                break;
        }
        return this.context.getString(approvalStatusText);
    }

    /**
     * Uses its own palette (under-review, vetted, dismissed) and returns a resolved colour value.
     * Among the financial codes, 7 and 10 are dismissed, 12 and 13 vetted, 14 def_blue, and 5, 6,
     * 8, 9 and 11 under-review, so codes 6 and 9, which getStatusColor colours as agree, show the
     * in-review colour here.
     */
    public int getApprovalColor(int status) {
        int approvalStatusTextColor;
        BillApprovalStatus approvalStatus = getApprovalStatus(status);
        switch (approvalStatus) {
            case APPROVALING:
                approvalStatusTextColor = R.color.color_bill_status_under_review;
                break;
            case AGREE:
                approvalStatusTextColor = R.color.color_bill_status_vetted;
                break;
            case REFUSE:
                approvalStatusTextColor = R.color.color_bill_status_dismissed;
                break;

            case Financial_receipt:
                approvalStatusTextColor = R.color.color_bill_status_under_review;
                break;
            case Financial_signed_1:
                approvalStatusTextColor = R.color.color_bill_status_under_review;
                break;
            case Financial_audit_termination:
                approvalStatusTextColor = R.color.color_bill_status_dismissed;
                break;
            case Financial_settlement:
                approvalStatusTextColor = R.color.color_bill_status_under_review;
                break;
            case Financial_settlemented:
                approvalStatusTextColor = R.color.color_bill_status_under_review;
                break;
            case Financial_settlement_termination:
                approvalStatusTextColor = R.color.color_bill_status_dismissed;
                break;
            case Financial_state_payment:
                approvalStatusTextColor = R.color.color_bill_status_under_review;
                break;
            case Financial_paymented_1:
                approvalStatusTextColor = R.color.color_bill_status_vetted;
                break;
            case Financial_paymented_2:
                approvalStatusTextColor = R.color.color_bill_status_vetted;
                break;
            case Is_Verification:
                approvalStatusTextColor = R.color.def_blue;
                break;
            default:
                approvalStatusTextColor = R.color.color_bill_status_under_review;
                break;
        }
        return this.context.getResources().getColor(approvalStatusTextColor);
    }

}
