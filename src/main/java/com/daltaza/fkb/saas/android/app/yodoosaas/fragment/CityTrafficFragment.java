/*
 * Drives the city transport expense form on top of CostFormFragment. initData creates the date and
 * vehicle dialogs, initListener sets each row's clickability from isEditable, and initStatus
 * registers this fragment as the dialogs' listener, so both dialogs must exist before those two
 * run. A tap in handleClick records the row and opens a dialog or a text prompt, and the answers
 * come back through onDateSet, onVehicleSelected or onActivityResult into the fields and labels.
 * fillDetail loads a saved detail, and onRefresh sends the form through saveLocalTravelBasebill,
 * passing the detail id only when editing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.VehicleChooseDialog;

import java.util.Date;

/**
 * 市内交通费: departure and arrival time, origin, destination and a local vehicle (bus, subway,
 * taxi...), saved through saveLocalTravelBasebill (type 1).
 */
public class CityTrafficFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener,
        VehicleChooseDialog.VehicleSelectListener {

    @FieldIndex(index = R.id.ll_departure_time)
    private View departureTimeLayout;
    @FieldIndex(index = R.id.tv_departure_time)
    private TextView departureTimeText;
    @FieldIndex(index = R.id.ll_arrival_time)
    private View arrivalTimeLayout;
    @FieldIndex(index = R.id.tv_arrival_time)
    private TextView arrivalTimeText;
    @FieldIndex(index = R.id.ll_origin)
    private View originLayout;
    @FieldIndex(index = R.id.tv_origin)
    private TextView originText;
    @FieldIndex(index = R.id.ll_destination)
    private View destinationLayout;
    @FieldIndex(index = R.id.tv_destination)
    private TextView destinationText;
    @FieldIndex(index = R.id.ll_vehicle)
    private View vehicleLayout;
    @FieldIndex(index = R.id.tv_vehicle)
    private TextView vehicleText;

    /**
     * One date dialog serves both time rows, and clickedView tells onDateSet which row asked.
     */
    private DateTimeDialog dateDialog;
    private VehicleChooseDialog vehicleDialog;
    /** The row that opened the shared date dialog. */
    private View clickedView;
    private Date departureTime;
    private Date arrivalTime;
    private StaticData.LocalTravelBean vehicle;
    private ExpensesDetail detail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_traffic, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateDialog = new DateTimeDialog(getBaseActivity());
        vehicleDialog = new VehicleChooseDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // DATE_TIME makes the picker choose a time as well as a date, which the labels then show
        // to the minute.
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Each row's clickability is set from isEditable() once, when the listeners are set up.
        departureTimeLayout.setClickable(isEditable());
        arrivalTimeLayout.setClickable(isEditable());
        originLayout.setClickable(isEditable());
        destinationLayout.setClickable(isEditable());
        vehicleLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateDialog.setOnDateSetListener(this);
        vehicleDialog.setListener(this);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Recorded for every tap, before the switch, so that onDateSet can match the dialog's
        // answer to the row that opened it.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_departure_time:
                dateDialog.setTitle(R.string.title_choose_departure_time);
                dateDialog.setDate(departureTime);
                dateDialog.show();
                break;
            case R.id.ll_arrival_time:
                dateDialog.setTitle(R.string.title_choose_arrival_time);
                // With no arrival chosen yet the picker opens at the departure time; with neither
                // set it is given null.
                dateDialog.setDate(arrivalTime != null ? arrivalTime : departureTime);
                dateDialog.show();
                break;
            case R.id.ll_origin:
                // Request code 38 brings the typed origin back through onActivityResult, and 39
                // does the same for the destination.
                showTipDialog(R.string.lable_origin, R.string.hint_please_input_origin, getText2(originText), null, 38);
                break;
            case R.id.ll_destination:
                showTipDialog(R.string.lable_destination, R.string.hint_please_input_destination, getText2(destinationText), null, 39);
                break;
            case R.id.ll_vehicle:
                vehicleDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker picker, Date date, Date time, String dateText, String timeText) {
        // The picked date goes into the field and its label; if any other row opened the dialog,
        // both times stay as they were.
        if (clickedView.getId() == R.id.ll_departure_time) {
            departureTime = date;
            departureTimeText.setText(CommonConstants.minuteFormat.format(date));
        } else if (clickedView.getId() == R.id.ll_arrival_time) {
            arrivalTime = date;
            arrivalTimeText.setText(CommonConstants.minuteFormat.format(date));
        }
    }

    @Override
    public void onVehicleSelected(int selectedPos, StaticData.LocalTravelBean bean) {
        vehicle = bean;
        // A null bean clears both the selection and the label.
        vehicleText.setText(bean != null ? bean.getName() : null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled prompt, or one that returns no data, leaves the texts unchanged.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 38) {
            originText.setText(getResultText(data));
        } else if (requestCode == 39) {
            destinationText.setText(getResultText(data));
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.detail = detail;
        originText.setText(detail.getTpStartAddressId());
        destinationText.setText(detail.getTpDestinationAddressId());
        // Only positive timestamps count as set; a 0 leaves the field as it was, which on a fresh
        // form is null.
        if (detail.getStartDate() > 0) {
            departureTime = new Date(detail.getStartDate());
            departureTimeText.setText(CommonConstants.minuteFormat.format(departureTime));
        }
        if (detail.getAbortDate() > 0) {
            arrivalTime = new Date(detail.getAbortDate());
            arrivalTimeText.setText(CommonConstants.minuteFormat.format(arrivalTime));
        }
        // The vehicle is looked up by its id through the vehicle dialog; if no bean comes back,
        // the label is cleared.
        vehicle = vehicleDialog.getBeanById(detail.getTpTransportType());
        vehicleText.setText(vehicle != null ? vehicle.getName() : null);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Unset times are sent as 0, which fillDetail reads back as unset.
        long start = departureTime != null ? departureTime.getTime() : 0;
        long end = arrivalTime != null ? arrivalTime.getTime() : 0;
        getLoadingDialog(getBaseActivity()).show();
        // CREATE sends no id, while EDIT passes detail.getId(), so an edit depends on fillDetail
        // having stored the detail first.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveLocalTravelBasebill(buildRequestJson(), start,
                    getText2(originText), end, getText2(destinationText), vehicle, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveLocalTravelBasebill(buildRequestJson(), detail.getId(), start,
                    getText2(originText), end, getText2(destinationText), vehicle, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Names the first missing required field, departure before vehicle: the same two fields
        // that canSubmit checks.
        if (departureTime == null) {
            showToast(R.string.toast_please_choose_departure_time);
        } else if (vehicle == null) {
            showToast(R.string.toast_please_choose_vehicle);
        }
    }

    @Override
    public boolean canSubmit() {
        // Departure time and vehicle are required; origin, destination and arrival may stay empty.
        return super.canSubmit() && departureTime != null && vehicle != null;
    }

    @Override
    public boolean isSupported() {
        // The arrival, when set, must be strictly after the departure.
        if (departureTime != null && arrivalTime != null && departureTime.getTime() >= arrivalTime.getTime()) {
            // Departing at 10:00 and arriving at 10:00 is rejected, because equal times fail; an
            // arrival at 10:01 passes on to the base checks.
            showToast(R.string.toast_departure_time_max_arrival_time);
            return false;
        }
        return super.isSupported();
    }

    /**
     * An amount of 120 against a standard of 100 marks the item over standard, while 100 against
     * 100 does not.
     */
    @Override
    public void onAmountChanged(double amount, double standard, Currency currency) {
        super.onAmountChanged(amount, standard, currency);
        // A standard of 0 means none, so nothing is over.
        setOverStandard(standard != 0 && amount > standard);
    }
}
