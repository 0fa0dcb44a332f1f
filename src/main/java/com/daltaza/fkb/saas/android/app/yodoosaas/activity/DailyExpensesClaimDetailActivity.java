/*
 * Shows a submitted daily expense claim read-only. Both showBill and onSuccess go through
 * showDetail. showDetail fills the header through the base class, feeds expense books into an
 * expandable list and builds one collapsible row per settlement currency. Tapping a book opens its
 * detail together with billId, which only holds the claim id after showDetail has run.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ExpenseBookExpandableAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvancesAmountData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Amount;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseSubmitedBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Book;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BookData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedDailyExpensesClaimBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.List;

/**
 * 日常报销单据详情
 */
public class DailyExpensesClaimDetailActivity extends BaseBillDetailActivity<SubmitedDailyExpensesClaimBillDetail> implements ExpandableListView.OnChildClickListener {
    @FieldIndex(index = R.id.lv_travel_expense)
    private ExpandableListView bookListView;
    @FieldIndex(index = R.id.ll_claim_settlement_amount)
    private LinearLayout advancesLayout;
    @FieldIndex(index = R.id.tv_subject_remark)
    private TextView remarkView;
    @FieldIndex(index = R.id.claim_items)
    private View bookLayout;
    @FieldIndex(index = R.id.claim_settlement_amount)
    private View settlementView;
    private ExpenseBookExpandableAdapter bookAdapter;
    /**
     * Claim id captured in showDetail and passed along when a book is opened.
     */
    private String billId;

    @Override
    public void showBill(final SubmitedDailyExpensesClaimBillDetail bill) {
        showDetail(bill);
    }

    @Override
    public void onSuccess(Object object) {
        // The cast assumes the loaded object is this screen's detail type.
        showDetail((SubmitedDailyExpensesClaimBillDetail) object);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_daily_expense_claim_detail);
    }

    @Override
    public void initView(final Bundle bundle) {
        super.initView(bundle);
        bookAdapter = new ExpenseBookExpandableAdapter(this);
    }

    @Override
    public void initData(final Bundle bundle) {
        super.initData(bundle);
        setTitle(R.string.title_common_cost_reimbursement);
        bookListView.setFocusable(false);
        bookListView.setAdapter(bookAdapter);
        // Both sections start hidden and are shown by showDetail only when it has data for them.
        bookLayout.setVisibility(View.GONE);
        settlementView.setVisibility(View.GONE);
    }

    @Override
    public void initListener(final Bundle bundle) {
        super.initListener(bundle);
        bookListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
        // The adapter maps group and child positions to a book; returning false leaves the click
        // unconsumed.
        Book book = bookAdapter.getBook(groupPosition, childPosition);
        openBookDetail(book.getBookId(), book.getTempType(), billId);
        return false;
    }

    public void showDetail(SubmitedDailyExpensesClaimBillDetail detail) {
        // The base bill display runs first, then the fields specific to this claim type.
        super.showBill(detail);
        super.setApplicant(detail.getProposer());
        super.setApplicationDepartment(detail.getDepartment());
        super.setApprovalMethod(ApprovalTypeController.getInstance(this).getApprovalTypeName(detail.getApprovalType()));
        super.setAccountingDepartment(detail.getTallyDepartName());
        super.setProject(detail.getTallyProjectName());
        billId = detail.getId();

        List<BookData> bookDatas = detail.getBookDatas();
        // The section is shown only when at least one book exists, but the adapter still receives
        // the list even when it is null or empty.
        if (bookDatas != null && bookDatas.size() > 0) {
            bookLayout.setVisibility(View.VISIBLE);
        } else {
            bookLayout.setVisibility(View.GONE);
        }
        bookAdapter.setBookDatas(bookDatas);

        List<AdvancesAmountData> advancesAmountDatas = detail.getAdvancesAmountDatas();
        if (advancesAmountDatas != null && advancesAmountDatas.size() > 0) {
            settlementView.setVisibility(View.VISIBLE);
        } else {
            settlementView.setVisibility(View.GONE);
        }
        // Always called, so rows from an earlier showDetail are removed even when the new list is
        // null.
        showAdvanceAmounts(advancesLayout, advancesAmountDatas);

        remarkView.setText(detail.getRemark());
        updateBillTime(detail.getCreatedBy(), detail.getUpdatedOn());
        updateBillTime(detail.getCreatedBy(), detail.getCreatedOn());
    }

    /**
     * Clears the layout, then inflates one row per advance. Each row's header shows the currency
     * code and total, and its body shows budget, actual, advance and payment amounts. Tapping the
     * header toggles the body.
     */
    private void showAdvanceAmounts(final LinearLayout layout, final List<AdvancesAmountData> advances) {
        layout.removeAllViews();
        if (advances == null) {
            return;
        }
        int size = advances.size();
        for (int i = 0; i < size; i++) {
            final View item = View.inflate(this, R.layout.item_claim_settlement_amount, null);
            layout.addView(item);
            final AdvancesAmountData advance = advances.get(i);
            final ImageView arrowView = (ImageView) item.findViewById(R.id.iv_arrow);
            TextView currencyAmountView = (TextView) item.findViewById(R.id.tv_curreny_amount);
            final View currencyLayout = item.findViewById(R.id.ll_currency);
            final View advanceItemLayout = item.findViewById(R.id.ll_advance_item);
            TextView budgetView = (TextView) item.findViewById(R.id.tv_application_budget);
            TextView actualView = (TextView) item.findViewById(R.id.tv_actual_claim_amount);
            TextView advanceView = (TextView) item.findViewById(R.id.tv_advance_amount);
            TextView payView = (TextView) item.findViewById(R.id.tv_payment_amount);

            // Formatted as currency code, a space, then the amount run through moneyFormat.
            currencyAmountView.setText(String.format("%s %s", advance.getCode(), CommonConstants.moneyFormat.format(advance.getAmount())));

            Amount amounts = advance.getAmounts();
            budgetView.setText(CommonConstants.moneyFormat.format(amounts.getBudgetAmount()));
            actualView.setText(CommonConstants.moneyFormat.format(amounts.getRealityAmount()));
            advanceView.setText(CommonConstants.moneyFormat.format(amounts.getAdvanceAmount()));
            payView.setText(CommonConstants.moneyFormat.format(amounts.getPayAmount()));

            currencyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Visibility is read before toggling. Anything not VISIBLE, including
                    // INVISIBLE, is turned VISIBLE, and the arrow is rotated for expanding only
                    // when the body was GONE.
                    int visibility = advanceItemLayout.getVisibility();
                    NetworkUtils.rotateArrow(context, arrowView, visibility == View.GONE);
                    if (visibility == View.VISIBLE) {
                        advanceItemLayout.setVisibility(View.GONE);
                    } else {
                        advanceItemLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
