/*
 * Displays a submitted travel expense claim. The bill arrives through showBill or onSuccess, and
 * both hand it to bindDetail. bindDetail fills the base header fields, the expandable expense
 * list, the per-currency settlement rows, the remark and the bill time. The claim-items and
 * settlement sections start hidden in initData and are shown only when their lists are non-empty.
 * initView must create the adapter before initData attaches it to the list. The bill id kept
 * during binding is passed on when an expense row is clicked.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedTravelExpensesClaimBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.List;

public class TravelExpensesClaimDetailActivity extends BaseBillDetailActivity<SubmitedTravelExpensesClaimBillDetail>
		implements ExpandableListView.OnChildClickListener {

	@FieldIndex(index = R.id.lv_travel_expense)
	private ExpandableListView travelExpenseList;
	@FieldIndex(index = R.id.ll_claim_settlement_amount)
	private LinearLayout settlementAmountLayout;
	@FieldIndex(index = R.id.tv_subject_remark)
	private TextView subjectRemark;
	@FieldIndex(index = R.id.claim_items)
	private View claimItems;
	@FieldIndex(index = R.id.claim_settlement_amount)
	private View claimSettlementAmount;

	/**
	 * Created once in initView and given a new list on each bindDetail call, so the list view
	 * keeps the same adapter instance.
	 */
	private ExpenseBookExpandableAdapter expenseAdapter;

	/**
	 * Holds the id of the most recently bound bill; it stays null until bindDetail runs, so a
	 * child click before that passes null to showBookDetail.
	 */
	private String billId;

	@Override
	public void showBill(SubmitedTravelExpensesClaimBillDetail bill) {
		// Routing through bindDetail still runs the base showBill exactly once, via its super
		// call.
		bindDetail(bill);
	}

	@Override
	public void onSuccess(Object billDetail) {
		// The result is cast without a check, so a result of any other type throws
		// ClassCastException.
		bindDetail((SubmitedTravelExpensesClaimBillDetail)billDetail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_expense_claim_detail);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		expenseAdapter = new ExpenseBookExpandableAdapter(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		setTitle(R.string.title_travel_cost_reimbursement);

		travelExpenseList.setFocusable(false);
		travelExpenseList.setAdapter(expenseAdapter);

		// Both sections stay hidden until bindDetail finds entries for them.
		claimItems.setVisibility(View.GONE);
		claimSettlementAmount.setVisibility(View.GONE);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		travelExpenseList.setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The adapter maps the group and child positions to a Book, whose id and type, together
		// with the stored bill id, choose the detail to open.
		Book book = expenseAdapter.getBook(groupPosition, childPosition);
		showBookDetail(book.getBookId(), book.getTempType(), billId);
		// Returning false reports the click as not consumed.
		return false;
	}

	public void bindDetail(SubmitedTravelExpensesClaimBillDetail detail) {
		// This calls the base showBill directly, because this class's own override would call back
		// into this method forever.
		super.showBill(detail);

		super.setApplicant(detail.getProposer());
		super.setApplicationDepartment(detail.getDepartment());
		// The approval type value is turned into a display name by the shared controller before it
		// is shown.
		super.setApprovalMethod(ApprovalTypeController.getInstance(this).getApprovalTypeName(detail.getApprovalType()));
		super.setAccountingDepartment(detail.getTallyDepartName());
		super.setProject(detail.getTallyProjectName());

		this.billId = detail.getId();

		List<BookData> bookDatas = detail.getBookDatas();
		// A null list and an empty list both hide the section, but the adapter still receives the
		// list, so rows from an earlier bind are replaced.
		if (bookDatas != null && bookDatas.size() > 0) {
			claimItems.setVisibility(View.VISIBLE);
		} else {
			claimItems.setVisibility(View.GONE);
		}
		expenseAdapter.setBookDatas(bookDatas);

		List<AdvancesAmountData> advancesAmountDatas = detail
				.getAdvancesAmountDatas();
		if (advancesAmountDatas != null && advancesAmountDatas.size() > 0) {
			claimSettlementAmount.setVisibility(View.VISIBLE);
		} else {
			claimSettlementAmount.setVisibility(View.GONE);
		}
		// This runs even when the section is hidden, so rows from an earlier bind are cleared.
		fillSettlementAmounts(settlementAmountLayout, advancesAmountDatas);

		subjectRemark.setText(detail.getRemark());

		updateBillTime(detail.getCreatedBy(), detail.getCreatedOn());
	}

	private void fillSettlementAmounts(LinearLayout linearLayout,
			List<AdvancesAmountData> advancesAmountDatas) {
		// Clearing first keeps a rebind from adding duplicate rows; a null list leaves the layout
		// empty.
		linearLayout.removeAllViews();
		if (advancesAmountDatas == null) {
			return;
		}

		int len = advancesAmountDatas.size();
		for (int i = 0; i < len; i++) {
			// Inflates one row per entry, in list order, and appends each row to the layout.
			View itemView = View.inflate(this,
					R.layout.item_claim_settlement_amount, null);
			linearLayout.addView(itemView);

			AdvancesAmountData advancesAmountData = advancesAmountDatas.get(i);
			final ImageView arrowView = (ImageView) itemView
					.findViewById(R.id.iv_arrow);
			TextView currencyAmountView = (TextView) itemView
					.findViewById(R.id.tv_curreny_amount);
			View currencyView = itemView.findViewById(R.id.ll_currency);
			final View advanceItemView = itemView
					.findViewById(R.id.ll_advance_item);
			TextView budgetView = (TextView) itemView
					.findViewById(R.id.tv_application_budget);
			TextView actualClaimView = (TextView) itemView
					.findViewById(R.id.tv_actual_claim_amount);
			TextView advanceAmountView = (TextView) itemView
					.findViewById(R.id.tv_advance_amount);
			TextView payAmountView = (TextView) itemView
					.findViewById(R.id.tv_payment_amount);

			// For example, a code of USD gives "USD " followed by moneyFormat's text for the
			// entry's amount.
			currencyAmountView.setText(String.format("%s %s",
					advancesAmountData.getCode(),
					CommonConstants.moneyFormat.format(advancesAmountData
							.getAmount())));

			// The budget, actual, advance and payment figures all come from the entry's nested
			// Amount, each formatted the same way.
			Amount amounts = advancesAmountData.getAmounts();
			budgetView.setText(CommonConstants.moneyFormat.format(amounts
					.getBudgetAmount()));
			actualClaimView.setText(CommonConstants.moneyFormat.format(amounts
					.getRealityAmount()));
			advanceAmountView.setText(CommonConstants.moneyFormat.format(amounts
					.getAdvanceAmount()));
			payAmountView.setText(CommonConstants.moneyFormat.format(amounts
					.getPayAmount()));

			// Toggles the advance details and turns the arrow accordingly
			currencyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Visibility is read before the toggle, so the arrow rotates toward the open
					// state when the section was GONE; any state other than VISIBLE, including
					// INVISIBLE, switches to VISIBLE.
					int visibility = advanceItemView.getVisibility();
					NetworkUtils.rotateArrow(activity, arrowView, visibility == View.GONE);
					if (visibility == View.VISIBLE) {
						advanceItemView.setVisibility(View.GONE);
					} else {
						advanceItemView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

}
