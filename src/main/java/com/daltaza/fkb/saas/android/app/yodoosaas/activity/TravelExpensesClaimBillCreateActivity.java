/*
 * Creates or edits a travel expense claim bill on top of BaseClaimBillCreateActivity. The chosen
 * expenses live in expensesMap, keyed by expense id, and showApplyUsers rebuilds both that map and
 * the swipe list from any new list. Expenses arrive from launch extras, from ChooseExpenseActivity
 * (request 33), or from a travel application picked with request 34, whose linked expenses are
 * fetched and tagged with the trip's uuid. fillBillDetail fills the form from a loaded bill. On
 * save, onSaveTypeChanged turns the map into BillBook ids and then either creates or updates the
 * bill, depending on whether a uuid exists.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CashExpenseAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillBook;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessTripBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationBaseApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveTravelExpensesClaimBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelExpensesClaimBillCreateActivity extends BaseClaimBillCreateActivity<SaveTravelExpensesClaimBillDetail> implements AdapterView.OnItemClickListener {
    @FieldIndex(index = R.id.lv_expense)
    private SwipeMenuListView expenseListView;

    /**
     * Displays the values of expensesMap; the swipe menu removes rows from both together so they
     * stay in step.
     */
    private CashExpenseAdapter expenseAdapter;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ExpensesList> expensesMap = new HashMap<>();
    /**
     * Rebuilt from expensesMap on each save, not kept between saves.
     */
    private List<BillBook> billBooks = new ArrayList<>();
    /**
     * Set only by fillBillDetail when the loaded bill has a business trip, and handed to the
     * travel application chooser as the existing choice.
     */
    private RelationTravelApplicationBill travelApplicationBill;
    /**
     * Copy books from the loaded bill, sent to the expense chooser as "existsExpenses" when the
     * screen has a uuid extra.
     */
    private List<ExpensesList> expensesList = new ArrayList<>();
    /**
     * Uuid of the travel application chosen through request 34; expensesCallback stamps it on each
     * fetched expense as its temp travel id.
     */
    private String travelUuid;

    /**
     * Loaded bill details go through fillBillDetail, which calls the base onSuccess before filling
     * this screen's fields.
     */
    @Override
    public void onSuccess(SaveTravelExpensesClaimBillDetail value) {
        fillBillDetail(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_claim_bill);

    }

    @Override
    public void initView(Bundle savedInstance) {
        super.initView(savedInstance);
        expenseAdapter = new CashExpenseAdapter(this);
        // initData sets the adapter on this list, so both must exist before it runs.
        expenseListView = (SwipeMenuListView) findViewById(R.id.lv_expense);
    }

    @Override
    public void initData(Bundle savedInstance) {
        super.initData(savedInstance);
        setTitle(R.string.title_travel_cost_reimbursement);

        // Hidden until showApplyUsers finds at least one expense.
        expenseListView.setAdapter(expenseAdapter);
        expenseListView.setVisibility(View.GONE);


        // Each of these extras replaces the whole expense set, so when both are present the
        // "expenses_list" JSON wins over the single "expenses" item.
        ExpensesList expenses = getExtras().getParcelable("expenses");
        if (expenses != null) {
            List<ExpensesList> expensesList = new ArrayList<>();
            expensesList.add(expenses);
            showApplyUsers(expensesList);
        }

        String expensesListJson = getExtras().getString("expenses_list");
        if (!TextUtils.isEmpty(expensesListJson)) {
            List<ExpensesList> expensesList = JsonUtils.fromJson(expensesListJson, new TypeToken<List<ExpensesList>>() {
            }.getType());
            showApplyUsers(expensesList);
        }

        // A related application given here is only linked for display; unlike request 34, its
        // expenses are not fetched.
        String billapplication = getExtras().getString("billapplication");
        if (!TextUtils.isEmpty(billapplication)) {
            RelationTravelApplicationBill applicationBill = JsonUtils.fromJson(billapplication, new TypeToken<RelationTravelApplicationBill>() {
            }.getType());

            applyTravelApplicationBill(applicationBill);
        }
    }

    @Override
    public void initListener(Bundle savedInstance) {
        super.initListener(savedInstance);
        expenseListView.setMenuCreator(this);
        expenseListView.setOnMenuItemClickListener(menuItemClickListener);
        expenseListView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one with no data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        List<ExpensesList> expensesList;
        switch (requestCode) {
            // Request 33 replaces the current selection with the chooser's returned list.
            case 33:
                String expenses = data.getStringExtra("expenses");
                expensesList = JsonUtils.fromJson(expenses, new TypeToken<List<ExpensesList>>() {
                }.getType());
                showApplyUsers(expensesList);
                break;
            case 34:
                RelationTravelApplicationBill applicationBill = (RelationTravelApplicationBill) data.getSerializableExtra("applicationBill");
                // Clearing the relation keeps travelUuid and the expenses already tagged with it.
                if (applicationBill == null) {
                    setRelationBill((RelationBaseApplicationBill) null);
                    break;
                }
                int type = applicationBill.getType();
                // Name, icon and category come from the bill category looked up by the
                // application's type.
                BillCate billCate = BillCateController.getInstance(this).getBillCate(type);
                RelationBaseApplicationBill relationBill = new RelationBaseApplicationBill();
                relationBill.setUpdatedOn(applicationBill.getUpdateOn());
                relationBill.setTypeName(billCate.getName());
                relationBill.setRemark(applicationBill.getRemark());
                relationBill.setId(applicationBill.getUuid());
                relationBill.setType(billCate.getCate());
                relationBill.setCreatedBy(applicationBill.getCreateBy());
                relationBill.setIcon(billCate.getIcon());
                setRelationBill(relationBill);

                createLoadingDialog(this).show();
                DaltazaSaasApi api = DaltazaSaasApi.getInstance(this);
                // Assigned before the query so expensesCallback can tag the fetched expenses with
                // this uuid.
                travelUuid = applicationBill.getUuid();
                api.queryBasebillsByTripId(travelUuid, expensesCallback);
                break;
        }
    }

    /**
     * Runs the base onSuccess first, then fills approval, department, project, payment, currency,
     * payee, copy books, the related trip, advances and approvers.
     */
    public void fillBillDetail(SaveTravelExpensesClaimBillDetail bill) {
        super.onSuccess(bill);
        int approvalType = bill.getApprovalType();
        setApprovalMethodId(approvalType);
        setApprovalMethod(ApprovalTypeController.getInstance(context).getName(approvalType));
        String tallyDepartName = bill.getTallyDepartName();
        setPostDepartment(bill.getTallyDepartId(), tallyDepartName);
        setAccountingDepartment(tallyDepartName);
        String tallyProjectName = bill.getTallyProjectName();
        setProject(bill.getTallyProjectId(), tallyProjectName);
        setProject(tallyProjectName);
        // The payment label is cleared first and filled only when the lookup succeeds; on failure
        // it stays empty.
        setPaymentMethod(null);
        findPaymentType(bill.getPayType(), new HttpRequest.HttpCallback<StaticData.PaymentTypeBean>() {
            @Override
            public void onSuccess(StaticData.PaymentTypeBean value) {
                setPaymentMethod(value.getName());
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
        int currencySettleType = bill.getCurrencySettleType();
        setCurrency(currencySettleType);
        setCurrency(SettlementCurrencyManager.getInstance(context).getCurrencyName(currencySettleType));
        setRemark(bill.getRemark());
        setBeneficiary(bill.getReceiver());
        setCardNo(bill.getBankNo());
        setBankAccount(bill.getBankName());
        setPayeeInfoExpanded(true);

        // Copy books are both shown as the current expenses and kept in expensesList for the
        // chooser.
        List<ExpensesList> copyBooks = bill.getCopyBooks();
        showApplyUsers(copyBooks);
        setCopyBooks(copyBooks);
        BusinessTripBill businessTripBill = bill.getBusinessTripBill();
        // When the bill has a business trip, it gets the travel application category's name, icon
        // and category, and a RelationTravelApplicationBill is built so the chooser can show it as
        // already selected.
        if (businessTripBill != null) {
            BillCate billCate = BillCateController.getInstance(this).getBillCate(BillCateController.BillCateType.TRAVEL_APPLICATION.getCode());
            businessTripBill.setTypeName(billCate.getName());
            businessTripBill.setIcon(billCate.getIcon());
            businessTripBill.setType(billCate.getCate());
            businessTripBill.setCreatedBy(businessTripBill.getCreatedBy());

            travelApplicationBill = new RelationTravelApplicationBill();
            travelApplicationBill.setUuid(businessTripBill.getId());
            travelApplicationBill.setRemark(businessTripBill.getRemark());
            travelApplicationBill.setType(BillCateController.BillCateType.TRAVEL_APPLICATION.getCode());
            travelApplicationBill.setUpdateOn(businessTripBill.getUpdatedOn());
        }
        // Called even when businessTripBill is null, so no relation bill is shown in that case.
        setRelationBill(businessTripBill);
        setCashAdvanceBills((Collection) bill.getCashAdvanceBills());
        loadApplyUsers(bill.getApplyUserIds(), true);
    }


    @Override
    public void onSaveTypeChanged(SaveType saveType) {
        super.onSaveTypeChanged(saveType);
        // Submitting stops only in approval mode 1 and no approver is chosen.
        // Plain saves skip this check.
        if (saveType == SaveType.SAVE_SUBMIT && DaltazaApplication.getInstance().getApprovalMode() == 1 && (getApplyUserIds() == null || getApplyUserIds().size() == 0)) {
            showToast(R.string.toast_check_approval_person);
            return;
        }

        // Only expense ids are sent; billBooks is cleared first so repeated saves do not add
        // entries again.
        createLoadingDialog(this).show();
        billBooks.clear();
        for (ExpensesList expenses : expensesMap.values()) {
            BillBook billBook = new BillBook();
            billBook.setId(expenses.getId());
            billBooks.add(billBook);
        }
        TravelExpenseClaimBill bill = (TravelExpenseClaimBill) buildBill();
        bill.setBillBooks(billBooks);
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(this);
        // An empty uuid means the bill is new and is created; otherwise the existing bill is
        // updated using its bill type.
        if (TextUtils.isEmpty(getUuid())) {
            api.saveTravelExpenseClaim(bill, getSaveCallback());
        } else {
            int billType = getBillType();
            api.updateTravelExpenseClaimBusiness(billType, getUuid(), bill, getSaveCallback());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_expense:

                // Existing copy books are sent only when the screen was opened with a uuid, that
                // is, for an existing bill.
                String uuid = getExtras().getString("uuid");
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(uuid)) {
                    bundle.putString("existsExpenses", JsonUtils.toJson(expensesList));
                }
                // The current selection is sent both as ids and as full objects, and the objects
                // only when there is at least one.
                ArrayList<Integer> ids = new ArrayList<>();
                List<ExpensesList> expensesLists = new ArrayList<>();
                for (ExpensesList expenses : this.expensesMap.values()) {
                    ids.add(expenses.getId());
                    expensesLists.add(expenses);
                }
                bundle.putIntegerArrayList("selectedExpenses", ids);
                if (expensesLists.size() > 0) {
                    bundle.putString("expensesTempids", JsonUtils.toJson(expensesLists));
                }
                bundle.putInt("expenses_source", InvoiceMapper.ApplyType.APPLY.getCode());
                openActivityForResult(ChooseExpenseActivity.class, bundle, 33);
                break;
            case R.id.ll_add_associated_travel:
                Bundle bundle1 = new Bundle();
                // Null when no bill with a business trip has been loaded.
                bundle1.putSerializable("existsApplicationBill", travelApplicationBill);
                String value = getRelatedBillId();
                bundle1.putString("selectedApplicationBill", value);
                openActivityForResult(ChooseTravelApplicationBillActivity.class, bundle1, 34);
                break;
        }
    }

    @Override
    public boolean isInputValid() {
        // Besides the base checks, at least one expense must be selected.
        return super.isInputValid() && (expensesMap.size() > 0);
    }

    @Override
    public void onValidationFailed() {
        // Base validation errors are reported first; the missing expense toast appears only once
        // the base checks pass.
        if (!super.isInputValid()) {
            super.onValidationFailed();
        } else if (expensesMap.size() == 0) {
            showToast(R.string.toast_please_add_expenses);
        }
    }


    /**
     * Clears the adapter and map, then puts each item by id, so a later duplicate replaces an
     * earlier one. The adapter then follows the HashMap's value order, not the input order. A null
     * or empty list hides the list view.
     */
    public void showApplyUsers(List<ExpensesList> expensesList) {
        expenseAdapter.clear();
        expensesMap.clear();
        if (expensesList != null) {
            for (ExpensesList bean : expensesList) {
                expensesMap.put(bean.getId(), bean);
            }
            expenseAdapter.addAll(expensesMap.values());
        }
        if (expenseAdapter.getCount() == 0) {
            expenseListView.setVisibility(View.GONE);
        } else {
            expenseListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies into this screen's own list; null leaves it empty.
     */
    public void setCopyBooks(List<ExpensesList> expensesList) {
        this.expensesList.clear();
        if (expensesList != null) {
            this.expensesList.addAll(expensesList);
        }

    }


    /**
     * Keeps the expenses that have no temp travel id, drops those tagged by an earlier application
     * and adds the fetched ones tagged with travelUuid. Example: map holds A (untagged) and B
     * (tagged with an older trip) and the response is C, so the list becomes A and C. If a fetched
     * expense shares an id with a kept one, the fetched one wins in showApplyUsers because it is
     * put later.
     */
    HttpRequest.HttpCallback<List<ExpensesList>> expensesCallback = new HttpRequest.HttpCallback<List<ExpensesList>>() {
        @Override
        public void onSuccess(List<ExpensesList> value) {
            dismissLoadingDialog();
            List<ExpensesList> expensesLists = new ArrayList<>();
            expensesLists.clear();
            if (expensesMap != null && expensesMap.size() > 0) {
                for (ExpensesList bean : expensesMap.values()) {
                    String tempTravelid = bean.getTempTravelid();
                    if (TextUtils.isEmpty(tempTravelid))
                        expensesLists.add(bean);
                }
            }
            if (value != null && value.size() > 0) {
                for (ExpensesList bean : value) {
                    bean.setTempTravelid(travelUuid);
                    expensesLists.add(bean);
                }
            }

            showApplyUsers(expensesLists);
        }

        @Override
        public void onFailure(int code, String message) {
            // On failure the current expense list is kept unchanged.
            dismissLoadingDialog();
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExpensesList bean = (ExpensesList) parent.getItemAtPosition(position);
        // The detail screen needs the expense's temp type as well as its id.
        openExpenseDetail(bean.getId(), bean.getTempType());
    }

    /**
     * Builds the relation bill the same way as request 34 but does not fetch the application's
     * expenses; null clears the relation.
     */
    private void applyTravelApplicationBill(RelationTravelApplicationBill bill) {
        if (bill == null) {
            setRelationBill((RelationBaseApplicationBill) null);
            return;
        }
        int type = bill.getType();
        BillCate billCate = BillCateController.getInstance(this).getBillCate(type);
        RelationBaseApplicationBill relationBill = new RelationBaseApplicationBill();
        relationBill.setUpdatedOn(bill.getUpdateOn());
        relationBill.setTypeName(billCate.getName());
        relationBill.setRemark(bill.getRemark());
        relationBill.setId(bill.getUuid());
        relationBill.setType(billCate.getCate());
        relationBill.setCreatedBy(bill.getCreateBy());
        relationBill.setIcon(billCate.getIcon());
        setRelationBill(relationBill);
    }

    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            log("onMenuItemClick====" + position);
            // The item is removed from the adapter and from expensesMap so validation and saving
            // match what is shown.
            ExpensesList expenses = expenseAdapter.getItem(position);
            expenseAdapter.remove(expenses);
            expenseAdapter.notifyDataSetChanged();
            expensesMap.remove(expenses.getId());
            if (expenseAdapter.getCount() > 0) {
                expenseListView.setVisibility(View.VISIBLE);
            } else {
                expenseListView.setVisibility(View.GONE);
            }
            return false;
        }
    };

    /**
     * Keeps untagged expenses and those tagged with another trip. Example: removing "T1" from A
     * (untagged), B (T1) and C (T2) leaves A and C. An empty map makes this a no-op.
     */
    public void removeExpensesByTravel(String travelUuid) {
        if (expensesMap != null && expensesMap.size() > 0) {
            List<ExpensesList> expensesLists = new ArrayList<>();
            for (ExpensesList bean : expensesMap.values()) {
                String tempTravelid = bean.getTempTravelid();
                if (TextUtils.isEmpty(tempTravelid) || !tempTravelid.equals(travelUuid))
                    expensesLists.add(bean);
            }

            showApplyUsers(expensesLists);
        }
    }
}
