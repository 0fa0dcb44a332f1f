/*
 * Base screen for viewing a submitted bill. initListener queries the bill by the type and uuid in
 * the launch Bundle, and the answer flows through onSuccess into showBill and updateButtons, which
 * set the text and visibility of the status and withdraw buttons. initData marks a linked work
 * message read. detailArgs, taken from getBundle on first use, collects extra values from
 * updateBillTime and updateButtons and is handed to BillStatusActivity. A static field points at
 * the most recently created detail screen until it is destroyed.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.WorkMessagePrefs;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseSubmitedBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.PerformanceRatePopup;

/**
 * 单据详情页面的基类，封装单据详情页面通用的业务及其数据。
 */
public class BaseBillDetailActivity<T extends BaseSubmitedBill>
        extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseCallback {

    /**
     * APPROVAL always blocks withdrawal in canWithdraw; updateButtons can switch a COMMON view to
     * APPROVAL when the bill awaits the current user's approval.
     */
    public enum LookType {
        /**
         * 查看单据
         */
        COMMON,
        /**
         * 审批单据
         */
        APPROVAL
    }

    /********************* bill view ********************************/
    protected IOSDialog withdrawDialog;

    /**
     * 所有单据共有的字段：申请人、申请部门、审批方式、核算部门、所属项目
     */
    private View approvalMethodLayout;
    /**
     * Found by id in initView and used by the setters without null checks, so subclass layouts
     * must contain these views before any setter runs.
     */
    private TextView applicantView, applicationDepartmentView, approvalMethodView,
            accountingDepartmentView, projectView;

    /**
     * 查看单据状态、撤销单据按钮，部分页面没有。
     */
    private Button lookStatusButton, withdrawButton;
    /**
     * Divider shown or hidden together with withdrawButton.
     */
    private View withdrawLine;
    // 右上角弹出菜单
    private PerformanceRatePopup moreMenu;

    /**
     * Static reference set in onCreate. onDestroy clears it only if it still points to the same
     * instance, so a newer detail screen opened before the old one is destroyed keeps its
     * reference.
     */
    public static BaseBillDetailActivity current;

    @Override
    public void onSuccess(Object obj) {
        // Unchecked cast: the answer of queryBusinessByType is assumed to be of the subclass's
        // bill type T.
        showBill((T) obj);
    }

    /**
     * Subclasses that override this to fill their fields must call super, or the loading dialog
     * stays up and the buttons are never updated.
     */
    public void showBill(T bill) {
        hideLoading();
        updateButtons(bill);
    }

    @Override
    public void onFailure(int code, String message) {
        // If the bill cannot be loaded, the page closes instead of showing empty fields.
        hideLoading();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        approvalMethodLayout = findViewById(R.id.ll_approval_method);
        applicantView = (TextView) findViewById(R.id.tv_applicant);
        applicationDepartmentView = (TextView) findViewById(R.id.tv_application_department);
        approvalMethodView = (TextView) findViewById(R.id.tv_approval_method);
        accountingDepartmentView = (TextView) findViewById(R.id.tv_accounting_department);
        projectView = (TextView) findViewById(R.id.tv_for_project);

        // These lookups can return null in layouts without the views, which is why updateButtons
        // and grayLookStatusButton check for null.
        lookStatusButton = (Button) findViewById(R.id.btn_look_bill_status);
        withdrawButton = (Button) findViewById(R.id.btn_withdraw_bill);
        withdrawLine = findViewById(R.id.view_withdraw_line);
        moreMenu = new PerformanceRatePopup(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackText(R.string.back);
        // The gauge button opens the expense-rate menu (PerformanceRatePopup).
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.btn_performance_rate);

        // Hidden until updateButtons has decided the button's text from the loaded bill.
        if (lookStatusButton != null) {
            lookStatusButton.setVisibility(View.GONE);
        }

        final Bundle data = getBundle();
        String msgId = data.getString("msgId");
        // -1 is the default that means no message type was passed.
        int msgType = data.getInt("workMessageType", -1);

        if (!TextUtils.isEmpty(msgId)) {
            WorkMessagePrefs.getInstance(this).markRead(msgId);
        }

        if (msgType != -1) {
            WorkMessagePrefs.getInstance(this).markTypeRead(msgType);
            WorkMessagePrefs.getInstance(this).markAllRead();
        }

        // Message details are fetched only when there is a message id and a type other than 0.
        if (!TextUtils.isEmpty(msgId) && msgType != -1 && msgType != 0) {
            WorkMessagePrefs.getInstance(context).fetchMessageDetail(msgId, null);

        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        /* 单据详情 */
        Bundle data = getBundle();
        int type = data.getInt("type");
        String uuid = data.getString("uuid");

        getLoadingDialog(this).show();
        DaltazaSaasApi
                .getInstance(this)
                .queryBusinessByType(type, uuid, this);
    }

    @Override
    public void onRightIbClick(View view) {
        super.onRightIbClick(view);
        moreMenu.showAsDropDown(view);
    }

    @Override
    public void onClick(View view) {
        moreMenu.onClick(view);
    }

    private Bundle detailArgs;

    /**
     * A time of zero or less keeps the stored value: with 5000 stored, passing 0 writes 5000 back.
     * createBy is always overwritten.
     */
    public void updateBillTime(int createBy, long time) {
        if (detailArgs == null) {
            detailArgs = getBundle();
        }
        long oldTime = detailArgs.getLong("time");
        if (time <= 0) {
            time = oldTime;
        }
        detailArgs.putLong("time", time);
        detailArgs.putInt("createBy", createBy);
    }

    public void onLookBillStatus(View view) {
        // Prefers detailArgs so BillStatusActivity sees values that updateBillTime and
        // updateButtons added.
        Bundle data = detailArgs == null ? getBundle() : detailArgs;
        openActivity(BillStatusActivity.class, data);
    }

    public void onWithdrawBill(View view) {
        final Bundle data = getBundle();
        final int type = data.getInt("type");
        final String uuid = data.getString("uuid");
        // 提醒用户是否确认撤销
        withdrawDialog = new IOSDialog(this);
        // Each call builds a new dialog, so earlier instances are not reused.
        withdrawDialog.setMessage(R.string.is_withdraw_bill);
        withdrawDialog.setNegativeButton(R.string.sign_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });
        withdrawDialog.setPositiveButton(R.string.sign_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 确认操作
                DaltazaSaasApi.getInstance(BaseBillDetailActivity.this).backBillInfo(type, uuid,
                        new HttpRequest.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String obj) {
                                // A successful withdrawal closes the detail page.
                                showToast(R.string.toast_withdraw_successful);
                                finish();
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                // A failed withdrawal keeps the page open and shows the message.
                                showToast(message);
                            }
                        });
            }
        });
        withdrawDialog.show();
    }

    /**
     * 根据单据状态更新查看单据状态和撤销单据按钮。
     *
     * @param bill 提交单据。
     */
    public void updateButtons(T bill) {
        // Without a status button the method returns early, so withdraw visibility, the approval
        // promotion and the cached list item all stay untouched.
        if (lookStatusButton == null) return;

        if (detailArgs == null) {
            detailArgs = getBundle();
        }
        // lookType and status are read from the original Bundle, while any promotion below is
        // written only to detailArgs.
        LookType type = (LookType) getBundle().getSerializable("lookType");
        boolean isBillResource = getBundle().getBoolean("bill_resource");
        if (type == null) {
            type = LookType.COMMON;
        }

        /*checkIsCreateBy*/
        if (withdrawButton != null && withdrawLine != null) {
            // Withdraw button and divider share one condition, so they are always shown or hidden
            // together.
            withdrawButton.setVisibility(
                    canWithdraw(detailArgs.getInt("type"),
                            bill.getBillApprovalStatus(),
                            bill.getCreatedBy(), type)
                            ? View.VISIBLE : View.GONE);
            withdrawLine.setVisibility(
                    canWithdraw(detailArgs.getInt("type"),
                            bill.getBillApprovalStatus(),
                            bill.getCreatedBy(), type)
                            ? View.VISIBLE : View.GONE);
        }

        /*checkIsWaitAproval*/
        ApprovalActivity.ApprovalStatus status =
                (ApprovalActivity.ApprovalStatus) getBundle().getSerializable("status");
        // A COMMON view of a bill that is not in SUBMITED status and has getWhetherShenpi() equal
        // to 1 is treated as waiting for approval, and the change is stored in detailArgs for the
        // status page.
        if (type == LookType.COMMON &&
                status != ApprovalActivity.ApprovalStatus.STATUS_SUBMITED &&
                bill.getWhetherShenpi() == 1) {
            status = ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL;
            type = LookType.APPROVAL;
            detailArgs.putSerializable("status", status);
            detailArgs.putSerializable("lookType", type);
        }

        // The approval label appears only when the view is not common and the page was not opened
        // with bill_resource set; otherwise the button reads as a status lookup.
        boolean isCommonView = type == LookType.COMMON ||
                status == ApprovalActivity.ApprovalStatus.STATUS_APPROVED ||
                status == ApprovalActivity.ApprovalStatus.STATUS_INFORM;

        /*setApproveText*/
        lookStatusButton.setText(!isCommonView && !isBillResource ? R.string.btn_approval :
                R.string.btn_look_bill_status);

        lookStatusButton.setVisibility(View.VISIBLE);

        // Refreshes the cached list item with the loaded remark and, when its creator is 0, with
        // the bill's creator before storing it back.
        BusinessBillList listBill = (BusinessBillList) detailArgs.getSerializable("object");
        if (listBill != null) {
            /* 创建人为空时使用单据的创建人 */
            if (listBill.getCreateBy() == 0) {
                listBill.setCreateBy(bill.getCreatedBy());
            }
            listBill.setRemark(bill.getRemark());
            detailArgs.putSerializable("object", listBill);
        }
    }

    public void setApplicant(String applicant) {
        applicantView.setText(applicant);
    }

    /**
     * The department is taken from the locally stored user with the given chat id; the lookup
     * result is used without a null check.
     */
    public void setApplicationDepartmentById(int id) {
        setApplicationDepartment(
                UserRepository
                        .getInstance(this)
                        .getUserByChatId(id)
                        .getDepartment());
    }

    public void setApplicationDepartment(String department) {
        applicationDepartmentView.setText(department);
    }

    public void setApprovalMethod(String method) {
        approvalMethodView.setText(method);
    }

    public void setAccountingDepartment(String department) {
        accountingDepartmentView.setText(department);
    }

    public void setProject(String project) {
        projectView.setText(project);
    }

    public void hideApprovalMethod() {
        if (approvalMethodLayout != null)
            approvalMethodLayout.setVisibility(View.GONE);
    }

    /**
     * Withdrawal needs a COMMON view, a bill created by the current user, and a status that fits
     * the bill type. For example, type 2 with status 5 returns true, while type 0 with status 5
     * returns false.
     */
    public static boolean canWithdraw(int billType, int status, int billUserId, LookType look) {
        if (look.equals(LookType.APPROVAL)) return false;
        if (DaltazaApplication.getInstance().getCurrentUser().getId() != billUserId) return false;
        // Types 0, 1, 3, 4 and 5 allow status 1, type 2 allows status 5, types 6 and 7 allow
        // status 0, and unknown types never allow withdrawal.
        switch (billType) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5: {
                if (status == 1) return true;
                break;
            } case 2:
                if (status == 5) return true;
                break;
            case 6:
            case 7:
                if (status == 0) return true;
                break;
            default:
                break;
        }
        return false;
    }

    // 查看单据详情的按钮变色
    public void grayLookStatusButton() {
        // Only the text colour changes; the button stays visible and clickable.
        if (lookStatusButton != null)
            lookStatusButton.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
    }
}
