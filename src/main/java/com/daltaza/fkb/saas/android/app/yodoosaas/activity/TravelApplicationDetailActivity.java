/*
 * Shows one submitted travel application, fetched by the uuid in the launch extras, and lets the
 * viewer act on it. The fetched detail reaches showBillDetail through onSuccess. showBillDetail
 * fills the header, budget, advance, companion and booking views and caches status fields for
 * onItemClick. It also writes look type, status, time and creator into the shared extras Bundle,
 * which the status button later forwards to BillStatusActivity. When the bill may be claimed, it
 * keeps a RelationTravelApplicationBill; the go-to-expense button then fetches linked expenses
 * through gotoNextCallback, tags each with that bill's uuid, and opens the claim creation screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AdvanceAmountAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BudgetExpandableAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelAddAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager.BillApprovalStatus;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.WorkMessagePrefs;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseSubmitedBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvance;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FormatCostBudget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PassengerBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class TravelApplicationDetailActivity extends BaseBillDetailActivity<SubmitedTravelApplicationBillDetail> implements View.OnClickListener, AdapterView.OnItemClickListener {

    @FieldIndex(index = R.id.tv_travel_bill_orderid)
    private TextView tvOrderID;
    @FieldIndex(index = R.id.tv_travel_qurey_remark)
    private TextView tvRemake;
    @FieldIndex(index = R.id.tv_query_peers_who)
    private TextView tvQueryPeersWho;
    @FieldIndex(index = R.id.tv_peers_who_count)
    private TextView tvPeersWhoCount;
    @FieldIndex(index = R.id.tv_approval_method)
    private TextView tvApprovalMethod;
    @FieldIndex(index = R.id.tv_accounting_department)
    private TextView tvAccountingDepartment;
    @FieldIndex(index = R.id.tv_for_project)
    private TextView tvForProject;
    @FieldIndex(index = R.id.tv_budget)
    private TextView tvBudget;
    @FieldIndex(index = R.id.lv_budget)
    private ExpandableListView lvBudget;
    @FieldIndex(index = R.id.lv_advance_amount)
    private ListView lvAdvanceAmount;
    @FieldIndex(index = R.id.lv_travel_query_list)
    private SwipeMenuListView lvTravelQueryList;
    @FieldIndex(index = R.id.view_line)
    private View viewLine;
    @FieldIndex(index = R.id.btn_look_detail_status)
    private Button btnLookDetailStatus;
    @FieldIndex(index = R.id.btn_goto_next)
    private Button btnGotoNext;
    @FieldIndex(index = R.id.view_withdraw_line)
    private View viewWithdraw;
    @FieldIndex(index = R.id.btn_withdraw_bill)
    private Button btnWithdraw;
    @FieldIndex(index = R.id.travel_budget)
    private View travelBudget;
    @FieldIndex(index = R.id.advance_amount)
    private View advanceAmount;

    /**
     * Feeds lvTravelQueryList; its rows are the NewTravelBookDTO values that onItemClick reads
     * back by position.
     */
    private TravelAddAdapter travelAddAdapter;
    private BudgetExpandableAdapter budgetAdapter;
    private AdvanceAmountAdapter advanceAmountAdapter;
    /**
     * Set only when the bill's expense status is YES and nulled otherwise; gotoNextCallback and
     * onGotoNext(List) read it, so they depend on the go-to-expense button having been shown.
     */
    private RelationTravelApplicationBill relationBill;

    /**
     * Bound lazily to getExtras() and then enriched by showBillDetail and putTimeAndCreator;
     * onClick forwards it to BillStatusActivity.
     */
    private Bundle extras;
    private String orderNo;
    /**
     * Companions from the last loaded detail; tapping the peers row does nothing while this is
     * null or empty.
     */
    private List<PassengerBean> passengers;
    private boolean isTrip;
    private String billUuid;

    /**
     * Raw values cached from the last detail for onItemClick; this is the integer status, not the
     * ApprovalStatus local of the same name in showBillDetail.
     */
    private int approvalStatus;
    private int createdBy;

    /**
     * 查询出差申请单关联的费用列表
     */
    HttpRequest.HttpCallback<List<ExpensesList>> gotoNextCallback = new HttpRequest.HttpCallback<List<ExpensesList>>() {

        @Override
        public void onSuccess(List<ExpensesList> expenseList) {
            onExpensesLoaded(expenseList);
        }

        // Each expense is stamped with relationBill's uuid before the claim screen opens, so
        // relationBill must be non-null here; a null or empty list still opens the screen, with an
        // empty list.
        public void onExpensesLoaded(List<ExpensesList> expensesList) {
            dismissLoadingDialog();
            List<ExpensesList> data = new ArrayList<>();

            if (expensesList != null && expensesList.size() > 0) {
                for (ExpensesList expensesList1 : expensesList) {
                    expensesList1.setTempTravelid(relationBill.getUuid());
                    data.add(expensesList1);
                }
            }

            onGotoNext(data);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // On failure the claim screen is not opened; the loading dialog closes and the message shows.
            dismissLoadingDialog();
            showToast(msg);
        }

    };


    @Override
    public void showBill(final SubmitedTravelApplicationBillDetail bill) {
        showBillDetail(bill);
    }

    @Override
    public void onSuccess(Object detailObject) {
        showBillDetail((SubmitedTravelApplicationBillDetail) detailObject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_query_detail);
    }

    @Override
    public void initAdapters(Bundle savedInstanceState) {
        // initViews binds these adapters to their lists, so this must run before it.
        budgetAdapter = new BudgetExpandableAdapter(this);
        advanceAmountAdapter = new AdvanceAmountAdapter(this);
        travelAddAdapter = new TravelAddAdapter(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setLeftButtonText(R.string.back);
        setTitle(R.string.title_travel_application_bill);
        tvBudget.setText(R.string.lable_budget);
        lvBudget.setFocusable(false);
        lvAdvanceAmount.setFocusable(false);
        lvBudget.setAdapter(budgetAdapter);
        lvAdvanceAmount.setAdapter(advanceAmountAdapter);
        // The budget, advance block and advance list start hidden; showBillDetail reveals each
        // only when its data is non-empty.
        lvAdvanceAmount.setVisibility(View.GONE);
        travelBudget.setVisibility(View.GONE);
        advanceAmount.setVisibility(View.GONE);
        lvTravelQueryList.setAdapter(travelAddAdapter);

        String msgId = getExtras().getString("msgId");
        int type = getExtras().getInt("workMessageType", -1);

        // A msgId marks that one work message read; a workMessageType other than -1, the default
        // when the key is absent, marks that type and all messages read.
        if(!TextUtils.isEmpty(msgId)){
            WorkMessagePrefs.getInstance(this).markRead(msgId);
        }
        if (type != -1) {
            WorkMessagePrefs.getInstance(this).markTypeRead(type);
            WorkMessagePrefs.getInstance(this).markAllRead();
        }
        // The message detail is fetched only for a msgId whose type is neither -1 nor 0.
        if(!TextUtils.isEmpty(msgId) && type != -1 && type != 0){
            WorkMessagePrefs.getInstance(context).fetchMessageDetail(msgId, null);
        }
    }

    @Override
    public void loadBill(Bundle savedInstanceState) {
        lvTravelQueryList.setOnItemClickListener(this);
        // Kept so onGotoNext(View) can later query expenses for this trip; the detail answer
        // returns to this activity's onSuccess or onFailure.
        billUuid = getExtras().getString("uuid");
        getLoadingDialog(this).show();
        DaltazaSaasApi.getInstance(this).querySubmittedTravelBillDetail(billUuid, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_look_detail_status:
                // Before the detail loads, extras is still null, so the raw launch extras go out
                // without the look type, status, time and creator that showBillDetail adds.
                Bundle b = extras == null ? getExtras() : extras;
                openActivity(BillStatusActivity.class, b);
                break;
            case R.id.lay_peers_who:
                if (passengers != null && passengers.size() > 0) {
                    Bundle bundle = new Bundle();
                    // Passengers are wrapped in an empty detail bean so the companion screen
                    // receives them as one JSON string under "passengers".
                    SubmitedTravelApplicationBillDetail bean=new SubmitedTravelApplicationBillDetail();
                    bean.setPassengerBean(passengers);
                    bundle.putString("passengers", JsonUtils.toJson(bean));
                    openActivity(UserPeerswhoActivity.class, bundle);
                }
                break;

            default:
                break;
        }

    }

    public void showBillDetail(final SubmitedTravelApplicationBillDetail detail) {
        dismissLoadingDialog();
        // A missing lookType is treated as COMMON.
        LookType billType = (LookType) getExtras().getSerializable("lookType");
        if (billType == null) {
            billType = LookType.COMMON;
        }
        final boolean billResource = getExtras().getBoolean("bill_resource");
        // The withdraw button and its divider use the same canWithdraw check, with the fixed first
        // argument 1.
        btnWithdraw.setVisibility((canWithdraw(1, detail.getBillApprovalStatus(), detail.getCreatedBy(), billType)) ? View.VISIBLE : View.GONE);
        viewWithdraw.setVisibility((canWithdraw(1, detail.getBillApprovalStatus(), detail.getCreatedBy(), billType)) ? View.VISIBLE : View.GONE);
        // Cached for onItemClick, which decides what the booking screen may edit.
        isTrip = detail.isIfTrip();
        approvalStatus = detail.getBillApprovalStatus();
        createdBy = detail.getCreatedBy();
        orderNo = detail.getOrderNo();
        tvOrderID.setText(getString(R.string.lable_order_no, orderNo));
        ApprovalTypeController approvalController = ApprovalTypeController.getInstance(this);
        tvApprovalMethod.setText(approvalController.getApprovalTypeName(detail.getApprovalType()));
        tvAccountingDepartment.setText(detail.getTallyDepartName());
        tvForProject.setText(detail.getTallyProjectName());

        List<FormatCostBudget> budgets = detail.getFormatCostBudgets();
        if (budgets != null && budgets.size() > 0) {
            travelBudget.setVisibility(View.VISIBLE);
        } else {
            travelBudget.setVisibility(View.GONE);
        }
        budgetAdapter.setBudgets(budgets);

        advanceAmountAdapter.clear();
        List<CashAdvance> advances = detail.getAdvances();
        if (advances != null && advances.size() > 0) {
            advanceAmount.setVisibility(View.VISIBLE);
            advanceAmountAdapter.addAll(advances);
        } else {
            advanceAmount.setVisibility(View.GONE);
        }
        if (advanceAmountAdapter.getCount() == 0) {
            lvAdvanceAmount.setVisibility(View.GONE);
        } else {
            lvAdvanceAmount.setVisibility(View.VISIBLE);
        }

        tvRemake.setText(detail.getRemark());
        // Stores the creation time and creator in extras for the status screen.
        putTimeAndCreator(detail.getCreatedBy(), detail.getCreatedOn());

        // A claimable bill grays the status button and keeps the summary for the claim; otherwise
        // relationBill is cleared so no link from an earlier load remains.
        if (detail.getBillExpenseStatus() == BillStatusManager.YesNo.YES.getCode()) {
            //保存申请单的状态到报销单
            viewLine.setVisibility(View.VISIBLE);
            btnGotoNext.setVisibility(View.VISIBLE);
            btnGotoNext.setText(getString(R.string.label_goto_expense));
            grayLookStatusButton();

            saveRelationBill(detail);
        } else {
            relationBill = null;
            viewLine.setVisibility(View.GONE);
            btnGotoNext.setVisibility(View.GONE);
        }

        if (extras == null) {
            extras = getExtras();
        }
        // Shadows the int field approvalStatus; this is the screen's ApprovalStatus from extras
        // and may be null.
        ApprovalActivity.ApprovalStatus approvalStatus = (ApprovalActivity.ApprovalStatus) getExtras().getSerializable("status");
        // A COMMON view of a bill needing approval (whetherShenpi 1) that the viewer has not
        // submitted switches to approval mode, and the switch is written to extras so the status
        // screen opens in that mode. Example: lookType and status both absent, whetherShenpi 1,
        // gives APPROVAL with WAIT_APPROVAL.
        if (billType == LookType.COMMON && approvalStatus != ApprovalActivity.ApprovalStatus.STATUS_SUBMITED && detail.getWhetherShenpi() == 1) {
            //判断出差申请单是否审批，报销单关联出差申请单单类型一样
            approvalStatus = ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL;
            billType = LookType.APPROVAL;
            extras.putSerializable("status", approvalStatus);
            extras.putSerializable("lookType", billType);
        }
        // Continuing that example, isLook is true, so the button reads btn_approval unless
        // bill_resource is true; a view still COMMON after the switch always reads
        // btn_look_bill_status.
        boolean isLook = (billType != LookType.COMMON && approvalStatus != ApprovalActivity.ApprovalStatus.STATUS_APPROVED && approvalStatus != ApprovalActivity.ApprovalStatus.STATUS_INFORM);
        btnLookDetailStatus.setText((isLook && !billResource) ? R.string.btn_approval : R.string.btn_look_bill_status);
        btnLookDetailStatus.setVisibility(View.VISIBLE);

        // The list item passed under "object" gets the creator when it has none (0) and gets the
        // current remark, then goes back into extras.
        BusinessBillList businessLY = (BusinessBillList) extras.getSerializable("object");
        if (businessLY != null) {
            if (businessLY.getCreateBy() == 0) {
                businessLY.setCreateBy(detail.getCreatedBy());
            }
            businessLY.setRemark(detail.getRemark());
            extras.putSerializable("object", businessLY);
        }


        passengers =detail.getPassengerBean();
        if (passengers != null && passengers.size() > 0) {
            // The count label appears only for two or more companions, and a single companion
            // clears it to null; the first passenger's name is always the one shown.
            tvPeersWhoCount.setText(passengers.size() > 1 ? getString(R.string.lable_peer_whos_, String.valueOf(passengers.size())) : null);
            tvQueryPeersWho.setText(passengers.get(0).getPassengerName());
        }

        // Cleared first: the detail arrives twice (the base loader and querySubmittedTravelBillDetail).
        travelAddAdapter.clear();
        List<NewTravelBookDTO> travelBookbeans = detail.getTravelBookbeans();
        if (travelBookbeans != null && travelBookbeans.size() > 0) {
            travelAddAdapter.addAll(travelBookbeans);
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        // A failed detail load closes the screen.
        dismissLoadingDialog();
        finish();
    }

    /**
     * 保存出差申请单单信息到内存中，方便报销单关联使用
     *
     * @param detail
     */
    public void saveRelationBill(SubmitedTravelApplicationBillDetail detail) {
        // Keeps the fields the claim form links to; type is filled from the finance approval
        // status, not the bill approval status.
        relationBill = new RelationTravelApplicationBill();
        relationBill.setUuid(detail.getId());//出差申请单uuid
        relationBill.setRemark(detail.getRemark());
        relationBill.setUpdateOn(detail.getUpdateOn());
        relationBill.setBillApprovalStatus(detail.getBillApprovalStatus());
        relationBill.setType(detail.getFinanceApprovalStatus());//设置出差申请单的状态
        relationBill.setCreateBy(detail.getCreatedBy());

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewTravelBookDTO travelBookbean = (NewTravelBookDTO) parent.getItemAtPosition(position);
        int travelBookID = travelBookbean.getId();
        String easeId = DaltazaApplication.getInstance().getCurrentUser().getEasemobId();
        // Maps the cached integer status to a BillApprovalStatus.
        BillStatusManager.BillApprovalStatus status = BillStatusManager.create(context).getApprovalStatus(approvalStatus);

        // Editing requires an agreed or paid status, a non-trip bill, and the current user being
        // the creator, checked by comparing the user's Easemob id with the chat id built from
        // createdBy.
        boolean countersign = (status == BillApprovalStatus.AGREE || status == BillApprovalStatus.Financial_paymented_1);

        boolean isCreate = (!TextUtils.isEmpty(easeId) && easeId.equals(UserRepository.getInstance(this).makeChatId(createdBy)));
        boolean canEdit = ((!isTrip) && countersign && isCreate);


        // isUpdate is false for agreed, refused, terminated or paid bills. Example: status AGREE,
        // isTrip false and the viewer is the creator give sing_edit true and tripmode_hotel false;
        // the same bill with isTrip true gives sing_edit false and tripmode_hotel true.
        boolean isUpdate = (status != BillApprovalStatus.AGREE && status != BillApprovalStatus.REFUSE && status != BillApprovalStatus.Financial_settlement_termination && status != BillApprovalStatus.Financial_paymented_1);
        Bundle bundle = new Bundle();
        bundle.putString("travel_add_book", JsonUtils.toJson(travelBookbean));
        bundle.putInt("travelBookID", travelBookID);
        bundle.putBoolean("sing_edit", canEdit);
        bundle.putBoolean("tripmode_hotel", (isTrip || isUpdate));
        openActivity(TravelCtripQueryActivity.class, bundle);
    }

    public void onGotoNext(View v) {
        logDebug("go to next==" + v.getId());
        // gotoNextCallback dismisses this dialog on either outcome.
        getLoadingDialog(this).show();
        DaltazaSaasApi.getInstance(this).queryBasebillsByTripId(billUuid, gotoNextCallback);
    }

    /**
     * 去报销
     *
     * @param expenseList
     */
    public void onGotoNext(List<ExpensesList> expenseList) {

        // Opens the claim form in CREATE mode, prefilled with the linked application and its
        // expenses, both as JSON strings.
        Bundle b = new Bundle();
        b.putString("billapplication", JsonUtils.toJson(relationBill));
        b.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
        b.putString("expenses_list", JsonUtils.toJson(expenseList));

        openActivity(TravelExpensesClaimBillCreateActivity.class, b);
    }

    private void putTimeAndCreator(int createBy, long createOn) {
        // Same lazy binding as in showBillDetail, so whichever method runs first fixes the Bundle
        // that both write into.
        if (extras == null) {
            extras = getExtras();
        }
        extras.putLong("time", createOn);
        extras.putInt("createBy", createBy);
    }
}
