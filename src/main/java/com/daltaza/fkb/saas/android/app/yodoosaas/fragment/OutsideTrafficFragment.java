/*
 * Backs the outside-traffic expense form: origin and destination text, departure and arrival
 * date-times, and a vehicle choice, on top of the shared cost form in CostFormFragment. Clicks on
 * each row open a date-time dialog, a vehicle dialog or a text-input screen, and the results come
 * back through onDateSet, onChosen and onActivityResult into the fields and text views. fillDetail
 * loads an existing record into the same state, and onRefresh sends that state to
 * saveOutTravelBasebill. The dialogs are built in initData and used in initListener and
 * initStatus, so initData must run first.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.VehicleChooseDialog3;

import java.util.Date;

/**
 * 类说明:费用报销外出交通费用
 */
public class OutsideTrafficFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener
        , VehicleChooseDialog3.OnVehicleChosenListener {

    @FieldIndex(index = R.id.ll_origin)
    private View originLayout;
    @FieldIndex(index = R.id.tv_origin)
    private TextView originText;

    @FieldIndex(index = R.id.ll_destination)
    private View destinationLayout;
    @FieldIndex(index = R.id.tv_destination)
    private TextView destinationText;

    @FieldIndex(index = R.id.ll_departure_time)
    private View departureTimeLayout;
    @FieldIndex(index = R.id.tv_departure_time)
    private TextView departureTimeText;


    @FieldIndex(index = R.id.ll_arrival_time)
    private View arrivalTimeLayout;
    @FieldIndex(index = R.id.tv_arrival_time)
    private TextView arrivalTimeText;

    @FieldIndex(index = R.id.ll_vehicle)
    private View vehicleLayout;
    @FieldIndex(index = R.id.tv_vehicle)
    private TextView vehicleText;

    /**
     * A single date-time dialog serves both the departure and the arrival rows; currentView tells
     * onDateSet which row opened it.
     */
    private DateTimeDialog dateTimeDialog;
    private VehicleChooseDialog3 vehicleDialog;

    /**
     * Set only by fillDetail; onRefresh in EDIT mode reads its id, so that mode needs fillDetail
     * to have run first.
     */
    private ExpensesDetail expensesDetail;

    /**
     * The row clicked last, recorded by handleClick and read by onDateSet to route the picked
     * date.
     */
    private View currentView;
    /**
     * Both times stay null until picked or loaded, and onRefresh sends 0 for a null one.
     */
    private Date departureTime;
    private Date arrivalTime;

    /**
     * Null until a vehicle is chosen or loaded; canSubmit requires it.
     */
    private StaticData.OutTravelBean vehicle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_outside_traffic, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        dateTimeDialog = new DateTimeDialog(getBaseActivity());

        vehicleDialog = new VehicleChooseDialog3(getBaseActivity());

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        // Both date rows pick a date with a time of day, which minuteFormat later shows.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);

        // In read-only mode the rows are not clickable, so handleClick never opens a dialog there.
        departureTimeLayout.setClickable(isEditable());
        originLayout.setClickable(isEditable());
        arrivalTimeLayout.setClickable(isEditable());
        destinationLayout.setClickable(isEditable());
        vehicleLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);

        dateTimeDialog.setOnDateSetListener(this);

        vehicleDialog.setOnVehicleChosenListener(this);
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);

        // Recorded for every click, not only date rows, so onDateSet routes by whichever row was
        // clicked last.
        currentView = view;

        switch (view.getId()) {
            case R.id.ll_departure_time:
                dateTimeDialog.setTitle(R.string.title_choose_departure_time);
                dateTimeDialog.setDate(departureTime);
                dateTimeDialog.show();
                break;
            case R.id.ll_origin:
                // 38 is the request code that onActivityResult matches to write the returned text
                // into originText.
                showTipDialog(R.string.lable_origin, R.string.hint_please_input_origin, getText2(originText), null, 38);
                break;
            case R.id.ll_arrival_time:
                dateTimeDialog.setTitle(R.string.title_choose_arrival_time);
                // The arrival dialog opens on the current arrival time, or else on the departure
                // time so that the two are likely close; with neither set it gets null.
                if (arrivalTime != null) {
                    dateTimeDialog.setDate(arrivalTime);
                } else if (departureTime != null) {
                    dateTimeDialog.setDate(departureTime);
                } else {
                    dateTimeDialog.setDate(arrivalTime);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_destination:
                // 39 is matched in onActivityResult to fill destinationText.
                showTipDialog(R.string.lable_destination, R.string.hint_please_input_destination, getText2(destinationText), null, 39);
                break;
            case R.id.ll_vehicle:
                vehicleDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker picker, Date day, Date time, String dayText, String timeText) {
        // Only the day value is stored and shown; the separate time and text arguments are not
        // used here.
        switch (currentView.getId()) {
            case R.id.ll_arrival_time:
                arrivalTime = day;
                arrivalTimeText.setText(CommonConstants.minuteFormat.format(day));
                break;
            case R.id.ll_departure_time:
                departureTime = day;
                departureTimeText.setText(CommonConstants.minuteFormat.format(day));
                break;
            default:
                break;
        }

    }

    @Override
    public void onChosen(int index, StaticData.OutTravelBean outTravelBean) {
        // A null choice leaves the old label showing, but vehicle is still set to null, so
        // canSubmit then fails.
        if (outTravelBean != null) {
            vehicleText.setText(outTravelBean.getName());
        }
        vehicle = outTravelBean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens or screens returning no data change nothing.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 38:
                originText.setText(getResultText(data));
                break;
            case 39:
                destinationText.setText(getResultText(data));
                break;
            // These two codes carry a ServerAddress under "commonAddress", and its display address
            // fills the origin or the destination row.
            case 65523:
                // common address picked for the origin
                ServerAddress departure = (ServerAddress) data.getSerializableExtra("commonAddress");
                originText.setText(departure.getShowAddress());
                break;
            case 65524:
                // common address picked for the destination
                ServerAddress arrival = (ServerAddress) data.getSerializableExtra("commonAddress");
                destinationText.setText(arrival.getShowAddress());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Times go to the API as epoch milliseconds, with 0 standing for a time not yet set.
        long departureTime = this.departureTime != null ? this.departureTime.getTime() : 0;
        long arrivalTime = this.arrivalTime != null ? this.arrivalTime.getTime() : 0;
        String origin = getText2(originText);
        String destination = getText2(destinationText);

        getLoadingDialog(getBaseActivity()).show();
        // CREATE sends no record id; EDIT adds the id of the record loaded by fillDetail.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveOutTravelBasebill(buildRequestJson(), departureTime, origin, arrivalTime, destination, vehicle,
                    createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveOutTravelBasebill(buildRequestJson(), expensesDetail.getId(), departureTime, origin, arrivalTime, destination, vehicle,
                    createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Shows at most one toast, checking departure before vehicle; the arrival time is optional
        // here, as in canSubmit.
        if (departureTime == null) {
            showToast(R.string.toast_please_choose_departure_time);
        } else if (vehicle == null) {
            showToast(R.string.toast_please_choose_vehicle);
        }
    }

    @Override
    public boolean canSubmit() {
        return super.canSubmit() && departureTime != null && vehicle != null;
    }

    @Override
    public boolean isSupported() {
        // Equal times are rejected too: departure 10:00 and arrival 10:00 gives 10:00 >= 10:00, so
        // the toast shows and false is returned.
        if (departureTime != null && arrivalTime != null && departureTime.getTime() >= arrivalTime.getTime()) {
            showToast(R.string.toast_departure_time_max_arrival_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void fillDetail(ExpensesDetail expensesDetail) {
        super.fillDetail(expensesDetail);
        this.expensesDetail = expensesDetail;
        // The text rows are filled straight from the record's start and destination address
        // fields.
        originText.setText(expensesDetail.getTpStartAddressId());
        destinationText.setText(expensesDetail.getTpDestinationAddressId());

        long startDate = expensesDetail.getStartDate();
        long abortDate = expensesDetail.getAbortDate();
        // A stored date of 0 or less is read as unset and leaves the current time and its label as
        // they are.
        if (startDate > 0) {
            departureTime = new Date(startDate);
            departureTimeText.setText(CommonConstants.minuteFormat.format(departureTime));
        }

        if (abortDate > 0) {
            arrivalTime = new Date(abortDate);
            arrivalTimeText.setText(CommonConstants.minuteFormat.format(arrivalTime));
        }

        int transportType = expensesDetail.getTpTransportType();
        // The stored transport type is matched to a vehicle through the dialog's list; with no
        // match the label is cleared and vehicle becomes null.
        StaticData.OutTravelBean outTravelBean = vehicleDialog.getVehicleById(transportType);
        if (outTravelBean != null) {
            vehicleText.setText(outTravelBean.getName());
        } else {
            vehicleText.setText(null);
        }
        this.vehicle = outTravelBean;
    }

    @Override
    public void onAmountChanged(double rate, double max, Currency currency) {
        super.onAmountChanged(rate, max, currency);
        // A max of 0 never flags the amount; otherwise rate 120 against max 100 gives true, and
        // rate 100 against max 100 gives false.
        setOverStandard(max != 0 && rate > max);
    }
}
