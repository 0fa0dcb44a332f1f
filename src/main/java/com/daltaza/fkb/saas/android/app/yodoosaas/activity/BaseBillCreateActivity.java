/*
 * Base screen for creating a bill or editing a draft. It reads the bill type and an optional uuid
 * from the launch Bundle, and it loads the existing draft when the uuid is present. Saving runs
 * onSave, then isInputValid, then either onValidationFailed or the save-type menu. The menu choice
 * sets saveType and is handed to onSaveTypeChanged, where subclasses send the request with
 * getSaveCallback; that ends in onSaveSuccess or onRequestError. The load* methods fetch
 * selectable values and store the picked item in fields that the getters share, each behind its
 * own busy flag.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalMethod;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DepartmentProject;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpenseProject;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostDepartment;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;

import java.util.Arrays;
import java.util.List;

/**
 * 提交单据类页面的基类。
 *
 * <p>它主要为子类封装了<i>保存与提交相关</i>的逻辑，具体包括：
 * <ul><li>按下返回键时，会显示放弃编辑的提示</li>
 * <li>表单输入完成后按下保存，先验证表单，通过后选择保存或者保存并提交。子类可覆盖:
 * <ol><li>{@link #isInputValid()}：根据子类的表单数据，判断数据是否已全部输入。</li>
 * <li>{@link #onValidationFailed()}：数据未全部输入，表单非法，提示等逻辑。</li>
 * <li>{@link #onSaveSuccess(String)}：表单提交成功时的回调。</li>
 * <li>{@link #onRequestError(int)}：表单提交失败时的回调。</li>
 * </ol>
 * 可以调用{@link #getBillType()}得到子类对应的提交单据类型。</li>
 * </ul>
 */
public class BaseBillCreateActivity<K> extends BaseActivity implements HttpRequest.ResponseCallback<K> {

    /**
     * 单据的编辑方式。
     */
    public enum BillMode {
        CREATE,
        UPDATE
    }

    /**
     * 保存单据类型。
     */
    public enum SaveType {
        /**
         * 保存草稿。
         */
        SAVE(0),
        /**
         * 保存草稿并立即提交。
         */
        SAVE_SUBMIT(1);

        /**
         * Numeric code of the save type: SAVE is 0 and SAVE_SUBMIT is 1, the same numbers as the
         * menu positions that menuListener maps to these constants.
         */
        private int value;

        SaveType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /************************** 服务端接口提交所需数据 *****************************************/
    private int billType;

    /**
     * 单据的更新uuid，为空值时标识首次创建单据，如需更新单据，则还需要传入此条件
     */
    private String uuid;

    /**
     * 单据申请类型
     */
    private int approvalMethodId, currency;

    /**
     * Payment type written by findPaymentType, loadPaymentType or showDefaultPaymentType; it stays
     * null until one of them succeeds.
     */
    private StaticData.PaymentTypeBean paymentType;

    /**
     * Written by loadPostDepartment or setPostDepartment; loadDepartmentProject refuses to run
     * while this is null because its query needs the department id.
     */
    private PostDepartment postDepartment;

    /**
     * Written by loadDepartmentProject, setDepartmentProject or setProject; setProject ignores
     * empty names, so a blank name never replaces the current project.
     */
    private DepartmentProject departmentProject;

    /**
     * Only loadExpenseProject writes this field, and this class exposes no getter for it.
     */
    private ExpenseProject expenseProject;

    /**
     * One busy flag per load method. Each is set before its request and reset by its own Runnable,
     * so different loads may overlap but the same load never runs twice at once.
     */
    private boolean paymentTypeLoading, postDepartmentLoading, departmentProjectLoading, expenseProjectLoading, approvalMethodLoading;

    /**
     * Null until the user picks an item in the save menu or a subclass calls setSaveType.
     */
    private SaveType saveType;

    private IOSDialog cancelDialog;

    /**
     * 验证通过后选择保存方式的菜单，见 {@link #onSave(View)}。
     */
    private SelectListMenu listMenu;

    /**
     * Receives the draft requested in initListener when a uuid is present; the base version only
     * hides the loading dialog, and subclasses fill the form from the result.
     */
    @Override
    public void onSuccess(K obj) {
        hideLoading();
    }

    /**
     * A failed draft load closes the page rather than leaving an empty edit form.
     */
    @Override
    public void onFailure(int code, String msg) {
        hideLoading();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page cannot be swiped away; leaving goes through onBackPressed or onBackClick, and
        // both show the cancel confirmation.
        setSwipeBackEnabled(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Both objects are created here because initData configures them and initListener attaches
        // the menu listener, so this must run first.
        cancelDialog = new IOSDialog(this);
        listMenu = new SelectListMenu(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackText(R.string.btn_cancel);

        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelDialog.setPositiveButton(R.string.btn_sure, cancelListener);
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);

        // The order of R.array.bill_save_types must match menuListener's mapping: position 0 means
        // save, position 1 means save and submit.
        listMenu.setItems(R.array.bill_save_types);
        listMenu.setCancelable(true);
        listMenu.setMenuPosition(SelectListMenu.MenuPosition.CENTER);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // A missing or empty uuid marks a new bill; a non-empty one switches the page to editing
        // and triggers the draft query below.
        Bundle data = getBundle();
        billType = data.getInt("type");
        uuid = data.getString("uuid");

        /* 更新单据时先加载单据 */
        if (!TextUtils.isEmpty(uuid)) {
            // The dialog shown here is hidden by onSuccess or onFailure once the draft query
            // answers.
            getLoadingDialog(this).show();
            DaltazaSaasApi.getInstance(this).querySaveBusinessByType(billType, uuid, this);
        }

        listMenu.setOnMenuItemSelectedListener(menuListener);
    }

    /**
     * Positive button of cancelDialog; confirming it discards the edit by finishing the activity
     * without setting a result.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the cancel dialog may close the page through this listener.
            if (dialog == cancelDialog) {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The back key always asks for confirmation instead of closing the page directly.
        cancelDialog.show();
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Forwards the values to startLongInputForResult, adding the remark length limit read from
     * R.integer.expenses_bill_remark as the fourth argument.
     */
    public void submitBill(int approvalMethodId, int currency, String remark, int paymentType) {
        super.startLongInputForResult(approvalMethodId, currency, remark,
                getResources().getInteger(R.integer.expenses_bill_remark),
                paymentType);
    }

    public int getBillType() {
        return billType;
    }

    public String getUuid() {
        return uuid;
    }


    /** 生成表单有两种情况：新建表单和更新草稿。分别在活动传入的Bundle参数中用{@code uuid}区分        */
    private HttpRequest.ResponseCallback<String> saveCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String result) {
            // The result string is passed on as the bill uuid; handleSaveSuccess just forwards it
            // to the overridable onSaveSuccess.
            handleSaveSuccess(result);
        }

        public void handleSaveSuccess(String uuid) {
            onSaveSuccess(uuid);
        }

        @Override
        public void onFailure(int code, String msg) {
            // dismissLoading is empty here and exists for subclasses; onRequestError then decides
            // whether the page closes.
            dismissLoading();
            onRequestError(code);
        }
    };

    private SelectListMenu.OnMenuItemSelectedListener menuListener = new SelectListMenu.OnMenuItemSelectedListener() {
        @Override
        public void onMenuItemSelected(SelectListMenu menu, int pos) {
            // A position other than 0 or 1 leaves saveType as it was, and onSaveTypeChanged still
            // receives that earlier value, which may be null.
            if (pos == 0) {
                saveType = SaveType.SAVE;
            } else if (pos == 1) {
                saveType = SaveType.SAVE_SUBMIT;
            }
            onSaveTypeChanged(saveType);
        }
    };

    // 先验证输入，通过后选择保存方式
    public final void onSave(View view) {
        // The save menu opens only after validation passes; on failure the subclass hook handles
        // feedback and nothing is sent.
        if (!isInputValid()) {
            onValidationFailed();
        } else {
            listMenu.show();
        }
    }


    /**
     * 提交表单时，检测数据的有效性。子类可以在此实现其数据的验证或检测。
     */
    public boolean isInputValid() {
        // The default accepts every form, so without an override onSave always opens the save
        // menu.
        return true;
    }

    /**
     * 表单不满足有效值要求时调用，此类仅提供方法签名。
     * 主要的逻辑在子类内部实现。
     */
    public void onValidationFailed() {
    }

    /**
     * 保存成功：提示创建或更新成功，返回RESULT_OK并关闭页面。
     */
    public void onSaveSuccess(String uuid) {
        hideLoading();
        // Checks the launch Bundle rather than the uuid argument. A page opened without a uuid
        // shows the create message even though the server returned a new uuid, and a page opened
        // with one shows the update message.
        if (TextUtils.isEmpty(getBundle().getString("uuid"))) {
            showToast(R.string.toast_create_success);
        } else {
            showToast(R.string.toast_update_success);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 选择保存方式后调用，由子类实现。
     */
    public void onSaveTypeChanged(SaveType saveType) {
    }

    /**
     * 保存失败的回调；错误码为1033或1037时也返回RESULT_OK并关闭页面。
     */
    public void onRequestError(int errorCode) {
        hideLoading();
        // Any other error code only hides the loading dialog and leaves the form open for another
        // attempt.
        if (errorCode == 1033 || errorCode == 1037) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Subclasses pass this shared callback to their save request so that results reach
     * onSaveSuccess or onRequestError.
     */
    public HttpRequest.ResponseCallback<String> getSaveCallback() {
        return saveCallback;
    }

    public int getApprovalMethodId() {
        return approvalMethodId;
    }

    public void setApprovalMethodId(int approvalMethodId) {
        this.approvalMethodId = approvalMethodId;
    }


    public PostDepartment getPostDepartment() {
        return postDepartment;
    }

    /**
     * Builds a fresh PostDepartment holding only the id and path; any department project chosen
     * earlier is left as it is.
     */
    public void setPostDepartment(int id, String allPath) {
        PostDepartment postDepartment = new PostDepartment();
        postDepartment.setId(id);
        postDepartment.setAllPath(allPath);
        this.postDepartment = postDepartment;
    }

    public DepartmentProject getDepartmentProject() {
        return departmentProject;
    }

    public void setDepartmentProject(DepartmentProject departmentProject) {
        this.departmentProject = departmentProject;
    }

    public void setProject(int id, String name) {
        // An empty name returns early and keeps the previously chosen project.
        if (TextUtils.isEmpty(name)) return;
        DepartmentProject departmentProject = new DepartmentProject();
        departmentProject.setId(id);
        departmentProject.setProjectName(name);
        setDepartmentProject(departmentProject);
    }

    public StaticData.PaymentTypeBean getPaymentType() {
        return paymentType;
    }

    public int getCurrency() {
        return currency;
    }

    /**
     * Currency id; loadCurrencyOptions also writes this field from the user's menu choice.
     */
    public void setCurrency(int currencyId) {
        this.currency = currencyId;
    }

    /**
     * Searches the fetched list for the first item whose encode equals the given value. If none
     * matches, the field keeps whatever it held before; the callback then receives that value when
     * it is non-null and hears nothing when it is null. Each item's encode must be non-null for
     * the comparison to run.
     */
    public void findPaymentType(String encode, final HttpRequest.HttpCallback<StaticData.PaymentTypeBean> callback) {
        DaltazaSaasApi.getInstance(this).queryPaymentTypeList(new HttpRequest.ResponseCallback<List<StaticData.PaymentTypeBean>>() {
            @Override
            public void onSuccess(List<StaticData.PaymentTypeBean> paymentTypes) {
                for (StaticData.PaymentTypeBean item : paymentTypes) {
                    if (item.getEncode().equals(encode)) {
                        paymentType = item;
                        break;
                    }
                }
                if (callback != null && paymentType != null)
                    callback.onSuccess(paymentType);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailure(errorCode, message);
                }
            }
        });
    }

    public void loadPaymentType(final HttpRequest.HttpCallback<StaticData.PaymentTypeBean> callback) {
        // The busy flag drops repeated taps while a request is pending. A dropped call never
        // reaches its callback. The flag is cleared only by the Runnable handed to createSelectCallback.
        if (paymentTypeLoading) return;
        paymentTypeLoading = true;
        // The picked item is stored in the field before the caller's callback runs, so
        // getPaymentType already returns it inside that callback.
        DaltazaSaasApi.getInstance(this).queryPaymentTypeList(CaptchaStore.createSelectCallback(this,
                new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {
                    @Override
                    public void onSuccess(StaticData.PaymentTypeBean paymentType) {
                        BaseBillCreateActivity.this.paymentType = paymentType;
                        if (callback != null) {
                            callback.onSuccess(paymentType);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (callback != null) {
                            callback.onFailure(errorCode, message);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        paymentTypeLoading = false;
                    }
                }));
    }

    public void loadPostDepartment(final HttpRequest.HttpCallback<PostDepartment> callback) {
        // A call made while the previous request is pending returns at once and never reaches its
        // callback.
        if (postDepartmentLoading) return;
        postDepartmentLoading = true;
        DaltazaSaasApi.getInstance(BaseBillCreateActivity.this).queryDepartmentList(
                CaptchaStore.createSelectCallback(this, new HttpRequest.ResponseCallback<PostDepartment>() {
                    @Override
                    public void onSuccess(PostDepartment postDepartment) {
                        BaseBillCreateActivity.this.postDepartment = postDepartment;
                        if (callback != null) {
                            callback.onSuccess(postDepartment);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (callback != null) {
                            callback.onFailure(errorCode, message);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        postDepartmentLoading = false;
                    }
                }));
    }

    public void loadDepartmentProject(final HttpRequest.HttpCallback<DepartmentProject> callback) {
        // Without a department there is nothing to query: the user is told to choose one first,
        // and the callback is never invoked.
        if (postDepartment == null) {
            showToast(R.string.toast_please_first_choose_post_department);
            return;
        }
        if (departmentProjectLoading) return;
        departmentProjectLoading = true;
        // Projects are queried for the currently stored department's id; the chosen project
        // replaces departmentProject before the callback runs.
        DaltazaSaasApi.getInstance(BaseBillCreateActivity.this).queryDepartmentProjects(postDepartment.getId(),
                CaptchaStore.createSelectCallback(this, new HttpRequest.ResponseCallback<DepartmentProject>() {
                    @Override
                    public void onSuccess(DepartmentProject departmentProject) {
                        BaseBillCreateActivity.this.departmentProject = departmentProject;
                        if (callback != null) {
                            callback.onSuccess(departmentProject);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (callback != null) {
                            callback.onFailure(errorCode, message);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        departmentProjectLoading = false;
                    }
                }));
    }

    /**
     * Same busy-flag pattern as loadPaymentType; the selected expense project is stored before the
     * callback runs.
     */
    public void loadExpenseProject(final HttpRequest.HttpCallback<ExpenseProject> callback) {
        if (expenseProjectLoading) return;
        expenseProjectLoading = true;
        DaltazaSaasApi.getInstance(BaseBillCreateActivity.this).queryExpenseProjectList(
                CaptchaStore.createSelectCallback(this, new HttpRequest.ResponseCallback<ExpenseProject>() {
                    @Override
                    public void onSuccess(ExpenseProject expenseProject) {
                        BaseBillCreateActivity.this.expenseProject = expenseProject;
                        if (callback != null) {
                            callback.onSuccess(expenseProject);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (callback != null) {
                            callback.onFailure(errorCode, message);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        expenseProjectLoading = false;
                    }
                }));
    }

    /**
     * Returns the choice as a Message instead of an object: what holds the approval method's
     * encode, which also becomes approvalMethodId, and obj holds its name. Failures are not
     * forwarded, so the callback hears only about success.
     */
    public void loadApprovalMethod(final Handler.Callback callback) {
        if (approvalMethodLoading) return;
        approvalMethodLoading = true;
        DaltazaSaasApi.getInstance(BaseBillCreateActivity.this).queryApplyTypes(
                CaptchaStore.createSelectCallback(this, new HttpRequest.ResponseCallback<ApprovalMethod>() {
                    @Override
                    public void onSuccess(ApprovalMethod approvalMethod) {
                        approvalMethodId = approvalMethod.getEncode();
                        Message msg = new Message();
                        msg.what = approvalMethodId;
                        msg.obj = approvalMethod.getName();
                        if (callback != null) {
                            callback.handleMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        approvalMethodLoading = false;
                    }
                }));
    }

    public void loadCurrencyOptions(final Handler.Callback callback) {
        // Each entry of R.array.settlement_currencies must be a number, a space, then a label;
        // split and Integer.valueOf otherwise throw.
        final String[] settlementCurrencies = getResources().getStringArray(R.array.settlement_currencies);
        CaptchaStore.showSelectMenu(this, new HttpRequest.ResponseCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                Message msg = new Message();
                // Splitting "1 label" gives what = 1 and obj = "label".
                String[] s = obj.split(" ");
                msg.what = Integer.valueOf(s[0]);
                msg.obj = s[1];
                if (callback != null) {
                    // The callback runs before currency is updated, so getCurrency inside the
                    // callback still returns the previous value.
                    callback.handleMessage(msg);
                }
                // A value of 0 selects the bill currency and 1 the local currency; any other
                // number leaves currency unchanged.
                if (msg.what == 0) {
                    currency = SettlementCurrencyManager.CurrencyType.BILL_CURRENCY.getValue();
                } else if (msg.what == 1) {
                    currency = SettlementCurrencyManager.CurrencyType.LOCAL_CURRENCY.getValue();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        }, Arrays.asList(settlementCurrencies));
    }

    // 默认什么都不执行，需要的子类自行覆盖
    protected void dismissLoading() {
    }

    public SaveType getSaveType() {
        return saveType;
    }

    public void setSaveType(SaveType saveType) {
        this.saveType = saveType;
    }

    /**
     * Takes the first item of the fetched list as the default and shows its name. A null or empty
     * list, or a failed request, leaves both the field and the TextView untouched.
     */
    public void showDefaultPaymentType(TextView paymentTypeTv) {
        DaltazaSaasApi.getInstance(BaseBillCreateActivity.this).queryPaymentTypeList(
                new HttpRequest.ResponseCallback<List<StaticData.PaymentTypeBean>>() {
                    @Override
                    public void onSuccess(List<StaticData.PaymentTypeBean> paymentTypes) {
                        if (paymentTypes != null && paymentTypes.size() > 0) {
                            paymentType = paymentTypes.get(0);
                            paymentTypeTv.setText(paymentType.getName());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                    }
                });
    }
}
