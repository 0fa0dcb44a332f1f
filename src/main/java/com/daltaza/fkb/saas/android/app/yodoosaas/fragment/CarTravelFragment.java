/*
 * Form for a private-car expense: the user enters a licence plate, departure and arrival times,
 * start and end places and kilometres, and the form saves them through
 * DaltazaSaasApi.saveCarGasBasebillDefault. Text fields are edited with showTipDialog, and each
 * result comes back in onActivityResult under the request code that handleClick passed. Both times
 * use one shared DateTimeDialog, whose callback onDateSet reads clickedView to know which row was
 * tapped. Kilometres times the current standard become the amount, and onAmountChanged flags the
 * form as over standard when the amount per kilometre exceeds the standard. canSubmit,
 * checkInvoiceAmount and isSupported check required fields and time order, and onRefresh sends a
 * create request or an edit request carrying the id kept by fillDetail.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 私车公用
 */
public class CarTravelFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    /**
     * Each annotated field is paired with the view id in its annotation; the ll_ rows take taps
     * and the tv_ views show their values.
     */
    @FieldIndex(index = R.id.ll_license)
    private View mLicenseLayout;
    @FieldIndex(index = R.id.ll_departure_time)
    private View mDepartureTimeLayout;
    @FieldIndex(index = R.id.ll_arrival_time)
    private View mArrivalTimeLayout;
    @FieldIndex(index = R.id.ll_point_of_departure)
    private View mPointOfDepartureLayout;
    @FieldIndex(index = R.id.ll_reach_place)
    private View mReachPlaceLayout;
    @FieldIndex(index = R.id.ll_travel_kilometer)
    private View mTravelKilometerLayout;
    @FieldIndex(index = R.id.tv_license)
    private TextView mlicenseText;
    @FieldIndex(index = R.id.tv_departure_time)
    private TextView mDepartureTimeText;
    @FieldIndex(index = R.id.tv_arrival_time)
    private TextView mArrivalTimeText;
    @FieldIndex(index = R.id.tv_point_of_departure)
    private TextView mPointOfDepartureText;
    @FieldIndex(index = R.id.tv_reach_place)
    private TextView mReachPlaceText;
    @FieldIndex(index = R.id.tv_travel_kilometer)
    private TextView mTravelKilometerText;

    /**
     * One dialog serves both departure and arrival, so clickedView must tell onDateSet which of
     * the two was being edited.
     */
    private DateTimeDialog dateTimeDialog;
    /**
     * Null until picked or loaded; canSubmit requires it and onRefresh sends 0 while it is null.
     */
    private Date departureTime; //出发时间
    /**
     * Optional: a null value is sent as 0 and skips the order check in isSupported.
     */
    private Date arrivalTime;  //到达时间
    /**
     * Set by handleClick before the dialog opens and read by onDateSet, which receives no row id
     * of its own.
     */
    private View clickedView;
    /**
     * Stored by fillDetail; the EDIT branch of onRefresh reads its id, so an edit relies on
     * fillDetail having run first.
     */
    private ExpensesDetail expensesDetail;
    /**
     * Latest standard from onStandardUpdated or onAmountChanged, used as amount per kilometre when
     * kilometres are entered; 0 means no standard is known.
     */
    private double rate;
    /**
     * Amount last passed to onAmountChanged, replayed after a kilometre change so the checks use
     * the new distance.
     */
    private double lastAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_utilities, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Must run before initListener and initStatus, because both of them configure this dialog.
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        hideInvoiceSection(false);
        // Both time rows pick a date and a time of day, and no other row uses the dialog, so the
        // type is set once here.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Rows react to taps only when the form is editable, so a read-only form shows its values
        // but opens no editors.
        mLicenseLayout.setClickable(isEditable());
        mDepartureTimeLayout.setClickable(isEditable());
        mArrivalTimeLayout.setClickable(isEditable());
        mPointOfDepartureLayout.setClickable(isEditable());
        mReachPlaceLayout.setClickable(isEditable());
        mTravelKilometerLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onStandardUpdated(double standard) {
        super.onStandardUpdated(standard);
        rate = standard;
    }
    //选择器的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results with no intent are ignored. Codes 9, 38, 39 and 255 match
        // the codes handleClick passed for licence, departure place, destination and kilometres.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 9:
                    mlicenseText.setText(getResultText(data));
                    break;
                case 38:
                    mPointOfDepartureText.setText(getResultText(data));
                    break;
                case 39:
                    mReachPlaceText.setText(getResultText(data));
                    break;
                // Codes 253 and 254 return a ServerAddress in the commonAddress extra, and its
                // display text fills the departure place or the destination.
                case 253:
                    ServerAddress serverAddress = (ServerAddress) data
                            .getSerializableExtra("commonAddress");
                    mPointOfDepartureText.setText(serverAddress.getShowAddress());
                    break;
                case 254:
                    ServerAddress serverAddress2 = (ServerAddress) data
                            .getSerializableExtra("commonAddress");
                    mReachPlaceText.setText(serverAddress2.getShowAddress());
                    break;
                case 255:
                    String liecageText1 = getResultText(data);
                    // A kilometre value of exactly 0 is refused with a toast and the old value is
                    // kept; an empty result still goes to the else branch and clears the field.
                    if (!TextUtils.isEmpty(liecageText1) && Double.valueOf(liecageText1) == 0) {
                        showToast(R.string.toast_total_kilometer_is_0);
                    } else {
                        mTravelKilometerText.setText(liecageText1);
                        // The amount becomes kilometres times rate, e.g. 120 km at 0.8 gives 96;
                        // with a rate of 0 the amount is left as it is.
                        if(!TextUtils.isEmpty(liecageText1) && rate!=0){
                            super.updateAmount(Double.parseDouble(liecageText1)*rate);
                        }
                        // Replays the last amount with the current rate, so setMaxRatio and the
                        // over-standard flag are recomputed against the new kilometres.
                        onAmountChanged(lastAmount,rate,null);
                    }
                    break;
            }
        }
    }

    @Override
    public void fillDetail(ExpensesDetail expenses) {
        super.fillDetail(expenses);
        expensesDetail = expenses;
        mPointOfDepartureText.setText(expenses.getCgStartAddressId());
        mReachPlaceText.setText(expenses.getCgDestinationAddressId());
        long departure = expenses.getStartDate();
        long arrival = expenses.getAbortDate();
        // A stored time of 0 or less means unset, so the Date stays null and the text is left
        // unchanged.
        if (departure > 0) {
            departureTime = new Date(departure);
            mDepartureTimeText.setText(CommonConstants.minuteFormat.format(departureTime));

        }

        if (arrival > 0) {
            arrivalTime = new Date(arrival);
            mArrivalTimeText.setText(CommonConstants.minuteFormat.format(arrivalTime));
        }
        mlicenseText.setText(expenses.getCarNo());
        mTravelKilometerText.setText(String.valueOf(expenses.getCgDriveKM()));
    }
    //点击之后的界面跳转
    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Remembered here so the shared date dialog's callback can send the picked value to this
        // row.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_license:
                showTipDialog(R.string.lable_license_plate_number, R.string.hint_please_input_license_plate_number,
                        getText2(mlicenseText), null, 9);
                break;
            case R.id.ll_departure_time:
                dateTimeDialog.setTitle(R.string.lable_departure_time);
                dateTimeDialog.setDate(departureTime);
                dateTimeDialog.show();
                break;
            case R.id.ll_arrival_time:
                dateTimeDialog.setTitle(R.string.lable_arrival_time);
                // With no arrival chosen yet, the picker opens on the departure time; otherwise it
                // shows the arrival, which may still be null.
                if(arrivalTime==null&&departureTime!=null) {
                    dateTimeDialog.setDate(departureTime);
                }else{
                    dateTimeDialog.setDate(arrivalTime);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_point_of_departure:
                showTipDialog(R.string.lable_point_of_departure,
                        R.string.hint_please_input_point_of_departure, getText2(mPointOfDepartureText), null, 38);
                break;
            case R.id.ll_reach_place:
                showTipDialog(R.string.lable_reach_place,
                        R.string.hint_please_input_reach_place, getText2(mReachPlaceText), null, 39);
                break;
            case R.id.ll_travel_kilometer:
                showTipDialog(R.string.lable_travel_kilometer,
                        R.string.hint_please_input_travel_kilometer, getText2(mTravelKilometerText), 2, 255);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date date2, String date3, String time) {
        // Only the first Date is read. It is stored as picked and shown formatted to the minute.
        String datetime = CommonConstants.minuteFormat.format(date);
        switch (clickedView.getId()) {
            case R.id.ll_departure_time:
                departureTime = date;
                mDepartureTimeText.setText(datetime);
                break;
            case R.id.ll_arrival_time:
                arrivalTime = date;
                mArrivalTimeText.setText(datetime);
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        String departure = getText2(mPointOfDepartureText);
        String arrival = getText2(mReachPlaceText);
        // Unset times are sent as 0.
        long departureTimes = departureTime != null ? departureTime.getTime() : 0;
        long arrivalTimes = arrivalTime != null ? arrivalTime.getTime() : 0;
        showProgress(getBaseActivity()).show();

        // CREATE sends the field values alone; EDIT also sends the id of the detail that
        // fillDetail stored.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveCarGasBasebillDefault
                    (buildRequestJson(),
                            getText2(mlicenseText),
                            departureTimes,
                            arrivalTimes,
                            departure,
                            arrival,
                            getText2(mTravelKilometerText),
                            createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveCarGasBasebillDefault
                    (buildRequestJson(),
                            expensesDetail.getId(),
                            getText2(mlicenseText),
                            departureTimes,
                            arrivalTimes,
                            departure,
                            arrival,
                            getText2(mTravelKilometerText),
                            createExpensesListCallback());
        }

    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Only one toast is shown, for the first missing item in the order licence, departure
        // time, kilometres; the arrival time is never demanded here.
        if (TextUtils.isEmpty(getText2(mlicenseText))) {
            showToast(R.string.toast_please_choose_license);
        } else if (departureTime == null) {
            showToast(R.string.toast_please_choose_departure_time);
        } else if (TextUtils.isEmpty(getText2(mTravelKilometerText))) {
            showToast(R.string.toast_please_set_travel_kilometer);
        }
    }

    @Override
    public boolean canSubmit() {
        // Adds the same three requirements as checkInvoiceAmount to the base checks; places and
        // arrival time stay optional.
        return super.canSubmit()
                && departureTime != null
                && !TextUtils.isEmpty(getText2(mlicenseText))
                && !TextUtils.isEmpty(getText2(mTravelKilometerText));
    }
    //出发时间大于到达时间的判断
    @Override
    public boolean isSupported() {
        // Checked only when both times exist, and equal times fail too: departure and arrival both
        // at 09:00 give a toast and false without reaching the base check.
        if(departureTime != null && arrivalTime != null && departureTime.getTime() >= arrivalTime.getTime()){
            showToast(R.string.toast_departure_time_max_arrival_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double standard, Currency currency) {
        super.onAmountChanged(amount, standard, currency);
        // Both values are cached, so a later kilometre entry can recompute the amount and replay
        // this check.
        rate = standard;
        lastAmount = amount;
        String kilometerString = getText2(mTravelKilometerText);
        // An empty kilometre field counts as 0.
        double kilometer = TextUtils.isEmpty(kilometerString) ? 0 : Double.valueOf(kilometerString);
        setMaxRatio(kilometer);
        // Compares the amount per kilometre with the standard: 200 over 100 km is 2.0 per km,
        // which is above a standard of 1.5. A zero standard or zero kilometres never set the flag,
        // which also avoids dividing by zero.
        setOverStandard(standard != 0 && kilometer != 0 && amount / kilometer > standard);
    }
}
