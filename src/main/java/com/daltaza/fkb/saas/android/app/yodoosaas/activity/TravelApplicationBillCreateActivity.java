/*
 * Builds and saves a travel application bill from a form of expense budgets, travel bookings,
 * fellow travellers, a remark and an optional cash advance. When started with a non-empty "uuid"
 * extra, it requests the saved bill and fills the form in loadBillDetail. Otherwise the form
 * starts empty. Bookings come back from TravelAddActivity under request code 82, fellow travellers
 * come from the contact picker under 83, and budgets come from TravelBudgetDialog through
 * onBudgetSave. The travelBooks and costBudgets lists are what saveBill sends, and each is kept in
 * step with its adapter. After validateInput passes, saveBill disables the save and submit
 * buttons, and they stay disabled until dismissLoading runs.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelAddAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelBudgetAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Budget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostBudget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SpeechOneLineEditText;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.TravelBudgetDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, toggles, row clicks and budget saves. It is also
 * the swipe-menu creator for both swipe lists, so the two lists get the same menu and differ only
 * in their item-click listeners.
 */
public class TravelApplicationBillCreateActivity extends BaseApplicationBillCreateActivity<SaveTravelApplicationBillDetail>
        implements View.OnClickListener, SwipeMenuCreator, TravelBudgetDialog.BudgetSaveListener, ToggleButton.OnToggleChanged, AdapterView.OnItemClickListener {

    /**
     * Cash advance section
     */
    @FieldIndex(index = R.id.ll_cash_advance)
    private View cashAdvanceLayout;
    @FieldIndex(index = R.id.tb_cash_advance)
    private ToggleButton cashAdvanceToggle;
    @FieldIndex(index = R.id.tv_payment_method)
    private TextView paymentMethodText;

    /**
     * intent bundle param
     */
    private String billId;
    /**
     * Remark
     **/
    @FieldIndex(index = R.id.et_speech_remark)
    private SpeechOneLineEditText remarkEdit;
    /**
     * Reservation section
     */
    @FieldIndex(index = R.id.lv_travel_reservation)
    private SwipeMenuListView travelReservationList;
    private TravelAddAdapter travelAddAdapter;
    /**
     * Destination of the booking that came back most recently; an "isAgain" result passes it as
     * the start city of the next booking.
     */
    private String toCity;//最近停留城市
    private String toCityCode;
    /**
     * End time of the booking that came back most recently, passed on as the start time of a
     * chained booking.
     */
    private long endTime;
    /**
     * Bookings that go into the saved bill. The reservation adapter is always cleared and refilled
     * from this list rather than edited on its own.
     */
    private List<NewTravelBookDTO> travelBooks = new ArrayList<>();

    /**
     * Receives the bill requested in initData and passes it to loadBillDetail.
     */
    @Override
    public void onSuccess(SaveTravelApplicationBillDetail result) {
        loadBillDetail(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_application_bill_new);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // initData attaches these adapters to their lists and onPostInit registers a listener on
        // the dialog, so both depend on these objects.
        travelAddAdapter = new TravelAddAdapter(this);
        travelBudgetAdapter = new TravelBudgetAdapter(this);
        addBudgetDialog = new TravelBudgetDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        super.setTitle(R.string.title_travel_application_bill);
        super.setBackText(R.string.back);
        yuzhiLabel.setTextColor(Color.parseColor("#333333"));
        remarkEdit.setFilters(200);
        remarkEdit.setIzBaseActivity(this);
        travelReservationList.setAdapter(travelAddAdapter);
        // Both lists start hidden and are shown only once they hold rows.
        travelReservationList.setVisibility(View.GONE);

        travelBudgetList.setAdapter(travelBudgetAdapter);
        travelBudgetList.setVisibility(View.GONE);

        // A non-empty "uuid" extra means an existing bill is edited. Its detail arrives through
        // onSuccess. Without one, approvers load empty.
        billId = getIntentBundle().getString("uuid");
        if (!TextUtils.isEmpty(billId)) {
            showProgress(this).show();
            DaltazaSaasApi.getInstance(this).querySaveTravelBillDetail(billId, this);
        } else {
            loadApprovers(null, false);
        }
    }

    @Override
    public void onPostInit(Bundle savedInstanceState) {
        // Both lists take their swipe menu from create() in this class but have separate delete
        // listeners, so a delete in one list never touches the other list's data.
        cashAdvanceToggle.setOnToggleChanged(this);
        travelReservationList.setOnMenuItemClickListener(travelDeleteListener);
        travelReservationList.setMenuCreator(this);
        travelReservationList.setOnItemClickListener(this);

        travelBudgetList.setOnMenuItemClickListener(budgetDeleteListener);
        travelBudgetList.setMenuCreator(this);

        addBudgetDialog.setListener(this);
    }

    /**
     * Calls the base onSuccess first to fill the shared fields, then fills the travel-specific
     * parts: remark, fellow travellers, approval, department, project, budgets, bookings,
     * approvers and the cash advance section.
     */
    public void loadBillDetail(SaveTravelApplicationBillDetail billDetail) {
        super.onSuccess(billDetail);

        // Remark
        remarkEdit.setText(billDetail.getRemark());

        // Peers who
        String passengerUserIds = billDetail.getPassengerUserIds();
        if (!TextUtils.isEmpty(passengerUserIds)) {
            // Each id gets a "chat" prefix for the contact and user lookups. For example, "12,34"
            // becomes ["chat12","chat34"], and saveBill strips the prefix again.
            String[] ids = passengerUserIds.split(",");
            int length = ids.length;
            peerUserIds = new String[length];
            for (int i = 0; i < length; i++) {
                peerUserIds[i] = "chat" + ids[i];
            }
            updatePeersText();
        }
        // Approval method
        int approvalType = billDetail.getApprovalType();
        super.setApprovalMethodId(approvalType);
        super.setApprovalMethod(ApprovalTypeController.getInstance(context).getApprovalTypeName(approvalType));

        // Department
        String tallyDepartName = billDetail.getTallyDepartName();
        super.setPostDepartment(billDetail.getTallyDepartId(), tallyDepartName);
        super.setAccountingDept(tallyDepartName);

        String tallyProjectName = billDetail.getTallyProjectName();
        super.setProject(billDetail.getTallyProjectId(), tallyProjectName);
        // Sets the project twice, once through the id-and-name overload and once through the
        // name-only one.
        super.setProject(tallyProjectName);

        // Clears the payment method. When the bill has an advance, the findPaymentType callback
        // below fills it in again.
        super.setPaymentMethod(null);
        // Travel budgets
        List<CostBudget> budgets = billDetail.getCostBudgets();
        // The adapter and costBudgets are cleared and refilled together so they hold the same
        // Budget objects. A null list leaves both empty and the list hidden.
        travelBudgetAdapter.clear();
        costBudgets.clear();
        if (budgets != null) {
            travelBudgetAdapter.addAll(budgets);
            costBudgets.addAll(budgets);
        }
        if (travelBudgetAdapter.getCount() == 0) {
            travelBudgetList.setVisibility(View.GONE);
        } else {
            travelBudgetList.setVisibility(View.VISIBLE);
        }
        // Travel addition
        List<NewTravelBookDTO> bookList = billDetail.getTravelBooks();
        if (bookList != null && bookList.size() > 0) {
            // Bookings from the bill replace travelBooks (the detail comes twice: from the base
            // loader and from querySaveTravelBillDetail), then the adapter is rebuilt from it.
            travelBooks.clear();
            travelBooks.addAll(bookList);
            travelAddAdapter.clear();
            travelAddAdapter.addAll(travelBooks);
            refreshTravelList();
        }
        // Loads approvers from the bill's apply user ids.
        loadApprovers(billDetail.getApplyUserIds(), true);

        // Cash advance
        if (!billDetail.isIfAdvance()) {
            // No cash advance
            cashAdvanceToggle.setToggle(false);
            onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
            return;
        }

        // With cash advance
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                handlePaymentType(((StaticData.PaymentTypeBean) object));
            }

            public void handlePaymentType(StaticData.PaymentTypeBean paymentTypeBean) {
                TravelApplicationBillCreateActivity.this.setPaymentMethod(paymentTypeBean.getName());
            }

            @Override
            public void onFailure(int i, String s) {
            }
        };
        super.findPaymentType(billDetail.getPayType(), callback);
        // Currency type
        int currencySettleType = billDetail.getCurrencySettleType();
        // Sets the currency by its numeric type first and then by the display name looked up for
        // that type.
        super.setCurrency(currencySettleType);
        super.setCurrency(SettlementCurrencyManager.getInstance(context).getCurrencyName(currencySettleType));
        // Receiver
        super.setBeneficiary(billDetail.getReceiver());
        super.setCardNo(billDetail.getBankNo());
        super.setBankAccount(billDetail.getBankName());

        cashAdvanceToggle.setToggle(true);
        // Turning the advance section on runs showDefaultPaymentType in onToggle().
        onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
    }

    @Override
    public void onFailure(int statusCode, String msg) {
        super.onFailure(statusCode, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // A booking comes back from TravelAddActivity as JSON under "travel_add_book".
            case 82:
                String bookString = data.getStringExtra("travel_add_book");
                boolean isAgain = data.getBooleanExtra("isAgain", false);
                if (!TextUtils.isEmpty(bookString)) {
                    NewTravelBookDTO book = JsonUtils.fromJson(bookString, NewTravelBookDTO.class);
                    String tempUid = book.getTempUid();
                    // A non-empty tempUid marks an edited row, which replaces the entry with the
                    // same tempUid at the same index. If no entry matches, the loop ends and the
                    // book is not added. A book without a tempUid is appended.
                    if (!TextUtils.isEmpty(tempUid)) {// 判断是修改还是新增
                        for (int i = 0; i < travelBooks.size(); i++) {
                            if (tempUid.equals(travelBooks.get(i).getTempUid())) {
                                travelBooks.remove(i);
                                travelBooks.add(i, book);
                                break;
                            }
                        }
                    } else {
                        travelBooks.add(book);
                    }
                    // Remembers where the returned booking ends. For example, a booking to city X
                    // ending at time T makes the chained booking start from X at T.
                    toCity = book.getToCity();
                    toCityCode = book.getToCityCode();
                    endTime = book.getEndTime();

                    travelAddAdapter.clear();
                    travelAddAdapter.addAll(travelBooks);
                    refreshTravelList();

                    // When "isAgain" is set, another TravelAddActivity is opened right away with
                    // that start point. Its result comes back here under 82 again, so several legs
                    // can be entered one after another.
                    if (isAgain) {
                        Bundle bundle = new Bundle();
                        bundle.putString("startcity", toCity);
                        bundle.putString("startcityCode", toCityCode);
                        bundle.putLong("startTime", endTime);
                        openActivityForResult(TravelAddActivity.class, bundle, 82);
                    }
                }
                break;
            case 83:
                // The picker's selection replaces the whole list of fellow travellers, and the
                // text is rebuilt from it.
                peerUserIds = ContactPicker.getSelectedIds(data);
                updatePeersText();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.clickedView = v;
        switch (v.getId()) {
            case R.id.btn_save:
                // Saving needs only validateInput. Submitting also needs at least one approver
                // when the application's approval mode is 1.
                if (!validateInput()) return;
                saveBill(BaseBillCreateActivity.SaveType.SAVE);
                break;
            case R.id.btn_submit:
                if (!validateInput()) return;
                if (DaltazaApplication.getInstance().getApprovalMode() == 1 && (getApproverList() == null || getApproverList().size() == 0)) {
                    showToast(R.string.toast_check_approval_person);
                    return;
                }
                saveBill(BaseBillCreateActivity.SaveType.SAVE_SUBMIT);
                break;
            case R.id.btn_add_budget:
                addBudgetDialog.show();
                break;
            case R.id.tv_add_travel: {
                // Opened without a bundle, so the returned book has no tempUid and is appended as
                // a new row.
                openActivityForResult(TravelAddActivity.class, 82);
                break;
            }
            case R.id.lay_peers_who:
                // The current fellow travellers are passed in so the picker can show them as
                // chosen; the result comes back under 83.
                ContactPicker.pickContacts(context, R.string.lable_choose_peer_whos, false, null, peerUserIds, 83);
                break;
            default:
                break;
        }
    }

    /**
     * 增加和修改
     */
    public void saveBill(BaseBillCreateActivity.SaveType saveType) {
        super.onSaveTypeChanged(saveType);
        boolean cashAdvance = cashAdvanceToggle.isToggleOn();
        showProgress(this).show();
        // The save type is set before the bill is built from the form, which reads it.
        setSaveType(saveType);
        TravelApplicationBill billResult = (TravelApplicationBill) buildBill();
        billResult.setRemark(remarkEdit.getContent());// 备注
        billResult.setCostBudgets(costBudgets);// 费用预算
        billResult.setIfAdvance(cashAdvance);
        // The "all" flag takes the same value as the cash advance toggle.
        billResult.setIfAll(cashAdvance);
        billResult.setTravelBooks(travelBooks);
        // 同行人
        if (peerUserIds != null && peerUserIds.length > 0) {
            int length = peerUserIds.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(peerUserIds[i].replaceAll("chat", ""));
            }
            billResult.setPassengerUserIds(sb.toString());
        }

        String id = billId;
        // An empty billId is sent as a null id rather than an empty string.
        if (TextUtils.isEmpty(id)) {
            id = null;
        }

        billResult.setId(id);
        // Both buttons stay disabled while the request runs so the bill cannot be sent twice;
        // dismissLoading turns them back on.
        saveButton.setEnabled(false);
        submitButton.setEnabled(false);
        DaltazaSaasApi.getInstance(this).saveTravelApplication(billResult, getSaveCallback());
    }

    @Override
    protected void dismissLoading() {
        super.dismissLoading();
        saveButton.setEnabled(true);
        submitButton.setEnabled(true);
    }

    /**
     * Validate input
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(remarkEdit.getContent())) {
            showToast(R.string.labale_rq_remark_null);
            return false;
        }
        if (!super.isProjectInfoValid()) {
            super.showProjectError();
            return false;
        }
        if (costBudgets.size() == 0) {
            showToast(R.string.labale_rq_budgetes_null);
            return false;
        }

        if (cashAdvanceToggle.isToggleOn() && !isCashPaymentValid()) {
            showCashPaymentError();
            return false;
        }

        if (travelBooks.size() == 0) {
            showToast(R.string.lable_travel_isnull);
            return false;
        }
        return true;
    }

    // 是否使用预支
    @Override
    public void onToggle(View view, boolean isChecked) {
        int id = view.getId();
        final View validationGroup;
        switch (id) {
            case R.id.tb_cash_advance:
                validationGroup = cashAdvanceLayout;
                break;
            default:
                validationGroup = null;
        }
        if (validationGroup != null) {
            int visible = isChecked ? View.VISIBLE : View.GONE;
            validationGroup.setVisibility(visible);
        }

        if (isChecked) {
            // Turning the advance on fills in the default payment type, and turning it off clears
            // the text.
            showDefaultPaymentType(paymentMethodText);
        } else {
            paymentMethodText.setText(null);
        }
    }

    /**
     * Create swipe menu
     */
    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    /**
     * 费用预算
     */
    @FieldIndex(index = R.id.lv_travel_budget)
    private SwipeMenuListView travelBudgetList;
    @FieldIndex(index = R.id.tv_peers_who)
    private TextView peersWhoText;
    @FieldIndex(index = R.id.tv_peers_who_count)
    private TextView peersWhoCountText;

    private String[] peerUserIds;

    @FieldIndex(index = R.id.tv_yuzhi_lable)
    private TextView yuzhiLabel;

    private TravelBudgetDialog addBudgetDialog;
    private TravelBudgetAdapter travelBudgetAdapter;
    /**
     * Held alongside travelBudgetAdapter. Every add and remove goes to both, and validateInput and
     * saveBill read this list.
     */
    private List<Budget> costBudgets = new ArrayList<>();

    @FieldIndex(index = R.id.btn_save)
    private Button saveButton;
    @FieldIndex(index = R.id.btn_submit)
    private Button submitButton;

    private View clickedView;

    @Override
    public void onBudgetSave(Budget costBudget) {
        costBudgets.add(costBudget);
        travelBudgetAdapter.add(costBudget);
        if (travelBudgetAdapter.getCount() == 0) {
            travelBudgetList.setVisibility(View.GONE);
        } else {
            travelBudgetList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the swiped booking from travelBooks and from the adapter by the same object, then
     * hides the list once it is empty.
     */
    private SwipeMenuListView.OnMenuItemClickListener travelDeleteListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            NewTravelBookDTO item = travelAddAdapter.getItem(position);
            travelBooks.remove(item);
            travelAddAdapter.remove(item);
            refreshTravelList();
            return false;
        }
    };

    /**
     * Removes the swiped budget from the adapter and from costBudgets together, then hides the
     * list when no budgets remain.
     */
    private SwipeMenuListView.OnMenuItemClickListener budgetDeleteListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            Budget item = travelBudgetAdapter.getItem(position);
            travelBudgetAdapter.remove(item);
            costBudgets.remove(item);
            if (travelBudgetAdapter.getCount() == 0) {
                travelBudgetList.setVisibility(View.GONE);
            } else {
                travelBudgetList.setVisibility(View.VISIBLE);
            }

            return false;
        }
    };

    /**
     * The reservation list is shown only while its adapter has rows.
     */
    private void refreshTravelList() {
        if (travelAddAdapter.getCount() == 0) {
            travelReservationList.setVisibility(View.GONE);
        } else {
            travelReservationList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no fellow travellers, both texts are cleared. Otherwise the first traveller's stored
     * remark is shown, plus a count when there is more than one; three ids, for example, show the
     * first name and a count text built with "3".
     */
    private void updatePeersText() {
        if (peerUserIds == null || peerUserIds.length <= 0) {
            peersWhoText.setText(null);
            peersWhoCountText.setText(null);
        } else {
            UserRepository userRepository = UserRepository.getInstance(this);
            // The user lookup uses the "chat"-prefixed id held in peerUserIds.
            peersWhoText.setText(userRepository.getUser(peerUserIds[0]).getRemark());
            if (peerUserIds.length == 1) {
                peersWhoCountText.setText(null);
            } else {
                peersWhoCountText.setText(getString(R.string.lable_peer_whos_, String.valueOf(peerUserIds.length)));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewTravelBookDTO itemAtPosition = (NewTravelBookDTO) parent.getItemAtPosition(position);
        travelBooks.get(position).setTempUid("tempUid_" + position);
        Bundle bundle = getIntentBundle();
        bundle.putString("travel_add_book", JsonUtils.toJson(itemAtPosition));
        openActivityForResult(TravelAddActivity.class, bundle, 82);
    }
}
