/*
 * Creates or updates an advance repayment bill that links to one cash advance bill. The linked
 * bill can come from a JSON "cash_advance" extra, from ChooseCashAdvanceBillActivity (request 35)
 * or from a loaded bill detail. Each of these paths clears the adapter, keeps at most the first
 * bill and sets cashAdvanceBillId, clearing the id and hiding the list when nothing remains.
 * Payment method, currency and remark are picked through base-class helpers whose callbacks fill
 * the labels. When the base class reports a save type, onSaveTypeChanged builds an
 * AdvanceRepaymentBill and either saves a new bill or updates the one identified by getUuid().
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CashBillAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceRepaymentBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ClaimCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveAdvanceRepaymentBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveCashAdvanceBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvanceRepaymentBillCreateActivity extends BaseBillCreateActivity<SaveAdvanceRepaymentBillDetail> implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator{
    @FieldIndex(index = R.id.lv_advance_bill) private SwipeMenuListView billListView;
    @FieldIndex(index = R.id.tv_remark) private TextView remarkView; @FieldIndex(index = R.id.tv_settlement_currency) private TextView currencyView;
    @FieldIndex(index = R.id.tv_payment_method) private TextView paymentMethodView;

    private CashBillAdapter billAdapter;
    /**
     * Id of the single linked cash advance bill; it is null whenever the list is empty, and
     * isInputValid requires it.
     */
    private String cashAdvanceBillId;

    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(R.layout.activity_advance_repayment_bill); }

    @Override public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Created in initView so initData can attach it to the list.
        billAdapter=new CashBillAdapter(this);
    }

    @Override public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.title_advance_repayment);

        setLeftText(R.string.back);

        billListView.setAdapter(billAdapter);
        // Hidden until a bill is linked.
        billListView.setVisibility(View.GONE);

        // Starts with local currency as both the stored value and the label; a loaded bill
        // overrides both in showBillDetail.
        int currencyType= SettlementCurrencyManager.CurrencyType.LOCAL_CURRENCY.getValue(); setCurrency(currencyType);
        currencyView.setText(SettlementCurrencyManager.getInstance(this).getCurrencyName(currencyType));

        // The extra is a JSON array of ClaimCashAdvanceBill, and setBills keeps only its first
        // entry.
        String cashAdvanceBillJson=getIntentBundle().getString("cash_advance");
        if(!TextUtils.isEmpty(cashAdvanceBillJson)){
            List<ClaimCashAdvanceBill> clmCashAdvanceBills= JsonUtils.fromJson(cashAdvanceBillJson,new TypeToken<List<ClaimCashAdvanceBill>>(){}.getType());
            setBills(clmCashAdvanceBills);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        billListView.setOnItemClickListener(this);
        billListView.setMenuCreator(this);
        billListView.setOnMenuItemClickListener(this);
    }

    @Override public void onClick(View v){
        int id=v.getId();
        switch (id){
            case R.id.ll_payment_method: loadPaymentType(paymentTypeCallback); break;
            case R.id.btn_add_advance_bill:
                // The current id is passed so the chooser can show it as selected; an empty list
                // is sent when nothing is linked yet.
                ArrayList<String> selectedExpenses = new ArrayList<>();
                if(cashAdvanceBillId != null){
                    selectedExpenses.add(cashAdvanceBillId);
                }
                Bundle            bundle           = new Bundle(); bundle.putStringArrayList("selectedExpenses", selectedExpenses); bundle.putBoolean("signleChecked", true); bundle.putSerializable("billStatus", ChooseCashAdvanceBillActivity.BillStatus.ALL);
                // Request code 35 is matched in onActivityResult.
                openActivityForResult(ChooseCashAdvanceBillActivity.class, bundle, 35);
                break;
            case R.id.ll_settlement_currency: loadCurrencyOptions(currencyCallback); break;
            // Request code 27 is handled in onActivityResult to set the remark.
            case R.id.ll_remark: openRemarkEditor(R.string.lable_remark, R.string.hint_please_input_remark_, getText(remarkView), 27); break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less result leaves the current selection unchanged.
        if(resultCode!=RESULT_OK){
            return;
        }
        if(data==null){
            return;
        }
        switch (requestCode){
             case 35:
                                           String clmCashAdvanceBill  = data.getStringExtra("cashAdvanceBill");
                                           // Same JSON list format as the "cash_advance" extra; a
                                           // null or empty list clears the selection below, hiding
                                           // the list and setting the id to null.
                                           List<ClaimCashAdvanceBill> clms               = JsonUtils.fromJson(clmCashAdvanceBill, new TypeToken<List<ClaimCashAdvanceBill>>() {
                                           }.getType());
                                           // Clearing first means a new choice replaces the old
                                           // bill instead of adding a second row.
                                           billAdapter.clear();
                                           if (clms != null && clms.size() > 0) {
                                               ClaimCashAdvanceBill clm = clms.get(0);
                                                                                        cashAdvanceBillId = clm.getId(); billAdapter.add(clm);
                                                                                       } if (billAdapter.getCount() == 0) { billListView.setVisibility(View.GONE);
                                                                                                                            cashAdvanceBillId = null;
                                                                                                                           } else { billListView.setVisibility(View.VISIBLE); } break;
             case 27: remarkView.setText(getRemarkFromIntent(data)); break;
        } }

    /**
     * The base class delivers the loaded draft here, and showBillDetail fills the form from it.
     */
    @Override public void onSuccess(SaveAdvanceRepaymentBillDetail object) {
        showBillDetail(object);
    }

    /**
     * The save type's value is sent as the bill approval status.
     */
    @Override public void onSaveTypeChanged(BaseBillCreateActivity.SaveType saveType){
        super.onSaveTypeChanged(saveType);

        showProgress(this).show();

        // The payment type's encode value, not its display name, is what the request carries.
        StaticData.PaymentTypeBean clmPaidType  = getPaymentType(); int currencyType= getCurrency(); AdvanceRepaymentBill advanceRepayment  = new AdvanceRepaymentBill(); advanceRepayment.setCashAdvanceBillId(cashAdvanceBillId); advanceRepayment.setCurrencySettleType(currencyType); advanceRepayment.setPayType(clmPaidType.getEncode());
        advanceRepayment.setRemark(getText(remarkView)); advanceRepayment.setBillApprovalStatus(saveType.getValue());

        // An empty uuid means the bill has not been saved yet, so it is created; otherwise the
        // existing bill of getBillType() is updated. Both requests report through getSaveCallback.
        DaltazaSaasApi daltazaClient = DaltazaSaasApi.getInstance(this); if(TextUtils.isEmpty(getUuid())){ daltazaClient.saveAdvanceRepayment(advanceRepayment, getSaveCallback());
        } else{ daltazaClient.updateAdvanceRepaymentBusiness(getBillType(), getUuid(), advanceRepayment, getSaveCallback()); }
    }
    /**
     * On top of the base checks, all four must be present: payment method, currency label, remark
     * and a linked bill.
     */
    @Override public boolean isInputValid() { return super.isInputValid() && !TextUtils.isEmpty(getText(paymentMethodView)) && !TextUtils.isEmpty(getText(currencyView)) && !TextUtils.isEmpty(getText(remarkView)) && !TextUtils.isEmpty(cashAdvanceBillId); }
    @Override public void onValidationFailed() { super.onValidationFailed();
                                                     // Shows a toast only for the first missing item, in
                                                     // the same order as isInputValid; with both payment
                                                     // method and remark empty, only the payment method
                                                     // toast appears.
                                                     if (TextUtils.isEmpty(getText(paymentMethodView))) { showToast(R.string.toast_please_choose_payment_method);
                                                     } else
                                                    if (TextUtils.isEmpty(getText(currencyView))) { showToast(R.string.toast_please_choose_settlement_currency);
                                                    } else
                                                   if (TextUtils.isEmpty(getText(remarkView))) { showToast(R.string.toast_please_input_remark);
                                                   } else if (TextUtils.isEmpty(cashAdvanceBillId)) { showToast(R.string.toast_please_add_advance_bill); } }
    /**
     * Each row gets one delete item, with its width from a dimension resource and a white title at
     * size 16.
     */
    @Override public void create(SwipeMenu swipeMenu) { Resources resources = getResources(); SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        swipeMenu.addMenuItem(deleteItem); }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Removing the only row clears cashAdvanceBillId, so validation asks for a bill again.
        ClaimCashAdvanceBill cashAdvance = billAdapter.getItem(position);
        billAdapter.remove(cashAdvance);
        if(billAdapter.getCount() == 0){
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        }else{
            billListView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    public void showBillDetail(SaveAdvanceRepaymentBillDetail detail){
        // Lets the base class fill its shared fields before this class fills its own.
        super.onSuccess(detail);

        // The payment type is looked up from its code through a callback, so its label is filled
        // only when that lookup succeeds.
        super.findPaymentType(detail.getPayType(), new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                showPaymentType((StaticData.PaymentTypeBean) result);
            }

            public void showPaymentType(StaticData.PaymentTypeBean paymentType){
                paymentMethodView.setText(paymentType.getName());
            }

            @Override
            public void onFailure(int responseCode, String responseMsg) {

            }
        });

        // Sets both the stored currency, which is read when saving, and its label.
        int currencyType=detail.getCurrencySettleType();
        super.setCurrency(currencyType);
        SettlementCurrencyManager currencyManager=SettlementCurrencyManager.getInstance(activity);
        currencyView.setText(currencyManager.getCurrencyName(currencyType));

        remarkView.setText(detail.getRemark());

        // The server returns the linked bill as a SaveCashAdvanceBillDetail; it is turned into a
        // ClaimCashAdvanceBill row with the cash advance category's name and icon, so it matches a
        // bill picked in the chooser.
        SaveCashAdvanceBillDetail billDetail=detail.getCashAdvanceBill();
        billAdapter.clear();
        if(billDetail != null){
            cashAdvanceBillId=billDetail.getId();
            BillCateController cateController=BillCateController.getInstance(this);
            BillCate cate=cateController.getCate(BillCateController.BillCateType.CASH_ADVANCE.getValue());
            ClaimCashAdvanceBill cashAdvance=new ClaimCashAdvanceBill();
            cashAdvance.setUpdatedOn(billDetail.getUpdatedOn());
            cashAdvance.setTypeName(cate.getName());
            cashAdvance.setRemark(billDetail.getRemark());
            cashAdvance.setId(cashAdvanceBillId);
            cashAdvance.setIcon(cate.getIcon());
            billAdapter.add(cashAdvance);
        }
        // Same empty-list rule as setBills and request 35.
        if(billAdapter.getCount() == 0){
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        }else{
            billListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = BillCateController.BillCateType.CASH_ADVANCE.getValue();
        ClaimCashAdvanceBill cashAdvanceBill = (ClaimCashAdvanceBill) parent.getItemAtPosition(position);
        // Opens the linked bill's detail under the cash advance category type.
        openBillDetail(type, cashAdvanceBill.getId(), cashAdvanceBill.getUpdatedOn(), cashAdvanceBill.getCreatedBy());
    }

    /**
     * Keeps only the first bill of the list, replacing any bill linked before.
     */
    private void setBills(List<ClaimCashAdvanceBill> clms){
        billAdapter.clear();
        if (clms != null && clms.size() > 0) {
            ClaimCashAdvanceBill clm = clms.get(0);
                                     cashAdvanceBillId = clm.getId();
           billAdapter.add(clm);
          }
        if(billAdapter.getCount() == 0){
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        }else{
            billListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by every payment method pick; it fills the label with the chosen type's name.
     */
    private HttpRequest.ResponseCallback<StaticData.PaymentTypeBean> paymentTypeCallback=new HttpRequest.ResponseCallback() {
        @Override
        public void onSuccess(Object result) {
            showPaymentType((StaticData.PaymentTypeBean) result);
        }

        public void showPaymentType(StaticData.PaymentTypeBean paymentType){
            paymentMethodView.setText(paymentType.getName());
        }

        @Override
        public void onFailure(int responseCode, String responseMsg) {

        }
    };

    /**
     * Receives the chosen currency's display name as msg.obj and shows it in the label.
     */
    private Handler.Callback currencyCallback=new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            currencyView.setText((CharSequence) msg.obj);
            return false;
        }
    };
}
