/*
 * Screen for creating or editing a travel application bill: departure and return dates, departure
 * and destination cities, a number of business days, a list of cost budgets, optionally linked
 * travel reservations and an optional cash advance. User input arrives through onClick, which
 * records clickedView and opens a dialog or a picker activity; the results come back through
 * onDateSet, onAddressSelected, onBudgetSave or onActivityResult, which update the shared fields
 * and the matching buttons. When editing, the base class delivers the stored bill to onSuccess,
 * and fillDetail copies it into those same fields. On save, isInputValid and onValidationFailed
 * check the fields in the same order, and onSaveTypeChanged builds the bill and either creates it
 * or updates it by uuid.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelBudgetAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelReservationAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Budget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostBudget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelReserve;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WriteOffCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CommonAddressDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.TravelBudgetDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 差旅申请单
 */
public class TravelApplicationBillCreateActivityOld extends BaseApplicationBillCreateActivity<SaveTravelApplicationBillDetail> implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuCreator, CommonAddressDialog.AddressSelectListener,
        DateTimeDialog.OnDateSetListener, TravelBudgetDialog.BudgetSaveListener, ToggleButton.OnToggleChanged {

    /**
     * Each FieldIndex annotation holds the layout view id that the field below corresponds to.
     */
    @FieldIndex(index = R.id.ll_add_travel_reservation)
    private View travelReservationLayout;
    @FieldIndex(index = R.id.ll_cash_advance)
    private View cashAdvanceLayout;
    @FieldIndex(index = R.id.lv_travel_reservation)
    private SwipeMenuListView travelReservationListView;
    @FieldIndex(index = R.id.lv_travel_budget)
    private SwipeMenuListView travelBudgetListView;
    @FieldIndex(index = R.id.btn_departure_time)
    private Button departureTimeButton;
    @FieldIndex(index = R.id.btn_return_time)
    private Button returnTimeButton;
    @FieldIndex(index = R.id.tv_business_days)
    private TextView businessDaysTextView;//出差天数
    @FieldIndex(index = R.id.btn_departure_place)
    private Button departurePlaceButton;
    @FieldIndex(index = R.id.btn_termini)
    private Button terminiButton;
    @FieldIndex(index = R.id.tb_add_travel_reservation)
    private ToggleButton travelReservationToggle;
    @FieldIndex(index = R.id.tb_cash_advance)
    private ToggleButton cashAdvanceToggle;
    /**
     * These adapters feed the reservation and budget list views; the list views are hidden
     * whenever their adapter has no rows.
     */
    private TravelReservationAdapter travelReservationAdapter;
    private TravelBudgetAdapter travelBudgetAdapter;
    private TravelBudgetDialog budgetDialog;
    private CommonAddressDialog addressDialog;
    private DateTimeDialog dateTimeDialog;
    /**
     * Holds the view from the last onClick; onDateSet and onAddressSelected branch on its id,
     * because one date dialog and one address dialog serve both the departure and the
     * return/destination inputs.
     */
    private View clickedView;
    /**
     * Both dates stay null until picked or loaded by fillDetail; onSaveTypeChanged calls getTime
     * on them, so they must be set before a save.
     */
    private Date departureDate, returnDate;
    /**
     * Each city name is kept together with its code, and every path that sets one also sets the
     * other, so that both reach the bill.
     */
    private String departureCity;
    private String departureCityCode;
    private String terminiCity;
    private String terminiCityCode;
    /**
     * Budgets to submit; every add and remove is mirrored in travelBudgetAdapter so the list shown
     * matches what gets saved.
     */
    private List<Budget> budgets = new ArrayList<>();
    /**
     * Linked reservations keyed by id, so a reservation chosen twice appears once; its values
     * become the reservation list rows and the ids sent on save.
     */
    private Map<String, TravelReserve> reservesById = new HashMap<>();
    private List<TravelReserve> reserves = new ArrayList<>();

    @Override
    public void onSuccess(SaveTravelApplicationBillDetail detail) {
        // The base class hands over a loaded bill here; fillDetail does the actual filling.
        fillDetail(detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Adapters and dialogs are created here so that initData and onPostInit can attach them to
        // views and listeners.
        travelReservationAdapter = new TravelReservationAdapter(this);
        travelBudgetAdapter = new TravelBudgetAdapter(this);
        dateTimeDialog = new DateTimeDialog(this);
        budgetDialog = new TravelBudgetDialog(this);
        addressDialog = new CommonAddressDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        super.setTitle(R.string.title_travel_application_bill);
        super.setLeftButtonText(R.string.back);
        travelReservationListView.setAdapter(travelReservationAdapter);
        travelReservationListView.setVisibility(View.GONE);
        travelBudgetListView.setAdapter(travelBudgetAdapter);
        travelBudgetListView.setVisibility(View.GONE);
        // The shared dialog is limited to picking a date, since only calendar days are stored for
        // departure and return.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        // When the launching intent carries a single reservation, the list starts with that one
        // reservation and the reservation toggle switched on.
        TravelReserve reserve = getIntentBundle().getParcelable("travelReserve");
        if (reserve != null) {
            List<TravelReserve> reservesTmp = new ArrayList<>();
            reservesTmp.add(reserve);
            showApprovers(reservesTmp);
        }
    }

    @Override
    public void onPostInit(Bundle savedInstanceState) {
        super.onPostInit(savedInstanceState);
        // Both list views share this activity as menu creator, so every row in either list gets
        // the same delete item.
        travelReservationToggle.setOnToggleChanged(this);
        cashAdvanceToggle.setOnToggleChanged(this);
        travelReservationListView.setOnMenuItemClickListener(reserveMenuListener);
        travelReservationListView.setMenuCreator(this);
        travelReservationListView.setOnItemClickListener(this);
        travelBudgetListView.setOnMenuItemClickListener(budgetMenuListener);
        travelBudgetListView.setMenuCreator(this);
        dateTimeDialog.setOnDateSetListener(this);
        budgetDialog.setListener(this);
        addressDialog.setAddressSelectListener(this);
    }

    /**
     * Swipe-delete of a reservation row removes it from the adapter and from reservesById by id,
     * so it is neither shown nor sent on save; the list hides once empty.
     */
    private SwipeMenuListView.OnMenuItemClickListener reserveMenuListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            TravelReserve item = travelReservationAdapter.getItem(position);
            travelReservationAdapter.remove(item);
            reservesById.remove(item.getId());
            if (travelReservationAdapter.getCount() == 0) {
                travelReservationListView.setVisibility(View.GONE);
            } else {
                travelReservationListView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Swipe-delete of a budget removes it from the adapter and from budgets; List.remove drops the
     * first element equal to the item.
     */
    private SwipeMenuListView.OnMenuItemClickListener budgetMenuListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            Budget item = travelBudgetAdapter.getItem(position);
            travelBudgetAdapter.remove(item);
            budgets.remove(item);
            if (travelBudgetAdapter.getCount() == 0) {
                travelBudgetListView.setVisibility(View.GONE);
            } else {
                travelBudgetListView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without an Intent leave the screen unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // Request code 31 is the one passed to startEditActivity for business days. A value of
            // zero is refused with a toast, and an empty value is written through. Text that is
            // not a number makes Double.valueOf throw.
            case 31://填完内容后回来时
                String businessDays = getTextFromIntent(data);
                if (!TextUtils.isEmpty(businessDays) && Double.valueOf(businessDays) == 0) {
                    showToast(R.string.toast_travel_days_0_error);
                } else {
                    businessDaysTextView.setText(businessDays);
                }
                break;
            // Result of ChooseTravelReserveActivity: a JSON list of reservations that replaces the
            // current list entirely.
            case 40:
                showApprovers((List<TravelReserve>) JsonUtils.fromJson(data.getStringExtra("travelReserve"), new TypeToken<List<TravelReserve>>() {
                }.getType()));
                break;
            // The request codes 65523 and 65524 come from onClick's departure and destination city
            // pickers, and each result writes both the city name and the code.
            case 65523:
                departureCity = data.getStringExtra("name");
                departureCityCode = data.getStringExtra("code");
                departurePlaceButton.setText(departureCity);
                break;
            case 65524:
                terminiCity = data.getStringExtra("name");
                terminiCityCode = data.getStringExtra("code");
                terminiButton.setText(terminiCity);
                break;
        }
    }

    @Override
    public void onSaveTypeChanged(SaveType type) {
        // Builds the bill from the base fields and this screen's fields, then submits it while a
        // progress dialog is shown.
        super.onSaveTypeChanged(type);
        showProgress(this).show();
        TravelApplicationBill bill = (TravelApplicationBill) buildBill();
        // Dates are sent as epoch milliseconds.
        bill.setStartDate(departureDate.getTime());
        bill.setLeaveDate(returnDate.getTime());
        bill.setStartAddressCity(departureCity);
        bill.setEvectionCity(terminiCity);
        bill.setStartAddressCode(departureCityCode);
        bill.setEvectionCityCode(terminiCityCode);
        // Integer.valueOf takes the business-days text as entered, so a value such as "3" is sent
        // as 3.
        bill.setEvectionDayNumber(Integer.valueOf(getText2(businessDaysTextView)));
        bill.setCostBudgets(budgets);
        bill.setIfAdvance(cashAdvanceToggle.isToggleOn());
        List<WriteOffCashAdvanceBill> writeOffCashAdvanceBills = new ArrayList<>();
        // Reservation ids are sent only while the reservation toggle is on; with it off, an empty
        // list is sent even if rows remain in reservesById.
        if (travelReservationToggle != null && travelReservationToggle.isToggleOn()) {
            for (TravelReserve reserve : reservesById.values()) {
                writeOffCashAdvanceBills.add(new WriteOffCashAdvanceBill(reserve.getId()));
            }
        }
        bill.setTravelBook(writeOffCashAdvanceBills);
        // An empty uuid means a new bill and a save call; otherwise the existing bill of this bill
        // type is updated.
        if (TextUtils.isEmpty(getUuid())) {
            DaltazaSaasApi.getInstance(this).saveTravelApplication(bill, getSaveCallback());
        } else {
            DaltazaSaasApi.getInstance(this).updateTravelApplicationBusiness(getBillType(), getUuid(), bill, getSaveCallback());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        clickedView = view;
        switch (view.getId()) {
            // Opens the reservation chooser with the ids already picked. When the launching intent
            // has a uuid, the current reservations are also sent as JSON; the result comes back as
            // request 40.
            case R.id.ll_travel_reservation:
                ArrayList<String> reserveIds = new ArrayList<>();
                for (TravelReserve reserve : reservesById.values()) {
                    reserveIds.add(reserve.getId());
                }
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(getIntentBundle().getString("uuid"))) {
                    bundle.putString("existsTravelReserves", JsonUtils.toJson(new ArrayList<>(reservesById.values())));
                }
                bundle.putStringArrayList("selectedTravelReserve", reserveIds);
                openActivityForResult(ChooseTravelReserveActivity.class, bundle, 40);
                break;
            case R.id.btn_departure_time:
                // Preloads the dialog with the current value (null if none is set yet);
                // clickedView tells onDateSet which date to write.
                dateTimeDialog.setDate(departureDate);
                dateTimeDialog.show();
                break;
            case R.id.btn_return_time:
                dateTimeDialog.setDate(returnDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_business_days:
                // The business-days value is typed in a separate edit screen, with the current
                // text as its starting value; the result comes back as request 31.
                startEditActivity(R.string.lable_business_days, R.string.hint_please_input_business_days, getText2(businessDaysTextView), InputType.TYPE_CLASS_NUMBER, 31);
                break;
            case R.id.btn_departure_place:
                openActivityForResult(ChooseCityActivity.class, 65523);
                break;
            case R.id.btn_termini:
                openActivityForResult(ChooseCityActivity.class, 65524);
                break;
            case R.id.btn_add_budget:
                budgetDialog.show();
                break;
            // Swaps departure and destination. For example, departure A with code a and
            // destination B with code b become departure B/b and destination A/a. The codes swap
            // through a temporary, and the departure name is read from its button text before it
            // is overwritten.
            case R.id.ib_switch:
                String code = departureCityCode;
                departureCityCode = terminiCityCode;
                terminiCityCode = code;
                String city = getText2(departurePlaceButton);
                departureCity = terminiCity;
                terminiCity = city;
                departurePlaceButton.setText(departureCity);
                terminiButton.setText(terminiCity);
                break;
        }
    }

    @Override
    public boolean isInputValid() {
        // An empty business-days text counts as 0 here, so the day comparison below needs no null
        // handling; emptiness is rejected separately by the chain.
        String businessDays = getText2(businessDaysTextView);
        double days = TextUtils.isEmpty(businessDays) ? 0 : Double.valueOf(businessDays);
        // The && chain short-circuits, so the getTime calls and the getDaysBetween call run only
        // after both dates have passed their null checks. The cash-payment check applies only
        // while the cash-advance toggle is on.
        return super.isInputValid() &&
                !TextUtils.isEmpty(getText2(businessDaysTextView)) &&
                !TextUtils.isEmpty(getText2(departurePlaceButton)) &&
                !TextUtils.isEmpty(getText2(terminiButton)) &&
                departureDate != null &&
                returnDate != null &&
                budgets.size() > 0 &&
                (!cashAdvanceToggle.isToggleOn() || isCashPaymentValid()) &&
                returnDate.getTime() >= departureDate.getTime() &&
                days <= NetworkUtils.getDaysBetween(departureDate, returnDate);
    }

    @Override
    public void onValidationFailed() {
        // Base-class failures are reported by the base class first; the checks below only run once
        // those pass.
        if (!super.isInputValid()) {
            super.onValidationFailed();
            return;
        }

        String businessDays = getText2(businessDaysTextView);
        double days = TextUtils.isEmpty(businessDays) ? 0 : Double.valueOf(businessDays);
        // The checks follow the same order as isInputValid, and only the first one that fails
        // shows a toast; for example, a missing departure city hides a missing date until the city
        // is chosen.
        if (TextUtils.isEmpty(getText2(businessDaysTextView))) {
            showToast(R.string.toast_please_set_business_days);
        } else if (TextUtils.isEmpty(getText2(departurePlaceButton))) {
            showToast(R.string.toast_please_choose_departure_city);
        } else if (TextUtils.isEmpty(getText2(terminiButton))) {
            showToast(R.string.toast_please_choose_return_city);
        } else if (departureDate == null) {
            showToast(R.string.toast_please_choose_departure_time);
        } else if (returnDate == null) {
            showToast(R.string.toast_please_choose_return_time);
        } else if (budgets.size() == 0) {
            showToast(R.string.toast_please_add_travel_budget);
        } else if (cashAdvanceToggle.isToggleOn() && !isCashPaymentValid()) {
            showCashPaymentError();
        } else if (departureDate.getTime() > returnDate.getTime()) {
            showToast(R.string.toast_departure_time_max_end_time);
        } else if (days > NetworkUtils.getDaysBetween(departureDate, returnDate)) {
            showToast(R.string.toast_travel_days_error);
        }
    }

    @Override
    public void onToggle(View view, boolean checked) {
        // Shows or hides the section that belongs to a toggle; any other view id leaves v null and
        // changes nothing.
        View v = null;
        switch (view.getId()) {
            case R.id.tb_add_travel_reservation:
                v = travelReservationLayout;
                break;
            case R.id.tb_cash_advance:
                v = cashAdvanceLayout;
                break;
        }

        if (v != null) {
            v.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void create(SwipeMenu menu) {
        // The single menu item is a delete button. Neither menu listener reads the index argument,
        // because there is only one item.
        Resources resources = getResources();
        // delete
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date time, String dateString, String timeString) {
        // The date is formatted once and written to whichever date button opened the dialog, as
        // recorded in clickedView.
        String dateText = CommonConstants.dateFormat.format(date);
        switch (clickedView.getId()) {
            case R.id.btn_departure_time:
                departureDate = date;
                departureTimeButton.setText(dateText);
                break;
            case R.id.btn_return_time:
                returnDate = date;
                returnTimeButton.setText(dateText);
                break;
        }


    }

    @Override
    public void onBudgetSave(Budget budget) {
        // A new budget goes to both budgets and the adapter so they stay in step, then the list is
        // made visible.
        budgets.add(budget);
        travelBudgetAdapter.add(budget);
        if (travelBudgetAdapter.getCount() == 0) {
            travelBudgetListView.setVisibility(View.GONE);
        } else {
            travelBudgetListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddressSelected(Dialog dialog, String address) {
        // Handles a city chosen from the address dialog, choosing departure or destination from
        // clickedView as onDateSet does with dates.
        City city = addressDialog.getSelectedCity();
        switch (clickedView.getId()) {
            case R.id.btn_departure_place:
                departureCity = city.getCityName();
                departureCityCode = city.getCode();
                departurePlaceButton.setText(city.getCityName());
                break;
            case R.id.btn_termini:
                terminiCity = city.getCityName();
                terminiCityCode = city.getCode();
                terminiButton.setText(city.getCityName());
                break;
        }
    }

    /**
     * Called by onSuccess. It calls super.onSuccess so that it does not recurse into
     * this class's override.
     */
    public void fillDetail(SaveTravelApplicationBillDetail detail) {
        super.onSuccess(detail);

        // The approval type id is stored, and its display name is looked up through
        // ApprovalTypeController.
        final int approvalType = detail.getApprovalType();
        super.setApprovalMethodId(approvalType);
        super.setApprovalMethod(ApprovalTypeController.getInstance(context).getApprovalName(approvalType));

        String department = detail.getTallyDepartName();
        super.setPostDepartment(detail.getTallyDepartId(), department);
        super.setAccountingDept(department);

        String project = detail.getTallyProjectName();
        super.setProject(detail.getTallyProjectId(), project);
        super.setProject(project);

        // The payment method starts empty; it is filled in later by the asynchronous lookup below,
        // and only when the bill has a cash advance.
        super.setPaymentMethod(null);
        super.setRemark(detail.getRemark());
        List<CostBudget> budgetList = detail.getCostBudgets();
        // Both the adapter and budgets are cleared before the loaded budgets are added, so a
        // repeated load replaces the list instead of appending to it.
        travelBudgetAdapter.clear();
        budgets.clear();
        if (budgetList != null) {
            travelBudgetAdapter.addAll(budgetList);
            budgets.addAll(budgetList);
        }
        if (travelBudgetAdapter.getCount() == 0) {
            travelBudgetListView.setVisibility(View.GONE);
        } else {
            travelBudgetListView.setVisibility(View.VISIBLE);

        }

        // Stored epoch milliseconds become Date objects and formatted button texts.
        departureDate = new Date(detail.getStartDate());
        returnDate = new Date(detail.getLeaveDate());
        departureTimeButton.setText(CommonConstants.dateFormat.format(departureDate));
        returnTimeButton.setText(CommonConstants.dateFormat.format(returnDate));

        departureCity = detail.getStartAddressCity();
        terminiCity = detail.getEvectionCity();

        departureCityCode = detail.getStartAddressCode();
        terminiCityCode = detail.getEvectionCityCode();
        departurePlaceButton.setText(departureCity);
        terminiButton.setText(terminiCity);

        // The stored day count is shown as text, so a later save reads it back through the same
        // text view.
        businessDaysTextView.setText(String.valueOf(detail.getEvectionDayNumber()));

        boolean isAdvanced = detail.isIfAdvance();
        // Without a cash advance, the payment, currency and bank fields are skipped; the toggle is
        // switched off and its section hidden.
        if (!isAdvanced) {
            cashAdvanceToggle.setToggle(false);
            // onToggle() is called directly so the layout visibility follows the toggle state that
            // was just set.
            onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
            return;
        }

        // Looks up the stored payment type and sets its name as the payment method when the lookup
        // succeeds. On failure nothing is set, so the method stays null from the line above.
        super.findPaymentType(detail.getPayType(), new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onPaymentTypeLoaded((StaticData.PaymentTypeBean) result);
            }

            @Override
            public void onFailure(int code, String message) {

            }

            public void onPaymentTypeLoaded(StaticData.PaymentTypeBean paymentTypeBean) {
                setPaymentMethod(paymentTypeBean.getName());

            }
        });
        // Currency id and currency name are both set; the name comes from
        // SettlementCurrencyManager.
        final int currencyId = detail.getCurrencySettleType();
        super.setCurrency(currencyId);
        super.setCurrency(SettlementCurrencyManager.getInstance(context).getCurrencyName(currencyId));
        super.setBeneficiary(detail.getReceiver());
        super.setCardNo(detail.getBankNo());
        super.setBankAccount(detail.getBankName());

        // The toggle is switched on last, after the advance fields are filled, and onToggle then
        // shows the cash-advance section.
        cashAdvanceToggle.setToggle(true);
        onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a reservation row opens its booking screen, using the reservation's type, id and
        // status.
        TravelReserve reserve = (TravelReserve) parent.getItemAtPosition(position);
        int applyType = reserve.getTbType();
        String applyId = reserve.getId();
        int status = reserve.getStatus();
        TravelUtils.openBookingActivity(context, applyType, applyId, status);
    }

    private void showApprovers(List<TravelReserve> reserves) {
        // Replaces the whole reservation list. Entries with the same id collapse into one, the
        // later one winning, and rows follow the HashMap value order, not the input order. A null
        // list empties it.
        reservesById.clear();
        travelReservationAdapter.clear();
        if (reserves != null) {
            for (TravelReserve reserve : reserves) {
                reservesById.put(reserve.getId(), reserve);
            }
            travelReservationAdapter.addAll(reservesById.values());
        }
        // The reservation toggle is on exactly when at least one reservation remains; onToggle is
        // then called so the section's visibility matches the toggle.
        if (travelReservationAdapter.getCount() == 0) {
            travelReservationListView.setVisibility(View.GONE);
            travelReservationToggle.setToggle(false);
        } else {
            travelReservationListView.setVisibility(View.VISIBLE);
            travelReservationToggle.setToggle(true);
        }
        onToggle(travelReservationToggle, travelReservationToggle.isToggleOn());
    }


}
