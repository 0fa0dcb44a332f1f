/*
 * Read-only detail screen for a submitted daily expense application. The base class supplies the
 * bill through showBill or onSuccess, and both pass it to showDetail. showDetail first runs the
 * base showBill, then fills the header fields, the planned date, the participants and two lists,
 * hiding each list's container when it has no rows. When the bill's expense status is YES, it
 * shows a go-to-expense button and keeps a summary of the bill. onGotoNext turns that summary into
 * JSON and opens the claim-create screen with it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AdvanceAmountAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BudgetExpandableAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseSubmitedBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvance;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedDailyExpensesApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.Date;
import java.util.List;

public class DailyExpensesApplicationDetailActivity extends BaseBillDetailActivity<SubmitedDailyExpensesApplicationBillDetail> {
    @FieldIndex(index = R.id.tv_planned_date)
    private TextView plannedDateText;
    @FieldIndex(index = R.id.tv_expense_participants)
    private TextView participantsText;
    @FieldIndex(index = R.id.lv_budget)
    private ExpandableListView budgetListView;
    @FieldIndex(index = R.id.lv_advance_amount)
    private ListView advanceListView;
    @FieldIndex(index = R.id.tv_subject_remark)
    private TextView remarkText;

    @FieldIndex(index = R.id.tv_budget)
    private TextView budgetText;
    @FieldIndex(index = R.id.travel_budget)
    private View budgetContainer;
    @FieldIndex(index = R.id.advance_amount)
    private View advanceContainer;

    /**
     * Both adapters are created in initData, before initViews binds them to their lists.
     */
    private BudgetExpandableAdapter budgetAdapter;
    private AdvanceAmountAdapter advanceAdapter;
    @FieldIndex(index = R.id.view_line)
    private View dividerLine;
    @FieldIndex(index = R.id.btn_goto_next)
    private Button gotoNextButton;

    /**
     * Holds the summary built by prepareRelationBill; it is passed on as JSON when the user moves
     * on to create a claim.
     */
    private RelationTravelApplicationBill relationBill;

    @Override
    public void showBill(SubmitedDailyExpensesApplicationBillDetail billDetail) {
        // showDetail calls super.showBill rather than showBill, so the base handling runs once and
        // does not loop back here.
        showDetail(billDetail);
    }

    @Override
    public void onSuccess(Object billDetail) {
        // The result arrives as Object and is cast, so the value delivered here must be a
        // SubmitedDailyExpensesApplicationBillDetail.
        showDetail((SubmitedDailyExpensesApplicationBillDetail) billDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses_application_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        budgetAdapter = new BudgetExpandableAdapter(this);
        advanceAdapter = new AdvanceAmountAdapter(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.title_daily_expense_application);
        budgetText.setText(R.string.lable_application_budget);
        budgetListView.setFocusable(false);
        advanceListView.setFocusable(false);
        budgetListView.setAdapter(budgetAdapter);
        advanceListView.setAdapter(advanceAdapter);
        // Both sections start hidden, and showDetail shows them only when they have rows.
        budgetContainer.setVisibility(View.GONE);
        advanceContainer.setVisibility(View.GONE);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        super.initListeners(savedInstanceState);
    }

    public void showDetail(SubmitedDailyExpensesApplicationBillDetail data) {
        super.showBill(data);
        setApplicant(data.getProposer());
        setApplicationDepartment(data.getDepartment());
        setApprovalMethod(ApprovalTypeController.getInstance(this).getApprovalTypeName(data.getApprovalType()));
        setAccountingDepartment(data.getTallyDepartName());
        setProject(data.getTallyProjectName());

        // The section is shown only when the formatted budgets produce at least one group.
        budgetAdapter.setBudgets(data.getFormatCostBudgets());
        if (budgetAdapter.getGroupCount() == 0) {
            budgetContainer.setVisibility(View.GONE);
        } else {
            budgetContainer.setVisibility(View.VISIBLE);
        }

        // The list is cleared first so repeated showDetail calls do not stack advances; a null
        // list leaves the section empty and hidden.
        advanceAdapter.clear();
        List<CashAdvance> advances = data.getAdvances();
        if (advances != null) {
            advanceAdapter.addAll(advances);
        }
        if (advanceAdapter.getCount() == 0) {
            advanceContainer.setVisibility(View.GONE);
        } else {
            advanceContainer.setVisibility(View.VISIBLE);
        }

        // The plan date is stored as epoch milliseconds and formatted with the shared
        // CommonConstants.dateFormat.
        plannedDateText.setText(CommonConstants.dateFormat.format(new Date(data.getPlanDate())));
        participantsText.setText(data.getJoinPersonnel());
        remarkText.setText(data.getRemark());
        updateBillTime(data.getCreatedBy(), data.getUpdatedOn());
        updateBillTime(data.getCreatedBy(), data.getCreatedOn());

        // relationBill is built only on this path, so getRelationBill returns null unless the
        // bill shown last has expense status YES.
        if (data.getBillExpenseStatus() == BillStatusManager.YesNo.YES.getCode()) {
            dividerLine.setVisibility(View.VISIBLE);
            gotoNextButton.setVisibility(View.VISIBLE);
            gotoNextButton.setText(getString(R.string.label_goto_expense));
            grayLookStatusButton();
            prepareRelationBill(data);
        } else {
            relationBill = null;
            dividerLine.setVisibility(View.GONE);
            gotoNextButton.setVisibility(View.GONE);
        }
    }

    /**
     * The bundle carries the relation bill as a JSON string under the key billapplication for
     * DailyExpensesClaimBillCreateActivity.
     */
    public void onGotoNext(View view) {
        logDebug("go to next==" + view.getId());
        Bundle bundle = new Bundle();
        bundle.putString("billapplication", JsonUtils.toJson(getRelationBill()));
        openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
    }

    public RelationTravelApplicationBill getRelationBill() {
        return relationBill;
    }

    public void prepareRelationBill(SubmitedDailyExpensesApplicationBillDetail data) {
        // A new object is built on each call, copying the id, remark, update time, approval status
        // and creator from the shown bill. Its type is fixed to the daily expenses application
        // category.
        relationBill = new RelationTravelApplicationBill();
        relationBill.setUuid(data.getId());
        relationBill.setRemark(data.getRemark());
        relationBill.setUpdateOn(data.getUpdatedOn());
        relationBill.setBillApprovalStatus(data.getBillApprovalStatus());
        relationBill.setType(BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION.getValue());
        relationBill.setCreateBy(data.getCreatedBy());
    }
}
