/*
 * Form for creating or editing a daily expense application bill, built on the shared bill-create
 * base class. The init hooks must run in order, because initData creates the adapter and dialogs
 * that initViews and initListeners then attach. Users add budgets through TravelBudgetDialog and
 * delete them with a swipe menu, and the list hides whenever it is empty. The planned date comes
 * from a date dialog, and participants come from an input screen that returns under request code
 * 32. Checks run through isInputValid and onValidationFailed in the same order, and
 * onSaveTypeChanged builds and sends the bill. When an existing bill loads, onSuccess passes it to
 * fillForm to fill every field.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelBudgetAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Budget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostBudget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpensesApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveDailyExpensesApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.TravelBudgetDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyExpensesApplicationBillCreateActivity extends BaseApplicationBillCreateActivity<SaveDailyExpensesApplicationBillDetail> implements View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener,
		SwipeMenuCreator, DateTimeDialog.OnDateSetListener, TravelBudgetDialog.BudgetSaveListener, ToggleButton.OnToggleChanged {
	@FieldIndex(index = R.id.tv_planned_date)
	private TextView plannedDateText;
	@FieldIndex(index = R.id.tv_participants)
	private TextView participantsText;
	@FieldIndex(index = R.id.lv_advance_info)
	private SwipeMenuListView advanceListView;
	@FieldIndex(index = R.id.tb_cash_advance)
	private ToggleButton cashAdvanceToggle;
	@FieldIndex(index = R.id.tv_payment_method)
	private TextView paymentMethodText;
	@FieldIndex(index = R.id.ll_cash_advance)
	private View cashAdvanceLayout;
	@FieldIndex(index = R.id.btn_save)
	private Button saveButton;
	/**
	 * Set only by onDateSet and fillForm, always together with plannedDateText, whose text is what
	 * isInputValid checks.
	 */
	private Date plannedDate;
	private TravelBudgetAdapter budgetAdapter;
	private TravelBudgetDialog budgetDialog;
	/**
	 * Kept in step with budgetAdapter. onSaveTypeChanged sends this list and isInputValid counts it,
	 * so every add or remove must touch both.
	 */
	private List<Budget> budgets = new ArrayList<Budget>();
	private DateTimeDialog dateDialog;

	@Override
	public void onSuccess(SaveDailyExpensesApplicationBillDetail message) {
		// The detail goes to fillForm, which hands it to the base onSuccess before filling the
		// fields specific to this screen.
		fillForm(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_expense_application_bill);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// The adapter and both dialogs are created here because initViews and initListeners, which
		// run later, use them.
		budgetAdapter = new TravelBudgetAdapter(this);
		budgetDialog = new TravelBudgetDialog(this);
		dateDialog = new DateTimeDialog(this);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitle(R.string.title_daily_expense_application);
		setBackButtonText(R.string.back);
		advanceListView.setAdapter(budgetAdapter);
		// Starts hidden; onBudgetSave, onMenuItemClick and fillForm show it again once a budget
		// exists.
		advanceListView.setVisibility(View.GONE);
		dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
		// A new form loads approvers with no ids; fillForm calls this again with the bill's
		// applicant ids and true.
		loadApprovers(null, false);
	}

	@Override
	public void initListeners(Bundle savedInstanceState) {
		super.initListeners(savedInstanceState);
		cashAdvanceToggle.setOnToggleChanged(this);
		advanceListView.setMenuCreator(this);
		advanceListView.setOnMenuItemClickListener(this);
		budgetDialog.setListener(this);
		dateDialog.setOnDateSetListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored, so the participants text keeps
		// its previous value.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		// 32 is the request code that onClick passes when it opens the participants input screen.
		case 32:
			participantsText.setText(getResultText(data));
			break;
		}
	}

	@Override
	public void onSaveTypeChanged(SaveType type) {
		super.onSaveTypeChanged(type);
		if (type == SaveType.SAVE_SUBMIT) {
			// Only checked for SAVE_SUBMIT, and only after super.onSaveTypeChanged has already run.
			if (DaltazaApplication.getInstance().getApprovalMode() == 1 && (getApproverList() == null || getApproverList().size() == 0)) {
				// Submitting with approval mode 1 and no approvers stops here, before the loading
				// dialog is shown or the save button is disabled.
				showToast(R.string.toast_check_approval_person);
				return;
			}
		}
		// The single toggle state sets both setIfAdvance and setIfAll, so the two flags always
		// match.
		boolean isCashAdvance = cashAdvanceToggle.isToggleOn();
		getLoadingDialog(DailyExpensesApplicationBillCreateActivity.this).show();
		// buildBill from the base class supplies the shared fields; the cast assumes it returns a
		// DailyExpensesApplicationBill for this screen.
		DailyExpensesApplicationBill kBill = (DailyExpensesApplicationBill) buildBill();
		kBill.setJoinPersonnel(textOf(participantsText));
		kBill.setPlanDate(plannedDate.getTime());
		kBill.setCostBudgets(budgets);
		kBill.setIfAdvance(isCashAdvance);
		kBill.setIfAll(isCashAdvance);
		// Disabled to stop repeated submissions; dismissLoading enables it again when the save
		// callback ends the loading state.
		saveButton.setEnabled(false);
		DaltazaSaasApi api = DaltazaSaasApi.getInstance(this);
		String uuid = getUuid();
		// An empty uuid means a new bill, which is saved without an approval status. An existing
		// uuid sends an update that carries the status value of the chosen save type.
		if (TextUtils.isEmpty(uuid)) {
			api.saveDailyExpensesApplication(kBill, getSaveCallback());
		} else {
			kBill.setBillApprovalStatus(type.getValue());
			api.updateDailyExpensesApplicationBusiness(getBillType(), uuid, kBill, getSaveCallback());
		}
	}

	@Override
	protected void dismissLoading() {
		// Overridden so that every path that closes the loading state also enables the save button
		// again.
		super.dismissLoading();
		saveButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_expense_participants:
			String participantsString = textOf(participantsText);
			// The current participants text prefills the input screen; the result comes back
			// through onActivityResult under code 32.
			startInputActivity(R.string.lable_expense_participants, R.string.hint_please_input_expense_participants, participantsString, null, 32);
			break;
		case R.id.ll_planned_date:
			// The dialog opens on the date already chosen, or on the bill's date after fillForm.
			dateDialog.setDate(plannedDate);
			dateDialog.show();
			break;
		case R.id.btn_application_budget:
			budgetDialog.show();
			break;
		}
	}

	@Override
	public boolean isInputValid() {
		// Checks run in this order: base fields, planned date, participants, at least one budget,
		// then the cash payment details only while the advance toggle is on. For example, with the
		// toggle off, an invalid payment does not block saving.
		return super.isInputValid() && !TextUtils.isEmpty(textOf(plannedDateText)) && !TextUtils.isEmpty(textOf(participantsText)) && budgets.size() > 0 && (!cashAdvanceToggle.isToggleOn() || isCashPaymentValid());
	}

	@Override
	public void onValidationFailed() {
		// Follows the same order as isInputValid, so the toast names the first check that failed.
		// Base failures are handled by the base class alone.
		if (!super.isInputValid()) {
			super.onValidationFailed();
			return;
		}
		if (TextUtils.isEmpty(textOf(plannedDateText))) {
			showToast(R.string.toast_please_choose_plan_date);
		} else if (TextUtils.isEmpty(textOf(participantsText))) {
			showToast(R.string.toast_please_set_expenses_participants);
		} else if (budgets.size() == 0) {
			showToast(R.string.toast_please_add_application_budget);
		} else if (cashAdvanceToggle.isToggleOn() && !isCashPaymentValid()) {
			showCashPaymentError();
		}
	}

	@Override
	public void onToggle(View toggleButton, boolean isOpen) {
		View view = null;
		// Only tb_cash_advance maps to a layout; the payment text below changes for any toggle
		// that calls this.
		switch (toggleButton.getId()) {
		case R.id.tb_cash_advance:
			view = cashAdvanceLayout;
			break;
		}
		if (view != null) {
			view.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		}
		if (isOpen) {
			// Turning on fills in the default payment type; turning off clears the text, so a
			// stale method is not shown after the toggle flips back.
			showDefaultPaymentType(paymentMethodText);
		} else {
			paymentMethodText.setText(null);
		}
	}

	@Override
	public void create(SwipeMenu menu) {
		// Each row gets one delete item, so onMenuItemClick can ignore the index and treat every
		// click as a delete.
		Resources res = getResources();
		SwipeMenuItem kDeleteItem = new SwipeMenuItem(context);
		kDeleteItem.setBackground(MessageFragment.deleteBackground);
		kDeleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
		kDeleteItem.setTitleColor(Color.WHITE);
		kDeleteItem.setTitle(R.string.btn_delete);
		kDeleteItem.setTitleSize(16);
		menu.addMenuItem(kDeleteItem);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The budget is removed from both the adapter and budgets so they stay in step, and the
		// list hides once the last row is gone.
		Budget item = budgetAdapter.getItem(position);
		budgetAdapter.remove(item);
		budgets.remove(item);
		if (budgetAdapter.getCount() == 0) {
			advanceListView.setVisibility(View.GONE);
		} else {
			advanceListView.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public void onDateSet(DatePicker view, Date date, Date endDate, String dateText, String timeText) {
		// Only the start date is kept; endDate, dateText and timeText are ignored, and the text is
		// reformatted with CommonConstants.dateFormat.
		plannedDate = date;
		plannedDateText.setText(CommonConstants.dateFormat.format(date));
	}

	@Override
	public void onBudgetSave(Budget budget) {
		// It is added to both collections so the list and the saved bill see the same budgets.
		budgetAdapter.add(budget);
		budgets.add(budget);
		if (budgetAdapter.getCount() == 0) {
			advanceListView.setVisibility(View.GONE);
		} else {
			advanceListView.setVisibility(View.VISIBLE);
		}

	}

	public void fillForm(SaveDailyExpensesApplicationBillDetail data) {
		super.onSuccess(data);
		int methodId = data.getApprovalType();
		setApprovalMethodId(methodId);
		// The id is stored for saving and the display name comes from ApprovalTypeController.
		setApprovalMethod(ApprovalTypeController.getInstance(context).getApprovalTypeName(methodId));

		String departmentName = data.getTallyDepartName();
		setPostDepartment(data.getTallyDepartId(), departmentName);
		// The one department name is used for both the post department and the accounting
		// department fields.
		setAccountingDept(departmentName);

		String projectName = data.getTallyProjectName();
		setProject(data.getTallyProjectId(), projectName);
		setProject(projectName);
		// Cleared first, so the method stays empty for bills without an advance, and for advance
		// bills until the payment type lookup returns.
		setPaymentMethod(null);
		setRemark(data.getRemark());

		// The plan date arrives as epoch milliseconds and is kept as a Date for saving and for the
		// date dialog.
		plannedDate = new Date(data.getPlanDate());
		plannedDateText.setText(CommonConstants.dateFormat.format(plannedDate));
		participantsText.setText(data.getJoinPersonnel());
		List<CostBudget> listCostBudgets = data.getCostBudgets();
		// Both collections are cleared before refilling so a second load does not duplicate
		// budgets; a null list leaves the form with none.
		budgetAdapter.clear();
		budgets.clear();
		if (listCostBudgets != null) {
			budgetAdapter.addAll(listCostBudgets);
			budgets.addAll(listCostBudgets);
		}
		if (budgetAdapter.getCount() == 0) {
			advanceListView.setVisibility(View.GONE);
		} else {
			advanceListView.setVisibility(View.VISIBLE);
		}

		// For bills without an advance, onToggle() is called directly so the layout and payment text
		// follow the toggle. Approvers are loaded, then returning skips currency and bank details
		// below.
		if (!data.isIfAdvance()) {
			cashAdvanceToggle.setToggle(false);
			onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
			loadApprovers(data.getApplyUserIds(), true);
			return;
		}

		// This lookup is asynchronous, and on failure the payment method simply stays empty.
		DailyExpensesApplicationBillCreateActivity.super.findPaymentType(data.getPayType(), new HttpRequest.HttpCallback<StaticData.PaymentTypeBean>() {

			@Override
			public void onSuccess(StaticData.PaymentTypeBean message) {
				handlePaymentType(message);
			}

			@Override
			public void onFailure(int errorno, String strMsg) {
			}

			public void handlePaymentType(StaticData.PaymentTypeBean res) {
				setPaymentMethod(res.getName());
			}
		});

		int currency = data.getCurrencySettleType();
		setCurrency(currency);
		// The numeric currency is stored for saving, and its name comes from
		// SettlementCurrencyManager.
		setCurrency(SettlementCurrencyManager.getInstance(context).getCurrencyName(currency));
		setBeneficiary(data.getReceiver());
		setCardNo(data.getBankNo());
		setBankAccount(data.getBankName());
		// Set to on here so the onToggle call below shows the advance layout for this bill.
		cashAdvanceToggle.setToggle(true);
		// onToggle() is called directly so the layout and payment text match the toggle state just set.
		onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());

		// set approval person
		loadApprovers(data.getApplyUserIds(), true);
	}
}
