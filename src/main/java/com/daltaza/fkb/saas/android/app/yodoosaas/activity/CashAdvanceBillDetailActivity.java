/*
 * Shows a submitted cash-advance bill and, if the bill can still be written off, lets the user
 * start a repayment bill from it. The loaded detail arrives through showBill or onSuccess. Both
 * hand it to showBillDetail, which fills the shared header fields, the advance-amount list, the
 * payment block and the go-next button. The detail field links display and navigation: it is set
 * only when the bill's expense status is YES, and onGotoNext reads it to build the single-item
 * JSON list passed to the repayment screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AdvanceAmountAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseSubmitedBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ClaimCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedCashAdvanceBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class CashAdvanceBillDetailActivity extends BaseBillDetailActivity<SubmitedCashAdvanceBillDetail> {
    @FieldIndex(index = R.id.lv_advance_amount)
    private ListView advanceAmountList;
    @FieldIndex(index = R.id.tv_subject_remark)
    private TextView subjectRemark;
    @FieldIndex(index = R.id.tv_extended_state)
    private TextView extendedState;
    @FieldIndex(index = R.id.tv_payment_date)
    private TextView paymentDate;
    @FieldIndex(index = R.id.tv_write_off_date)
    private TextView writeOffDate;
    @FieldIndex(index = R.id.tv_actual_advance_days)
    private TextView actualAdvanceDays;
    @FieldIndex(index = R.id.advance_amount)
    private View advanceAmountView;
    @FieldIndex(index = R.id.cash_advance_info)
    private View cashAdvanceInfo;
    @FieldIndex(index = R.id.view_line)
    private View viewLine;
    @FieldIndex(index = R.id.btn_goto_next)
    private Button gotoNextButton;

    private AdvanceAmountAdapter adapter;
    /**
     * Non-null only while the shown bill's expense status equals the YES code. It is set and
     * cleared together with the go-next button's visibility, because buildClaimBills dereferences
     * it.
     */
    private SubmitedCashAdvanceBillDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_advance_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Created here so that initData can attach it to the list and showBillDetail can refill it
        // on every load.
        adapter = new AdvanceAmountAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.title_cash_advance);
        advanceAmountList.setFocusable(false);
        advanceAmountList.setAdapter(adapter);
        // Hidden until showBillDetail knows whether the bill has any advance lines.
        advanceAmountView.setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }

    @Override
    public void showBill(SubmitedCashAdvanceBillDetail object) {
        // Sends the base-class display path through the same routine as the onSuccess callback, so
        // both render identically.
        showBillDetail(object);
    }

    public void showBillDetail(SubmitedCashAdvanceBillDetail bill) {
        // The base class fills the common bill fields first. The lines below then set the header
        // values specific to this bill type.
        super.showBill(bill);
        super.setApplicant(bill.getProposer());
        super.setApplicationDepartment(bill.getDepartment());
        // The bill stores only an approval type code, which the controller maps to its display
        // name.
        super.setApprovalMethod(ApprovalTypeController.getInstance(this).getName(bill.getApprovalType()));
        super.setAccountingDepartment(bill.getTallyDepartName());
        super.setProject(bill.getTallyProjectName());

        // Clearing before addAll makes a reload replace the previous lines instead of appending.
        // An empty result hides the whole section.
        adapter.clear();
        adapter.addAll(bill.getCashAdvances());
        if (adapter.getCount() == 0) {
            advanceAmountView.setVisibility(View.GONE);
        } else {
            advanceAmountView.setVisibility(View.VISIBLE);
        }

        extendedState.setVisibility(View.VISIBLE);
        BillStatusManager.BillStatus billStatus = BillStatusManager.create(this).getStatus(bill.getBillApprovalStatus());
        // The overdue flag, payment time, write-off time and actual days are shown only in status
        // Financial_paymented_1. Every other status hides the block and blanks all four fields, so
        // reloading after a status change leaves no stale values.
        if (billStatus == BillStatusManager.BillStatus.Financial_paymented_1) {
            cashAdvanceInfo.setVisibility(View.VISIBLE);
            extendedState.setText(bill.getSurpass());//是否逾期

            long timestamp = bill.getPayTime();
            // A timestamp of 0 counts as unset and gives empty text, not a formatted epoch-0 time.
            // The write-off date below follows the same rule.
            String paytime = timestamp == 0 ? null : CommonConstants.minuteFormat.format(timestamp);
            paymentDate.setText(paytime);//支付时间

            timestamp = bill.getExpenseTime();//冲销日期
            String expensetime = timestamp == 0 ? null : CommonConstants.minuteFormat.format(timestamp);
            writeOffDate.setText(expensetime);

            // The day count is inserted into the lable_day_ format string.
            actualAdvanceDays.setText(getString(R.string.lable_day_, bill.getDays()));//实际借款天数

        } else {
            cashAdvanceInfo.setVisibility(View.GONE);

            extendedState.setText(null);//是否逾期 is_surpass
            paymentDate.setText(null);//支付时间 payTime
            writeOffDate.setText(null);//冲销日期 expenseTime
            actualAdvanceDays.setText(null);//实际借款天数 days
        }

        subjectRemark.setText(bill.getRemark());

        updateBillTime(bill.getCreatedBy(), bill.getCreatedOn());

        //可冲销
        if (bill.getBillExpenseStatus() == BillStatusManager.YesNo.YES.getCode()) {
            // Reached only when the expense status equals the YES code. Keeping the bill here is
            // what lets onGotoNext build the claim; grayLookStatusButton is called in this branch
            // only.
            this.detail = bill;
            viewLine.setVisibility(View.VISIBLE);
            gotoNextButton.setVisibility(View.VISIBLE);

            grayLookStatusButton();

        } else {
            // Cleared so that a reload with a non-writable status does not leave an old bill for
            // onGotoNext, and the button that triggers it is hidden.
            this.detail = null;
            viewLine.setVisibility(View.GONE);
            gotoNextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(Object object) {
        // The callback result is cast straight to the detail type, so any other result type throws
        // ClassCastException.
        showBillDetail((SubmitedCashAdvanceBillDetail) object);
    }

    public void onGotoNext(View view) {
        logDebug("go to next==" + view.getId());
        Bundle bundle = new Bundle();
        // The "cash_advance" entry holds the JSON of a one-element claim list. detail must be
        // non-null here, which holds whenever the go-next button has been made visible.
        bundle.putString("cash_advance", JsonUtils.toJson(buildClaimBills(detail)));
        openActivity(AdvanceRepaymentBillCreateActivity.class, bundle);
    }

    private List<ClaimCashAdvanceBill> buildClaimBills(SubmitedCashAdvanceBillDetail detail) {
        List<ClaimCashAdvanceBill> orders = new ArrayList<>();
        int approvalType = detail.getApprovalType();
        BillCateController controller = BillCateController.getInstance(this);
        // The category is looked up by the bill's approval type, and its name and icon are copied
        // onto the claim.
        BillCate billCate = controller.getBillCate(approvalType);
        ClaimCashAdvanceBill bill = new ClaimCashAdvanceBill();
        bill.setId(detail.getId());
        bill.setUpdatedOn(detail.getUpdatedOn());
        bill.setRemark(detail.getRemark());
        bill.setTypeName(billCate.getName());
        bill.setIcon(billCate.getIcon());
        orders.add(bill);
        return orders;
    }
}
