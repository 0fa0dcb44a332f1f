/*
 * Builds or edits a daily expense claim. Chosen expenses live in a map keyed by expense id, and
 * that map is mirrored into a swipe list adapter. An optional linked application bill can be
 * attached, and on save the map's ids are attached to the bill built by the base class. initData
 * seeds expenses and a linked bill from the launch arguments. onActivityResult takes back picks
 * from the expense chooser (request 33) and the application chooser (request 34). showDetail
 * refills the form from a loaded claim, and onSaveTypeChanged creates the claim when no uuid
 * exists and updates it otherwise.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CashExpenseAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillBook;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpenseBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationBaseApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveDailyExpensesClaimBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyExpensesClaimBillCreateActivity extends BaseClaimBillCreateActivity<SaveDailyExpensesClaimBillDetail> implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    private SwipeMenuListView expenseListView;
    private CashExpenseAdapter expenseAdapter;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ExpensesList> expensesMap = new HashMap<>();
    /**
     * Rebuilt from expensesMap on every save; each BillBook carries only the expense id.
     */
    private List<BillBook> billBooks = new ArrayList<>();
    /**
     * Expenses as loaded by showDetail, handed to the chooser as "existsExpenses" when an existing
     * claim is edited.
     */
    private List<ExpensesList> copyBookList = new ArrayList<>();
    /**
     * Set only in showDetail from the loaded claim, then passed to the application chooser as
     * "existsApplicationBill".
     */
    private RelationDailyExpensesApplicationBill relationBill;//日常申请单

    @Override
    public void onSuccess(final SaveDailyExpensesClaimBillDetail result) {
        // showDetail itself calls super.onSuccess before filling this screen's fields.
        showDetail(result);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_expenses_claim_bill);
    }

    @Override
    public void initView(final Bundle bundle) {
        super.initView(bundle);
        expenseAdapter = new CashExpenseAdapter(this);
        expenseListView = (SwipeMenuListView) findViewById(R.id.lv_expense);
    }

    @Override
    public void initData(final Bundle bundle) {
        super.initData(bundle);
        super.setTitle(R.string.title_common_cost_reimbursement);
        expenseListView.setAdapter(expenseAdapter);
        // The list stays hidden until setExpenses leaves at least one row in the adapter.
        expenseListView.setVisibility(View.GONE);

        ExpensesList single = getArgs().getParcelable("expenses");

        // A single parcelable expense is wrapped into a one-item list.
        if (single != null) {//消费单
            List<ExpensesList> list = new ArrayList<>();
            list.add(single);
            setExpenses(list);
        }
        String extra = getArgs().getString("expenses_list");
        // setExpenses clears first, so a non-empty "expenses_list" replaces the single expense set
        // just above rather than adding to it.
        if (!TextUtils.isEmpty(extra)) {//消费单列表
            setExpenses(JsonUtils.fromJson(extra, new TypeToken<List<ExpensesList>>() {
            }.getType()));
        }

        String json = getArgs().getString("billapplication");

        if (!TextUtils.isEmpty(json)) {
            // The "billapplication" JSON is parsed as a travel application bill and converted by
            // setRelationTravelBill.
            setRelationTravelBill(JsonUtils.fromJson(json, new TypeToken<RelationTravelApplicationBill>() {
            }.getType()));
        }
    }

    @Override
    public void initListener(final Bundle bundle) {
        // Swipe menu and item listeners are registered before the base class adds its own
        // listeners.
        expenseListView.setMenuCreator(this);
        expenseListView.setOnMenuItemClickListener(this);
        expenseListView.setOnItemClickListener(this);
        super.initListener(bundle);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored here, after the base class has
        // seen them.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 33://选择消费列表
                    String expenses = data.getStringExtra("expenses");
                    // The returned list replaces the whole current selection instead of merging
                    // with it.
                    setExpenses(JsonUtils.fromJson(expenses, new TypeToken<List<ExpensesList>>() {
                    }.getType()));
                    break;
                case 34://选择日常申请单
                    RelationDailyExpensesApplicationBill applicationBill = (RelationDailyExpensesApplicationBill) data.getSerializableExtra("dailyApplication");
                    // An empty pick clears the linked bill and stops here.
                    if (applicationBill == null) {
                        setRelationBill(null);
                        return;
                    }
                    int type = applicationBill.getType();
                    // The bill category looked up by the bill's type supplies the display name,
                    // icon and category code for the link.
                    BillCate billCate = BillCateController.getInstance(this).getBillCate(type);
                    RelationBaseApplicationBill linkedBill = new RelationBaseApplicationBill();
                    linkedBill.setUpdatedOn(applicationBill.getUpdateOn());
                    linkedBill.setTypeName(billCate.getName());
                    linkedBill.setRemark(applicationBill.getRemark());

                    linkedBill.setId(applicationBill.getUuid());//id
                    linkedBill.setType(billCate.getCate());//类型

                    linkedBill.setCreatedBy(applicationBill.getCreateBy());
                    linkedBill.setIcon(billCate.getIcon());

                    setRelationBill(linkedBill);
                    break;
            }
        }
    }

    @Override
    public void onSaveTypeChanged(final SaveType type) {
        super.onSaveTypeChanged(type);
        // Plain save skips the approver check entirely.
        if (type == SaveType.SAVE_SUBMIT) {
            // Submit, but not plain save, is blocked when getApprovalMode() is exactly 1 and no
            // approver is chosen. For any other count this check is skipped.
            if (DaltazaApplication.getInstance().getApprovalMode() == 1 && (getApplyUserIds() == null || getApplyUserIds().size() == 0)) {
                showToast(R.string.toast_check_approval_person);
                return;
            }
        }
        getProgressDialog(this).show();
        // Cleared first so that repeated saves do not pile up stale ids.
        billBooks.clear();
        for (ExpensesList expense : expensesMap.values()) {
            BillBook book = new BillBook();
            book.setId(expense.getId());
            billBooks.add(book);
        }
        // The base class builds the common fields; the cast relies on it returning a
        // DailyExpenseClaimBill for this screen.
        DailyExpenseClaimBill bill = (DailyExpenseClaimBill) buildBill();
        bill.setBillBooks(billBooks);
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(this);
        // An empty uuid means the claim has never been saved, so it is created; otherwise it is
        // updated by bill type and uuid.
        if (TextUtils.isEmpty(getUuid())) {
            api.saveDailyExpenseClaim(bill, getSaveCallback());
        } else {
            api.updateDailyExpenseClaimBusiness(getBillType(), getUuid(), bill, getSaveCallback());
        }
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_add_expense: //添加消费
                // "existsExpenses" is sent only when the screen was opened with a uuid, which
                // means an existing claim is being edited.
                String billId = getArgs().getString("uuid");
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(billId)) {
                    bundle.putString("existsExpenses", JsonUtils.toJson(copyBookList));
                }
                // The ids currently in the map go to the chooser as "selectedExpenses".
                ArrayList<Integer> ids = new ArrayList<>();
                for (ExpensesList expense : expensesMap.values()) {
                    ids.add(expense.getId());
                }
                bundle.putIntegerArrayList("selectedExpenses", ids);
                bundle.putInt("expenses_source", InvoiceMapper.ApplyType.APPLY.getCode());
                // Request code 33 matches the expense branch in onActivityResult.
                openActivityForResult(ChooseExpenseActivity.class, bundle, 33);
                break;
            case R.id.ll_add_associated_travel: //关联申请单
                Bundle billBundle = new Bundle();
                billBundle.putSerializable("existsApplicationBill", relationBill);
                billBundle.putString("selectedApplicationBill", getRelatedBillId());
                // Request code 34 matches the application-bill branch in onActivityResult.
                openActivityForResult(ChooseDailyApplicationBillActivity.class, billBundle, 34);
                break;
            default://其他
                break;
        }
    }

    @Override
    public boolean isInputValid() {
        // On top of the base checks, at least one expense must be selected.
        return super.isInputValid() && expensesMap.size() > 0;
    }

    @Override
    public void onValidationFailed() {
        // Base failures are reported through the base handler first; the missing-expense toast
        // shows only when the base checks pass.
        if (!super.isInputValid()) {
            super.onValidationFailed();
            return;
        }
        if (expensesMap.size() == 0) {//请选择消费列表
            showToast(R.string.toast_please_add_expenses);
        }
    }

    @Override
    public boolean onMenuItemClick(final int position, final SwipeMenu menu, final int index) {
        // The row is removed from both the adapter and the map so that save and validation no
        // longer see it; returning true marks the click handled.
        ExpensesList expensesList = expenseAdapter.getItem(position);
        expenseAdapter.remove(expensesList);
        expensesMap.remove(expensesList.getId());

        if (expenseAdapter.getCount() > 0) {
            expenseListView.setVisibility(View.VISIBLE);
        } else {
            expenseListView.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Fills the form from a loaded claim; approval method, currency and project are each set both
     * by id and by display name.
     */
    public void showDetail(SaveDailyExpensesClaimBillDetail detail) {
        super.onSuccess(detail);
        int approvalType = detail.getApprovalType();
        setApprovalMethodId(approvalType);
        setApprovalMethod(ApprovalTypeController.getInstance(context).getApprovalTypeName(approvalType));

        String financialAccount = detail.getTallyDepartName();
        setPostDepartment(detail.getTallyDepartId(), financialAccount);
        setAccountingDepartment(financialAccount);

        String projectName = detail.getTallyProjectName();
        setProject(detail.getTallyProjectId(), projectName);
        setProject(projectName);

        // Payment method is cleared and then filled asynchronously from the pay type lookup; if
        // the lookup fails it stays empty.
        setPaymentMethod(null);
        findPaymentType(detail.getPayType(), new HttpRequest.HttpCallback<StaticData.PaymentTypeBean>() {
            @Override
            public void onSuccess(StaticData.PaymentTypeBean paymentType) {
                setPaymentMethod(paymentType.getName());
            }

            @Override
            public void onFailure(int code, String cause) {

            }
        });

        int type = detail.getCurrencySettleType();
        setCurrency(type);
        setCurrency(SettlementCurrencyManager.getInstance(context).getCurrencyName(type));
        setRemark(detail.getRemark());
        setBeneficiary(detail.getReceiver());
        setCardNo(detail.getBankNo());
        setBankAccount(detail.getBankName());
        setPayeeInfoExpanded(true);
        // The loaded expenses become both the current selection and the copy list that is later
        // sent to the chooser.
        List<ExpensesList> expenseList = detail.getCopyBooks();
        setExpenses(expenseList);
        setCopyBooks(expenseList);
        // This local variable hides the field; the loaded bill is given category name, icon and
        // code, and a matching RelationDailyExpensesApplicationBill is stored in the field.
        DailyExpenseBill relationBill = detail.getDailyExpenseBill();
        if (relationBill != null) {
            int billTypeCode = BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION.getCode();
            BillCate billCate = BillCateController.getInstance(this).getBillCate(billTypeCode);

            relationBill.setTypeName(billCate.getName());
            relationBill.setIcon(billCate.getIcon());
            relationBill.setType(billCate.getCate());
            relationBill.setCreatedBy(relationBill.getCreatedBy());
            this.relationBill = new RelationDailyExpensesApplicationBill();
            this.relationBill.setUuid(relationBill.getId());
            this.relationBill.setRemark(relationBill.getRemark());
            this.relationBill.setType(billTypeCode);
            this.relationBill.setUpdateOn(relationBill.getUpdatedOn());
        }
        // Called even when no bill was loaded, which clears any previous link.
        setRelationBill(relationBill);
        setCashAdvanceBills(detail.getCashAdvanceBills());
        loadApplyUsers(detail.getApplyUserIds(), true);
    }

    public void setExpenses(List<ExpensesList> expenses) {
        // Replaces rather than appends. For input ids 5, 5, 7 the map keeps two entries, so two
        // rows show; rows follow the HashMap's value order, not the input order.
        expenseAdapter.clear();
        expensesMap.clear();

        if (expenses != null) {
            for (ExpensesList expense : expenses) {
                expensesMap.put(expense.getId(), expense);
            }
            expenseAdapter.addAll(expensesMap.values());
        }
        // A null or empty input leaves the list hidden.
        if (expenseAdapter.getCount() == 0) {
            expenseListView.setVisibility(View.GONE);
        } else {
            expenseListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds its own copy of the list, so later changes to the caller's list do not reach it.
     */
    public void setCopyBooks(List<ExpensesList> copyBooks) {
        copyBookList.clear();
        if (copyBooks != null) {
            copyBookList.addAll(copyBooks);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Opens the tapped expense by id and temp type.
        ExpensesList expensesList = (ExpensesList) parent.getItemAtPosition(position);
        openExpense(expensesList.getId(), expensesList.getTempType());
    }

    /**
     * Same conversion as request 34 in onActivityResult, here for a travel application passed in
     * the arguments; null clears the link.
     */
    private void setRelationTravelBill(RelationTravelApplicationBill applicationBill) {
        if (applicationBill == null) {
            setRelationBill(null);
            return;
        }
        int type = applicationBill.getType();
        BillCate billCate = BillCateController.getInstance(this).getBillCate(type);

        RelationBaseApplicationBill travelBill = new RelationBaseApplicationBill();
        travelBill.setUpdatedOn(applicationBill.getUpdateOn());
        travelBill.setTypeName(billCate.getName());
        travelBill.setRemark(applicationBill.getRemark());

        travelBill.setId(applicationBill.getUuid());//id
        travelBill.setType(billCate.getCate());//类型、

        travelBill.setCreatedBy(applicationBill.getCreateBy());
        travelBill.setIcon(billCate.getIcon());

        setRelationBill(travelBill);
    }
}
