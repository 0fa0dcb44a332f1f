/*
 * Shows a submitted travel application with its dates, cities, trip length, budgets, advances and
 * bookings, and hands the common header fields to the base class. A detail reaching showBill or
 * onSuccess is cast and passed to showBillDetail. Each lifecycle override calls its super method
 * first and then sets up this screen's own views. Tapping a booking child opens its booking screen
 * through TravelUtils. When the bill may be claimed, the go-to-expense button opens the claim form
 * carrying the summary kept by saveRelationBill.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelBookExpandableAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseSubmitedBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvance;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FormatCostBudget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FormatTravelBook;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;

import java.util.List;

public class TravelApplicationDetailActivityOld extends BaseBillDetailActivity implements ExpandableListView.OnChildClickListener {

    @FieldIndex(index = R.id.btn_departure_time)
    private TextView departureTimeView;
    @FieldIndex(index = R.id.btn_return_time)
    private TextView returnTimeView;
    @FieldIndex(index = R.id.btn_departure_place)
    private TextView departurePlaceView;
    @FieldIndex(index = R.id.btn_termini)
    private TextView terminiView;
    @FieldIndex(index = R.id.tv_subject_remark)
    private TextView remarkView;
    @FieldIndex(index = R.id.tv_business_days)
    private TextView businessDaysView;
    @FieldIndex(index = R.id.lv_budget)
    private ExpandableListView budgetListView;
    @FieldIndex(index = R.id.lv_advance_amount)
    private ListView advanceListView;
    @FieldIndex(index = R.id.lv_travel_active)
    private ExpandableListView travelBookListView;
    @FieldIndex(index = R.id.tv_budget)
    private TextView budgetTextView;
    @FieldIndex(index = R.id.travel_budget)
    private View budgetLayout;
    @FieldIndex(index = R.id.advance_amount)
    private View advanceLayout;
    @FieldIndex(index = R.id.travel_book)
    private View travelBookLayout;
    @FieldIndex(index = R.id.view_line)
    private View dividerView;
    @FieldIndex(index = R.id.btn_goto_next)
    private Button gotoNextButton;

    private BudgetExpandableAdapter budgetAdapter;
    private AdvanceAmountAdapter advanceAdapter;
    private TravelBookExpandableAdapter travelBookAdapter;
    /**
     * Non-null only after a detail with expense status YES; onGotoNext(View) reads it through
     * getRelationBill.
     */
    private RelationTravelApplicationBill travelBill;

    @Override
    public void showBill(BaseSubmitedBill b) {
        // The argument must be a SubmitedTravelApplicationBillDetail, or the cast throws
        // ClassCastException; onSuccess has the same rule.
        showBillDetail((SubmitedTravelApplicationBillDetail) b);
    }

    @Override
    public void onSuccess(Object target) {
        showBillDetail((SubmitedTravelApplicationBillDetail) target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_application_detail);
    }

    @Override
    public void initAdapters(Bundle savedInstanceState) {
        // The base setup runs first, then this screen's three adapters are created; initViews
        // binds them, so this must precede it.
        super.initAdapters(savedInstanceState);
        budgetAdapter = new BudgetExpandableAdapter(this);
        advanceAdapter = new AdvanceAmountAdapter(this);
        travelBookAdapter = new TravelBookExpandableAdapter(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.title_travel_application_bill);
        budgetTextView.setText(R.string.lable_business_travel_budget);
        budgetListView.setFocusable(false);
        advanceListView.setFocusable(false);
        travelBookListView.setFocusable(false);
        budgetListView.setAdapter(budgetAdapter);
        advanceListView.setAdapter(advanceAdapter);
        travelBookListView.setAdapter(travelBookAdapter);
        // Each section starts hidden; showBillDetail reveals it only when its data is non-empty.
        advanceListView.setVisibility(View.GONE);
        budgetLayout.setVisibility(View.GONE);
        advanceLayout.setVisibility(View.GONE);
        travelBookLayout.setVisibility(View.GONE);
    }

    @Override
    public void loadBill(Bundle savedInstanceState) {
        super.loadBill(savedInstanceState);
        // Child taps on the booking list go to onChildClick.
        travelBookListView.setOnChildClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void showBillDetail(SubmitedTravelApplicationBillDetail detail) {
        // The base fills its shared fields first; the setters below then fill the applicant, the
        // department looked up from the creator id, the approval method, the accounting department
        // and the project.
        super.showBill(detail);

        super.setApplicant(detail.getProposer());
        super.setApplicationDepartmentById(detail.getCreatedBy());

        ApprovalTypeController controller = ApprovalTypeController.getInstance(this);
        super.setApprovalMethod(controller.getApprovalTypeName(detail.getApprovalType()));
        super.setAccountingDepartment(detail.getTallyDepartName());
        super.setProject(detail.getTallyProjectName());

        List<FormatCostBudget> budgets = detail.getFormatCostBudgets();
        if (budgets != null && budgets.size() > 0) {
            budgetLayout.setVisibility(View.VISIBLE);
        } else {
            budgetLayout.setVisibility(View.GONE);
        }
        budgetAdapter.setBudgets(budgets);

        advanceAdapter.clear();
        List<CashAdvance> advances = detail.getAdvances();
        if (advances != null && advances.size() > 0) {
            advanceLayout.setVisibility(View.VISIBLE);
            advanceAdapter.addAll(advances);
        } else {
            advanceLayout.setVisibility(View.GONE);
        }
        // Visibility follows the adapter count after clear and addAll, so a null or empty advances
        // list hides the list.
        if (advanceAdapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }

        remarkView.setText(detail.getRemark());

        departureTimeView.setText(CommonConstants.dateFormat.format(detail.getStartDate()));
        returnTimeView.setText(CommonConstants.dateFormat.format(detail.getLeaveDate()));
        departurePlaceView.setText(detail.getStartAddressCity());
        terminiView.setText(detail.getEvectionCity());

        // Example: an evectionDayNumber of 3 is formatted into the lable_day_ string as 3.
        int businessDays = detail.getEvectionDayNumber();
        businessDaysView.setText(getString(R.string.lable_day_, businessDays));

        List<FormatTravelBook> bookings = detail.getTravelBook();
        if (bookings != null && bookings.size() > 0) {
            travelBookLayout.setVisibility(View.VISIBLE);
        } else {
            travelBookLayout.setVisibility(View.GONE);
        }
        travelBookAdapter.setTravelBooks(bookings);

        // Passes the update time, not the creation time, together with the creator id.
        updateBillTime(detail.getCreatedBy(), detail.getUpdatedOn());

        // A claimable bill shows the go-to-expense button, grays the status button and keeps a
        // summary; otherwise travelBill is cleared so no summary from an earlier load remains.
        if (detail.getBillExpenseStatus() == BillStatusManager.YesNo.YES.getCode()) {
            //保存申请单的状态到报销单
            dividerView.setVisibility(View.VISIBLE);
            gotoNextButton.setVisibility(View.VISIBLE);
            gotoNextButton.setText(getString(R.string.label_goto_expense));
            grayLookStatusButton();
            saveRelationBill(detail);
        } else {
            travelBill = null;
            dividerView.setVisibility(View.GONE);
            gotoNextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group gives the booking type and the child gives the id and status; nothing opens if
        // either lookup returns null.
        FormatTravelBook book = travelBookAdapter.getTravelBook(groupPosition);
        FormatTravelBook.TraveData bookData = travelBookAdapter.getTravelData(groupPosition, childPosition);
        if (book != null && bookData != null) {
            int type = book.getTbType();
            String code = bookData.getId();
            int status = bookData.getStatus();
            TravelUtils.openBookingActivity(context, type, code, status);
        }
        // Returning false leaves the click unconsumed, so the list's default child handling still
        // runs.
        return false;
    }

    /**
     * 报销
     *
     * @param v
     */
    public void onGotoNext(View v) {
        logDebug("go to next==" + v.getId());
        Bundle b = new Bundle();
        // getRelationBill is non-null only when showBillDetail has made this button visible.
        b.putString("billapplication", JsonUtils.toJson(getRelationBill()));
        openActivity(TravelExpensesClaimBillCreateActivity.class, b);
    }

    public RelationTravelApplicationBill getRelationBill() {
        return travelBill;
    }


    /**
     * 保存出差申请单单信息到内存中，方便报销单关联使用
     *
     * @param detail
     */
    public void saveRelationBill(SubmitedTravelApplicationBillDetail detail) {
        travelBill = new RelationTravelApplicationBill();
        // updateOn takes getUpdatedOn, and type takes the finance approval status rather than the
        // bill approval status.
        travelBill.setUuid(detail.getId());//出差申请单uuid
        travelBill.setRemark(detail.getRemark());
        travelBill.setUpdateOn(detail.getUpdatedOn());
        travelBill.setBillApprovalStatus(detail.getBillApprovalStatus());
        travelBill.setType(detail.getFinanceApprovalStatus());//设置出差申请单的状态
        travelBill.setCreateBy(detail.getCreatedBy());

    }
}
