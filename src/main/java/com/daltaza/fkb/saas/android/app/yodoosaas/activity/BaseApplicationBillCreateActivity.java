/*
 * Builds the shared creation screen for travel and daily-expense application bills. initView binds
 * the form fields and initData pre-fills them from the current user, the local currency and the
 * default bank card. The row taps in onClick open pickers or editors, and their callbacks or
 * onActivityResult write the chosen text back into the fields. Validation reads that field text to
 * decide if the form is complete, and buildBill copies it into the bill subtype that matches the
 * concrete activity. Approver ids are kept in approverList and saved per user and bill kind after
 * a save, so a later screen can restore them.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AvatarGridAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BankCardInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpensesApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DepartmentProject;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostDepartment;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * description：行程申请单和日常费用申请单详情Activity的抽取类
 */

public class BaseApplicationBillCreateActivity<T> extends BaseBillCreateActivity<T> implements View.OnClickListener {

    // 审批方式 id
    private TextView approvalMethodView;
    // 记账部门 id
    private TextView accountingDeptView;
    // for the project id
    private TextView projectView;
    // 付款方式 id
    private TextView paymentMethodView;
    // 结算币种 id
    private TextView currencyView;
    // 最终收款人 id
    private TextView beneficiaryView;
    // 卡号 id
    private TextView cardNoView;
    // 银行账户 id
    private TextView bankAccountView;
    // 卡号界面的银行名称控件id
    private TextView cardBankNameView;

    // 卡号界面的卡尾号id
    private TextView cardEndNoView;
    // 备注 id
    private TextView remarkView;

    // 自定义节点 id
    private LinearLayout approverLayout;
    // 自定义节点头像列表  id
    private ExpandGridView approverGridView;
    // 自定义节点列表的适配器
    private AvatarGridAdapter approverAdapter;
    // 自定义节点
    private List<String> approverList;

    //审批 缓存key   差旅 日常 费用的评审人
    private PreferenceUtil applyDataCache;
    /**
     * Id of the current user, read in initData and used only to build cacheKey.
     */
    private int userId;
    /**
     * Preference key for the approvers cached after a save, e.g. "travel_apply_42" for user 42 on
     * the travel screen; it stays null when the activity is neither subclass.
     */
    private String cacheKey;

    //审批方式点击事件回调
    private Handler.Callback approvalMethodHandler = new Handler.Callback() {
        // Returning false leaves the message unconsumed, so a Handler given this callback still
        // runs its own handleMessage after the text is set.
        @Override
        public boolean handleMessage(Message msg) {
            approvalMethodView.setText((CharSequence) msg.obj);
            return false;
        }
    };
    //记账部门点击事件回调
    private HttpRequest.HttpCallback<PostDepartment> departmentCallback = new HttpRequest.HttpCallback<PostDepartment>() {


        @Override
        public void onSuccess(PostDepartment response) {
            showDepartment(response);
        }

        @Override
        public void onFailure(int responseCode, String message) {
        }

        // Choosing a department also clears the stored project and its text, so a project picked
        // under the old department cannot carry over into the bill.
        public void showDepartment(PostDepartment postDepartment) {
            accountingDeptView.setText(postDepartment.getAllPath());
            setDepartmentProject(null);
            projectView.setText(null);
        }
    };
    //项目 点击事件回调
    private HttpRequest.HttpCallback<DepartmentProject> projectCallback = new HttpRequest.HttpCallback<DepartmentProject>() {
        @Override
        public void onSuccess(DepartmentProject response) {
            showProject(response);
        }

        @Override
        public void onFailure(int responseCode, String message) {
        }

        public void showProject(DepartmentProject response) {
            projectView.setText(response.getProjectName());
        }
    };
    //支付方式
    private HttpRequest.HttpCallback<StaticData.PaymentTypeBean> paymentMethodCallback = new HttpRequest.HttpCallback<StaticData.PaymentTypeBean>() {
        @Override
        public void onSuccess(StaticData.PaymentTypeBean response) {
            showPaymentType(response);
        }

        @Override
        public void onFailure(int responseCode, String message) {
        }

        public void showPaymentType(StaticData.PaymentTypeBean response) {
            paymentMethodView.setText(response.getName());
        }
    };
    //结算币种
    private Handler.Callback currencyHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            currencyView.setText((CharSequence) msg.obj);
            return false;
        }
    };


    /**
     * super.initView runs first so the base layout is in place before the views below are looked
     * up; every other method here expects these fields to be set.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        approvalMethodView = (TextView) findViewById(R.id.tv_approval_method);
        accountingDeptView = (TextView) findViewById(R.id.tv_accounting_department);
        projectView = (TextView) findViewById(R.id.tv_for_project);
        paymentMethodView = (TextView) findViewById(R.id.tv_payment_method);
        currencyView = (TextView) findViewById(R.id.tv_settlement_currency);
        beneficiaryView = (TextView) findViewById(R.id.tv_final_beneficiary);
        cardNoView = (TextView) findViewById(R.id.tv_card_no);
        bankAccountView = (TextView) findViewById(R.id.tv_bank_account);
        cardBankNameView = (TextView) findViewById(R.id.tv_card_bankname);
        cardEndNoView = (TextView) findViewById(R.id.tv_card_end_no);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        approverLayout = (LinearLayout) findViewById(R.id.lay_include_open_approval);
        approverGridView = (ExpandGridView) findViewById(R.id.gridview_open_approval_person);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Both calls default the currency to local currency: the first passes its numeric id, and
        // the second shows its name from SettlementCurrencyManager.
        int currencyType = SettlementCurrencyManager.CurrencyType.LOCAL_CURRENCY.getValue();
        setCurrency(currencyType);//本币id
        setCurrency(SettlementCurrencyManager.getInstance(this).getCurrencyName(currencyType));//本币名称

        final UserRepository userRepository = UserRepository.getInstance(this);

        final User user = userRepository.getCurrentUser();
        // Shows the cached user's nickname at once; the fetchUser callback below replaces it with
        // the nickname from the fresh user record when that arrives.
        beneficiaryView.setText(user.getNickname());//最终收款人

        BankCardInfo defaultBankCard = DaltazaApplication.getInstance().getBankCard();
        // With no default bank card the card number and bank fields stay empty and must be chosen
        // through request code 29.
        if (defaultBankCard != null) {
            setBankAccount(defaultBankCard.getBankName());
            setCardNo(defaultBankCard.getBankNo());
        }

        //获取用户昵称
        userRepository.fetchUser(false, userRepository.getCurrentUserName(), new ApiBase.EmptyResponseCallback<User>() {
            @Override
            public void onSuccess(User response) {
                showNickname(response);
            }
            public void showNickname(User response) {
                beneficiaryView.setText(response.getNickname());//最终收款人
            }
        });

        applyDataCache = PreferenceUtil.getInstance(BaseApplicationBillCreateActivity.this);
        userId = DaltazaApplication.getInstance().getCurrentUser().getId();
        // The key prefix depends on the concrete activity type, so travel and daily-expense
        // approvers are cached apart for each user.
        if (this instanceof TravelApplicationBillCreateActivity) {
            cacheKey = "travel_apply_" + userId;
        } else if (this instanceof DailyExpensesApplicationBillCreateActivity) {
            cacheKey = "daily_apply_" + userId;
        }
    }

    @Override
    public void onPostInit(Bundle savedInstanceState) {
        super.onPostInit(savedInstanceState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored, so each field keeps its previous text.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // 4097 matches the request code passed to AvatarGridAdapter in showApprovers; the
            // picked ids are added to the existing approver list, not swapped in for it.
            case 4097://选择自定义节点
                String[] openApprovers = ContactPicker.getSelectedUserIds(data);
                List<String> approverUserIds = Arrays.asList(openApprovers);
                showApprovers(approverUserIds);
                break;
            // Request codes 27 to 30 match the ones passed by onClick to the editor and picker
            // screens.
            case 28://最终收款人
                beneficiaryView.setText(getEditResult(data));
                break;
            case 29:
                String json = getEditResult(data);
                // The card list returns the chosen card as JSON; an empty result leaves the card
                // and bank fields as they were.
                if(!TextUtils.isEmpty(json)){
                    BankCardInfo bankCard = JsonUtils.fromJson(json, BankCardInfo.class);
                    setCardNo(bankCard.getBankNo());//设置卡号和银行
                    setBankAccount(bankCard.getBankName());
                }
                break;
            case 30:
                bankAccountView.setText(getEditResult(data));
                break;
            case 27:
                remarkView.setText(getRemarkEditResult(data));
                break;
            default:
                break;
        }
    }

    /**
     * @param v
     * @descripton 按钮点击事件分发
     */
    @Override
    public void onClick(View v) {
        // Each row opens a picker or editor, and the result goes back into that row's text view
        // through the matching callback field or through onActivityResult.
        switch (v.getId()) {
            case R.id.ll_approval_method:
                loadApprovalMethod(approvalMethodHandler);
                break;
            case R.id.ll_accounting_department:
                loadPostDepartment(departmentCallback);
                break;
            case R.id.ll_for_the_project:
                loadDepartmentProject(projectCallback);
                break;
            case R.id.ll_payment_method:
                loadPaymentType(paymentMethodCallback);
                break;
            case R.id.ll_settlement_currency:
                loadCurrencyOptions(currencyHandler);
                break;
            case R.id.ll_final_beneficiary:
                // 28 is the request code that onActivityResult uses to write the edited
                // beneficiary back.
                EditActivityLauncher.startEdit(this,
                        R.string.lable_final_beneficiary,
                        R.string.hint_please_input_final_beneficiary, getViewText(beneficiaryView),
                        null, 20, 28);
                break;
            case R.id.ll_card_no://卡号
               // The card list is opened for a result under code 29, where the returned JSON card
               // fills the card number and bank name.
               openActivityForResult(BankCardListActivity.class, 29);
               break;
            case R.id.ll_bank_account://银行账户
                startEditActivity(R.string.lable_bank_account,
                        R.string.hint_please_input_bank_account, getViewText(bankAccountView), null, 30);
                break;
            case R.id.ll_remark:
                startRemarkEditActivity(R.string.lable_remark,
                       R.string.hint_please_input_remark_, getViewText(remarkView),
                        27);
                break;
            default:
                break;
        }
    }

    /**
     * @description 判断现金支出 ，付款方式，结算币种，卡号，银行账号不能为空
     */

    public boolean isCashPaymentValid() {

        // The cash label and the chosen payment name are both upper-cased and trimmed, so the
        // match ignores case and surrounding spaces.
        String cashPayment = getString(R.string.lable_cash_payment);
        String paymentName = getViewText(paymentMethodView);
        // Payment method, currency and beneficiary are always required; card number and bank
        // account are required only when the payment method is not the cash label.
        return !TextUtils.isEmpty(paymentName)//付款方式非空判断
                && !TextUtils.isEmpty(getViewText(currencyView))//结算币种非空判断
                && !TextUtils.isEmpty(getViewText(beneficiaryView))//最终收款人昵称
                && (paymentName.toUpperCase().trim().equals(cashPayment.toUpperCase().trim())//付款方式==现金支出
                || (!TextUtils.isEmpty(getViewText(cardNoView))//卡号
                && !TextUtils.isEmpty(getViewText(bankAccountView))));//银行账号
    }

    /**
     * @descripton 日常，行程 费用的 输入框的判断，返回审批方式，记账部门，备注，项目是否为空
     */

    @Override
    public boolean isInputValid() {
        // The project field counts only when the approval type equals the PROJECT bill type; for
        // any other type an empty project passes.
        int approvalType = getApprovalMethodId();//审批方式
        return !TextUtils.isEmpty(getViewText(approvalMethodView))//审批方式非空
                && !TextUtils.isEmpty(getViewText(accountingDeptView))//记账部门非空
                && (approvalType != ApprovalTypeController.BillType.PROJECT.getValue()//不是项目单
                || !TextUtils.isEmpty(getViewText(projectView)))//项目非空
                && !TextUtils.isEmpty(getViewText(remarkView));//备注
    }

    /**
     * @description 显示现金支付的错误
     */
    public void showCashPaymentError() {
        // Checks fields in the same order as isCashPaymentValid and shows a toast for the first
        // empty one only; if all five fields are filled, no toast appears.
        if (TextUtils.isEmpty(getViewText(paymentMethodView))) {
            showToast(R.string.toast_please_choose_payment_method);
        } else if (TextUtils.isEmpty(getViewText(currencyView))) {
            showToast(R.string.toast_please_choose_settlement_currency);
        } else if (TextUtils.isEmpty(getViewText(beneficiaryView))) {
            showToast(R.string.toast_please_input_final_beneficiary);
        } else if (TextUtils.isEmpty(getViewText(cardNoView))) {
            showToast(R.string.lable_select_card);
        } else if (TextUtils.isEmpty(getViewText(bankAccountView))) {
            showToast(R.string.toast_please_input_Bank_account);
        }

    }

    //输入验证不通过的展示信息
    @Override
    public void onValidationFailed() {
        // Runs the base handling first, then shows one toast for the first failing field, in the
        // order isInputValid checks them.
        super.onValidationFailed();

        int approvalType = getApprovalMethodId();
        if (TextUtils.isEmpty(getViewText(approvalMethodView))) {
            showToast(R.string.toast_please_choose_approval_method);
        } else if (TextUtils.isEmpty(getViewText(accountingDeptView))) {
            showToast(R.string.toast_please_choose_accounting_department);
        } else if (approvalType == ApprovalTypeController.BillType.PROJECT.getValue()//项目单
                && TextUtils.isEmpty(getViewText(projectView))) {
            showToast(R.string.toast_please_choose_for_the_project);
        } else if (TextUtils.isEmpty(getViewText(remarkView))) {
            showToast(R.string.toast_please_input_remark);
        }
    }

    /**
     * @description 判断项目是否为空
     */
    public boolean isProjectInfoValid() {
        // Same checks as isInputValid except the remark, for callers that must not require a
        // remark.
        int approvalType = getApprovalMethodId();
        return !TextUtils.isEmpty(getViewText(approvalMethodView)) //审批方式非空
                && !TextUtils.isEmpty(getViewText(accountingDeptView))//记账部门非空
                && (approvalType != ApprovalTypeController.BillType.PROJECT.getValue()//非项目单
                || !TextUtils.isEmpty(getViewText(projectView)));//项目非空
    }

    /**
     * @description 显示项目的错误
     */
    public void showProjectError() {
        // Mirrors isProjectInfoValid and reports only the first missing field; nothing is shown
        // when all checks pass.
        int approvalType = getApprovalMethodId();
        if (TextUtils.isEmpty(getViewText(approvalMethodView))) {
            showToast(R.string.toast_please_choose_approval_method);
        } else if (TextUtils.isEmpty(getViewText(accountingDeptView))) {
            showToast(R.string.toast_please_choose_accounting_department);
        } else if (approvalType == ApprovalTypeController.BillType.PROJECT.getValue()//项目单
                && TextUtils.isEmpty(getViewText(projectView))) {
            showToast(R.string.toast_please_choose_for_the_project);
        }
    }

    /**
     * @description 创建行程，日常费用 单子
     */

    public BaseApplicationBill buildBill() {
        // The bill subtype follows the concrete activity; for any other subclass no bill is built
        // and null is returned.
        BaseApplicationBill bill = null;
        if (this instanceof TravelApplicationBillCreateActivity) {
            bill = new TravelApplicationBill();
        } else if (this instanceof DailyExpensesApplicationBillCreateActivity) {
            bill = new DailyExpensesApplicationBill();
        }

        if (bill != null) {
            // Department, project and payment type come from the selections made through the
            // pickers, not from the text views; only remark, beneficiary, card number and bank
            // name are read as text.
            int approvalMethodId = getApprovalMethodId();
            PostDepartment postDepartment = getPostDepartment();
            DepartmentProject departmentProject = getDepartmentProject();
            StaticData.PaymentTypeBean paymentType = getPaymentType();
            int currencyLocal = getCurrency();

            // The approval status is taken from the save type, so the same builder serves each
            // save type the base activity defines.
            bill.setBillApprovalStatus(getSaveType().getValue());
            bill.setApprovalType(approvalMethodId);

            bill.setTallyDepartName(postDepartment.getAllPath());
            bill.setTallyDepartId(postDepartment.getId());

            // Project and payment type are optional here, so their bill fields stay unset when
            // nothing was picked.
            if (departmentProject != null) {
                bill.setTallyProjectName(departmentProject.getProjectName());
                bill.setTallyProjectId(departmentProject.getId());
            }

            bill.setRemark(getViewText(remarkView));

            if (paymentType != null) {
                bill.setPayType(paymentType.getEncode());
            }
            bill.setCurrencySettleType(currencyLocal);
            bill.setReceiver(getViewText(beneficiaryView));
            bill.setBankNo(getViewText(cardNoView));
            bill.setBankName(getViewText(bankAccountView));
            // Approver ids carry a "chat" prefix in approverList; every "chat" in the joined
            // string is removed, so an entry chat12 is sent as 12. An empty or null list is sent
            // as null.
            String userIds = NetworkUtils.listToString(approverList);
            if (!TextUtils.isEmpty(userIds)) {
                userIds = userIds.replaceAll("chat", "");
            } else {
                userIds = null;
            }
            bill.setApplyUserIds(userIds);
            logDebug("baseApplication bill userids==" + bill.getApplyUserIds());
        }

        return bill;
    }

    public void setApprovalMethod(String approvalMethod){
        approvalMethodView.setText(approvalMethod);
    }

    public void setAccountingDept(String accountingDept) {
        accountingDeptView.setText(accountingDept);
    }

    public void setProject(String project) {
        projectView.setText(project);
    }

    public void setPaymentMethod(String paymentMethod) {
        paymentMethodView.setText(paymentMethod);
    }

    public void setCurrency(String currency){
        currencyView.setText(currency);
    }

    public void setRemark(String remark){
        remarkView.setText(remark);
    }

    public void setBeneficiary(String beneficiary) {
        beneficiaryView.setText(beneficiary);
    }


    public void setCardNo(String cardNo){
        cardNoView.setText(cardNo);
        // For numbers longer than three characters the last four are shown, e.g. 6222020200112233
        // gives 2233, and the tail label is made visible; shorter or empty values are formatted
        // whole and leave visibility as it was.
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 3) {
            cardEndNoView.setText(context.getResources().getString(R.string.lable_card_endno, cardNo.substring(cardNo.length() - 4)));
            cardEndNoView.setVisibility(View.VISIBLE);
        } else {
            cardEndNoView.setText(context.getResources().getString(R.string.lable_card_endno, cardNo));
        }
    }

    /**
     * The bank name is shown in two places, the bank account row and the bank name on the card
     * row, so both are set together.
     */
    public void setBankAccount(String bankAccount){
        bankAccountView.setText(bankAccount);
        cardBankNameView.setText(bankAccount);
    }

    /**
     * @param approverUserIds
     * @descripton 显示自定义节点
     */
    private void showApprovers(List<String> approverUserIds) {
        // The list is created lazily and only ever grows here: new ids are appended, and null or
        // empty input leaves it unchanged.
        if (approverList == null) {
            approverList = new ArrayList<>();
        }
        if (approverUserIds != null && approverUserIds.size() > 0) {
            approverList.addAll(approverUserIds);
        }
        // A new adapter is built on each call over the same list, so the grid shows the whole
        // current list; 4097 is the request code under which a new pick returns to
        // onActivityResult.
        approverAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid,
                approverList, 6, 1000, 4097);
        approverGridView.setAdapter(approverAdapter);
    }

    /**
     * Returns the live list, which is null until showApprovers has run once.
     */
    public List<String> getApproverList() {
        return approverList;
    }

    @Override
    public void onSaveSuccess(String bill) {
        super.onSaveSuccess(bill);
        // The ids are saved with their "chat" prefix, since only buildBill's own copy has the
        // prefix removed; the value is written under cacheKey, so the next loadApprovers call with
        // loadFromNetwork false can restore them.
        String userIds = NetworkUtils.listToString(getApproverList());
        applyDataCache.putString(cacheKey, userIds);
        logDebug(cacheKey + "===" + userIds);
    }

    /**
     * @param approvers
     * @param loadFromNetwork 是否使用传入的 approvers，否则从缓存获取
     * @description 加载评审人列表
     */
    public void loadApprovers(String approvers, boolean loadFromNetwork) {
        // The approver section is shown and filled only in approval mode 1.
        // Otherwise both its visibility and approverList are left as they are.
        if (DaltazaApplication.getInstance().getApprovalMode() == 1) {
            // When loadFromNetwork is true the given string replaces the list: it is cleared, then
            // split on commas with "chat" added to each id, e.g. "12,7" becomes chat12 and chat7.
            // An empty string leaves the list empty.
            approverLayout.setVisibility(View.VISIBLE);
            if (loadFromNetwork) {
                if (approverList != null) {
                    approverList.clear();
                }
                if (!TextUtils.isEmpty(approvers)) {
                    String[] approversArray = approvers.split(",");
                    for (int i = 0; i < approversArray.length; i++) {
                        approversArray[i] = "chat" + approversArray[i];
                    }
                    showApprovers(Arrays.asList(approversArray));
                }else{
                    showApprovers(null);
                }
            } else {
                // The cached path does not clear the list first, so cached ids are appended to any
                // already present.
                List<String> list = applyDataCache.getStringList(cacheKey);
                showApprovers(list);
            }
        }
    }
}
