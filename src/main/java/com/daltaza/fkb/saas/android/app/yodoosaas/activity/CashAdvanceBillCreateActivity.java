/*
 * Creates or edits a cash-advance bill on top of the shared claim-bill screen. The user adds
 * currency-and-amount entries through a currency dialog and can remove them with a swipe menu.
 * Each entry is kept both in the adapter and in advanceInfos, and the two must change together
 * because validation and saving read only the list. A related application bill is picked on
 * another screen under request code 34. Saving merges entries of the same currency and then
 * creates or updates the bill, depending on whether a uuid exists. Loading an existing bill goes
 * through onSuccess into fillFromDetail, which refills the base fields, the entries and the
 * related bill.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CashAdvanceAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvance;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationBaseApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveCashAdvanceBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CurrencyDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 现金备用金
 */

public class CashAdvanceBillCreateActivity extends BaseClaimBillCreateActivity<SaveCashAdvanceBillDetail> implements SwipeMenuListView.OnMenuItemClickListener, CurrencyDialog.CurrencySelectListener {
    @FieldIndex(index = R.id.lv_advance_info)
    private SwipeMenuListView advanceListView;

    /**
     * Displays the entries. advanceInfos holds the same items in the same order.
     */
    private CashAdvanceAdapter adapter;
    private CurrencyDialog advanceDialog;
    /**
     * Passed to the bill chooser so it can mark the current choice. Only fillFromDetail sets it.
     */
    private RelationApplicationBill associatedBill;

    /**
     * The list that isInputValid and onSaveTypeChanged read. Every add or remove also changes the
     * adapter.
     */
    private List<AdvanceInfo> advanceInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_advance_bill);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        adapter = new CashAdvanceAdapter(this);
        advanceDialog = new CurrencyDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.title_cash_advance);
        advanceListView.setAdapter(adapter);
        advanceListView.setVisibility(View.GONE);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        super.initListeners(savedInstanceState);
        advanceListView.setOnMenuItemClickListener(this);
        advanceDialog.setListener(this);
        // This activity also acts as the swipe-menu creator, through the class it inherits.
        advanceListView.setMenuCreator(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // 选择关联单据
        if (requestCode == 34) {
            // Request code 34 is the one onClick uses to open ChooseApplicationBillActivity. A
            // null bill in the result clears the related bill.
            RelationApplicationBill applicationBill = (RelationApplicationBill) data
                    .getSerializableExtra("applicationBill");
            if (applicationBill == null) {
                setRelationBill(null);
            } else {
                // The bill's type selects its category, which supplies the name, icon and category
                // code. The remaining fields are copied from the chosen bill.
                int billType = applicationBill.getType();
                BillCateController billCateController = BillCateController.getInstance(CashAdvanceBillCreateActivity.this);
                BillCate billCate = billCateController.getBillCate(billType);
                RelationBaseApplicationBill relationBillData = new RelationBaseApplicationBill();
                relationBillData.setUpdatedOn(applicationBill.getUpdateOn());
                relationBillData.setTypeName(billCate.getName());
                relationBillData.setRemark(applicationBill.getRemark());
                relationBillData.setId(applicationBill.getUuid());
                relationBillData.setType(billCate.getCate());
                relationBillData.setCreatedBy(applicationBill.getCreateBy());
                relationBillData.setIcon(billCate.getIcon());
                setRelationBill(relationBillData);
                setBillCateType(billCateController.getCateType(billType));
            }
        }
    }



    @Override
    public void onSuccess(SaveCashAdvanceBillDetail bill) {
        // Loaded bill details are forwarded to fillFromDetail, which does the work of filling the
        // screen.
        fillFromDetail(bill);
    }

    @Override
    public void onSaveTypeChanged(BaseBillCreateActivity.SaveType type) {
        super.onSaveTypeChanged(type);
        if (type == BaseBillCreateActivity.SaveType.SAVE_SUBMIT) {
            // Submitting is refused when getApprovalMode() is 1 and no apply users are chosen.
            // Plain saves skip this check.
            if (DaltazaApplication.getInstance().getApprovalMode() == 1
                    && (getApplyUserIds() == null || getApplyUserIds().size() == 0)) {
                showToast(R.string.toast_check_approval_person);
                return;
            }
        }

        // The progress dialog is shown only after the submit check, so a refused submit shows no
        // dialog.
        createProgressDialog(this).show();
        // The cast relies on buildBill returning a CashAdvanceBill for this screen.
        CashAdvanceBill bill = (CashAdvanceBill) buildBill();
        List advanceInfos = new ArrayList<>();
        // merge the amounts of entries in the same currency
        Map<String, AdvanceInfo> advanceInfoMap = new HashMap<>();
        for (AdvanceInfo advanceInfo : this.advanceInfos) {
            double amount = advanceInfo.getAmount();
            String currency = advanceInfo.getCurrency();
            // Amounts are added onto a copy of the first entry seen for each currency, so the
            // entries shown stay as entered. Example: CNY 100 and CNY 50 give one CNY entry of 150.
            if (advanceInfoMap.containsKey(currency)) {
                AdvanceInfo info = advanceInfoMap.get(currency);
                info.setAmount(info.getAmount() + amount);
                advanceInfoMap.put(currency, info);
            } else {
                advanceInfoMap.put(currency, JsonUtils.fromJson(JsonUtils.toJson(advanceInfo), AdvanceInfo.class));
            }
        }

        // A HashMap does not keep insertion order, so the merged entries may be sent in a
        // different order from the one in which they were entered.
        for (String currency : advanceInfoMap.keySet()) {
            advanceInfos.add(advanceInfoMap.get(currency));
        }

        bill.setCashAdvances(advanceInfos);
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(this);
        // An empty uuid means the bill has never been saved, so it is created. Otherwise it is
        // updated, and the approval status comes from the save type's value.
        if (TextUtils.isEmpty(getUuid())) {
            api.saveCashAdvance(bill, getSaveCallback());
        } else {
            bill.setBillApprovalStatus(type.getValue());
            api.updateCashAdvanceBusiness(getBillType(), getUuid(), bill, getSaveCallback());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_add_advance_info:
                // The chosen currency and amount come back through onCurrencySelected.
                advanceDialog.show();
                break;

            case R.id.ll_add_associated_travel:
                Bundle travelBundle = new Bundle();
                // The chooser gets the current related bill and its id so it can show what is
                // already selected.
                travelBundle.putSerializable("existsApplicationBill", associatedBill);
                travelBundle.putString("selectedApplicationBill", getRelatedBillId());
                openActivityForResult(ChooseApplicationBillActivity.class, travelBundle, 34);
                break;
        }
    }

    @Override
    public boolean isInputValid() {
        // A bill needs at least one advance entry on top of the base checks.
        return super.isInputValid() && advanceInfos.size() > 0;
    }

    @Override
    public void onValidationFailed() {
        // Base validation errors are reported first. The missing-entries toast shows only when
        // everything else passes.
        if (!super.isInputValid()) {
            super.onValidationFailed();
            return;
        }

        if (advanceInfos.size() == 0) {
            showToast(R.string.toast_please_add_advance_info);
        }
    }

    @Override
    public void onCurrencySelected(Currency currency, double amount) {
        // Only an amount of exactly 0 is rejected here, so negative amounts pass this check.
        if (amount == 0) {
            showToast(R.string.toast_amount_min_0);
            return;
        }
        advanceListView.setVisibility(View.VISIBLE);
        AdvanceInfo advanceInfo = new AdvanceInfo();
        double price = 0;
        // The amount is formatted with moneyFormat and parsed back. This rounds it to whatever
        // that format produces, and DecimalFormat accepts grouping separators when parsing.
        String formattedAmount = CommonConstants.moneyFormat.format(amount);
        DecimalFormat df = new DecimalFormat();
        try {
            Number number = df.parse(formattedAmount);
            price = number.doubleValue();
        } catch (ParseException e) {
            printLog("double类型转换失败：" + formattedAmount + e);
        }
        // If parsing fails or the rounded amount is 0, the price stays 0 and the entry is dropped
        // without a message.
        if (price == 0) return;
        advanceInfo.setAmount(price);
        advanceInfo.setCurrency(currency.getCode());
        advanceInfo.setCurrencyId(currency.getId());
        // The entry goes into both the adapter and advanceInfos so the display and the saved data
        // match.
        adapter.add(advanceInfo);
        advanceInfos.add(advanceInfo);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The entry at the swiped position is removed from both lists, and the list is hidden once
        // it is empty.
        AdvanceInfo advanceInfo = adapter.getItem(position);
        adapter.remove(advanceInfo);
        advanceInfos.remove(advanceInfo);
        if (adapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    public void fillFromDetail(SaveCashAdvanceBillDetail bill) {
        // This calls super directly because this class's onSuccess forwards here; calling the
        // override would recurse.
        super.onSuccess(bill);
        // The bill stores only the approval type id. Its display name is looked up from
        // ApprovalTypeController.
        int approvalType = bill.getApprovalType();
        super.setApprovalMethodId(approvalType);
        super.setApprovalMethod(ApprovalTypeController.getInstance(context).getName(approvalType));

        // The posting department's name also fills the accounting department.
        String postDepartName = bill.getTallyDepartName();
        super.setPostDepartment(bill.getTallyDepartId(), postDepartName);
        super.setAccountingDepartment(postDepartName);

        String projectName = bill.getTallyProjectName();
        super.setProject(bill.getTallyProjectId() ,projectName);
        super.setProject(projectName);

        // The payment method is cleared first. findPaymentType then fills in the name when the
        // lookup answers. On failure it stays cleared.
        super.setPaymentMethod(null);
        super.findPaymentType(bill.getPayType(), new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                applyPaymentType((StaticData.PaymentTypeBean) response);
            }

            public void applyPaymentType(StaticData.PaymentTypeBean paymentType) {
                CashAdvanceBillCreateActivity.this.setPaymentMethod(paymentType.getName());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });

        // The settlement currency is stored as an id. Its name comes from
        // SettlementCurrencyManager.
        int currencyId = bill.getCurrencySettleType();
        super.setCurrency(currencyId);
        super.setCurrency(SettlementCurrencyManager.getInstance(context).getCurrencyName(currencyId));

        super.setRemark(bill.getRemark());
        super.setBeneficiary(bill.getReceiver());
        super.setCardNo(bill.getBankNo());
        super.setBankAccount(bill.getBankName());

        super.setPayeeInfoExpanded(true);

        // Both lists are cleared before refilling, so reloading does not duplicate entries. A null
        // list leaves them empty.
        List<CashAdvance> cashAdvances = bill.getCashAdvances();
        adapter.clear();
        advanceInfos.clear();
        if (cashAdvances != null) {
            adapter.addAll(cashAdvances);
            advanceInfos.addAll(cashAdvances);
        }
        if (adapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }

        // A daily-expense application is preferred. The travel application, with its own type, is
        // used only when there is no daily-expense bill.
        RelationBaseApplicationBill relationBill = bill.getDailyExpenseBill();
        int relationType = BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION.getValue();
        if (relationBill == null) {
            relationBill = bill.getBusinessTripBill();
            relationType = BillCateController.BillCateType.TRAVEL_APPLICATION.getValue();
        }
        // Category fields are filled in from the chosen type. associatedBill is rebuilt from the
        // same data so the chooser can show this bill.
        if (relationBill != null) {
            BillCate billCate = BillCateController.getInstance(this).getBillCate(relationType);
            relationBill.setTypeName(billCate.getName());
            relationBill.setIcon(billCate.getIcon());
            relationBill.setType(billCate.getCate());
            relationBill.setCreatedBy(relationBill.getCreatedBy());

            associatedBill = new RelationApplicationBill();
            associatedBill.setUuid(relationBill.getId());
            associatedBill.setRemark(relationBill.getRemark());
            associatedBill.setType(relationType);
            associatedBill.setTypeName(relationBill.getTypeName());
            associatedBill.setUpdateOn(relationBill.getUpdatedOn());
        }
        // Called even when no related bill was found, which clears any earlier one.
        setRelationBill(relationBill);

        // The apply users are reloaded from the ids stored on the bill.
        loadApplyUsers(bill.getApplyUserIds(), true);
    }
}
