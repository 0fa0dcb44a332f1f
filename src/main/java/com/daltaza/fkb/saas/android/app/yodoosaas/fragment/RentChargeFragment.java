/*
 * Form for a house-rent expense: renter, renting unit or person, lease start, lease period,
 * address, and start and end dates of the rent, saved through
 * DaltazaSaasApi.saveHouseLeaseBasebillDefault. Text fields are edited with showTipDialog and come
 * back in onActivityResult under the request code that handleClick passed. The three dates share
 * one DateTimeDialog: handleClick sets its mode for each row, and onDateSet uses clickedView to
 * choose the target field. initListener fills defaults, taking the renter from the current user
 * and setting both rent dates to now. checkInvoiceAmount, canSubmit and isSupported guard required
 * fields and date order, and onAmountChanged marks the form over standard when the amount exceeds
 * the standard.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 房租费用
 */
public class RentChargeFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {
    /**
     * Each annotated field is paired with the view id in its annotation; the ll_ rows take taps
     * and the tv_ views show their values.
     */
    @FieldIndex(index = R.id.ll_rent_man)
    private View mRentManLayout;
    @FieldIndex(index = R.id.ll_rental_units_people)
    private View mRentalUnitsPeopleLayout;
    @FieldIndex(index = R.id.ll_rental_start_time)
    private View mRentalStartTimeLayout;
    @FieldIndex(index = R.id.ll_rent_period)
    private View mRentPeriodLayout;
    @FieldIndex(index = R.id.ll_rent_address)
    private View mRentAddressLayout;
    @FieldIndex(index = R.id.ll_start_time_of_rent)
    private View mStartTimeOfRentLayout;
    @FieldIndex(index = R.id.ll_rent_deadline)
    private View mRentDeadlineLayout;
    @FieldIndex(index = R.id.tv_rent_man)
    private TextView mRentManText;
    @FieldIndex(index = R.id.tv_rental_units_people)
    private TextView mRentalUnitsPeopleText;
    @FieldIndex(index = R.id.tv_rental_start_time)
    private TextView mRentalStartTimeText;
    @FieldIndex(index = R.id.tv_rent_period)
    private TextView mRentPeriodText;
    @FieldIndex(index = R.id.tv_rent_address)
    private TextView mRentAddressText;
    @FieldIndex(index = R.id.tv_start_time_of_rent)
    private TextView mStartTimeOfRentText;
    @FieldIndex(index = R.id.tv_rent_deadline)
    private TextView mRentDeadlineText;

    /**
     * Set in handleClick before the shared dialog opens, so onDateSet knows which of the three
     * dates to store.
     */
    private View clickedView;
    private DateTimeDialog dateTimeDialog;
    /**
     * Null until picked or loaded; canSubmit requires it, and onRefresh sends 0 while it is null.
     */
    private Date rentalStartTime; //起租日期
    /**
     * This date and the deadline below get a default of now in initListener and are replaced in
     * fillDetail, so onRefresh and isSupported read their times directly.
     */
    private Date startTimeOfRent; //租赁起始时间
    private Date rentDeadline; //租赁终止时间
    /**
     * Stored by fillDetail; the EDIT branch of onRefresh reads its id.
     */
    private ExpensesDetail expensesDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rent_charge, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Created here because initListener and initStatus configure this dialog and must run
        // afterwards.
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // This is only a starting type: handleClick sets the type again for each date row before
        // showing the dialog.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Rows react to taps only when the form is editable, so a read-only form shows its values
        // but opens no editors.
        mRentManLayout.setClickable(isEditable());
        mRentalUnitsPeopleLayout.setClickable(isEditable());
        mRentalStartTimeLayout.setClickable(isEditable());
        mRentPeriodLayout.setClickable(isEditable());
        mRentAddressLayout.setClickable(isEditable());
        mStartTimeOfRentLayout.setClickable(isEditable());
        mRentDeadlineLayout.setClickable(isEditable());

        //设置租赁人的默认值
        UserRepository userRepository = UserRepository.getInstance(getBaseActivity());
        // With no current user the renter text stays as laid out; otherwise the user's remark
        // becomes the default renter.
        User user = userRepository.getCurrentUser();
        if (user != null) {
            mRentManText.setText(user.getRemark());
        }
        //租赁起止时间默认值
        startTimeOfRent = new Date();
        rentDeadline = new Date();
        // The two rent dates are shown with dateFormat, without a time of day, matching the DATE
        // mode used when they are edited.
        mStartTimeOfRentText.setText(CommonConstants.dateFormat.format((startTimeOfRent.getTime())));
        mRentDeadlineText.setText(CommonConstants.dateFormat.format(rentDeadline.getTime()));
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 38, 241, 242 and 243 match handleClick: address, renter, unit or person, and lease
        // period. Code 240 returns a ServerAddress in the commonAddress extra, and its display
        // text becomes the address.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 38:
                    mRentAddressText.setText(getResultText(data));
                    break;
                case 240:
                    ServerAddress serverAddress = (ServerAddress) data
                            .getSerializableExtra("commonAddress");
                    mRentAddressText.setText(serverAddress.getShowAddress());
                    break;
                case 241:
                    mRentManText.setText(getResultText(data));
                    break;
                case 242:
                    mRentalUnitsPeopleText.setText(getResultText(data));
                    break;
                case 243:
                    mRentPeriodText.setText(getResultText(data));
                    break;
            }
        }
    }

    @Override
    public void fillDetail(ExpensesDetail expenses) {
        super.fillDetail(expenses);
        expensesDetail = expenses;
        mRentAddressText.setText(expenses.getHlHouseAddressId());
        // The lease start is taken only when it is positive. The rent start and end are converted
        // whatever their value, so a stored 0 still gives a non-null Date.
        if (expenses.getHlStartLeaseDate() > 0) {
            rentalStartTime = new Date(expenses.getHlStartLeaseDate());
            mRentalStartTimeText.setText(CommonConstants.minuteFormat.format(rentalStartTime));
        }
        startTimeOfRent = new Date(expenses.getStartDate());
        rentDeadline = new Date(expenses.getAbortDate());
        mRentManText.setText(expenses.getHlTenant());
        mRentalUnitsPeopleText.setText(expenses.getHlLeasePerson());
        mRentPeriodText.setText(String.valueOf(expenses.getHlLeaseDeadLine()));
        mStartTimeOfRentText.setText(CommonConstants.dateFormat.format(startTimeOfRent));
        mRentDeadlineText.setText(CommonConstants.dateFormat.format(rentDeadline));
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        clickedView = v;
        switch (v.getId()) {
            //房屋租赁1.租赁人2.单位人3.租赁起始时间4.租赁时间段5.入住地址6.租金起始计算时间7.租金截止计算时间(起租时间在前，止租时间在后)
            case R.id.ll_rent_man:
                showTipDialog(R.string.lable_rent_man,
                        R.string.hint_please_input_rent_man, getText2(mRentManText), null, 241);
                break;
            case R.id.ll_rental_units_people:
                showTipDialog(R.string.lable_rental_units_people,
                        R.string.hint_please_input_rental_units_people, getText2(mRentalUnitsPeopleText), null, 242);
                break;
            case R.id.ll_rental_start_time:
                dateTimeDialog.setTitle(R.string.lable_rental_start_time);
                // The shared dialog's type is set on every open, DATE_TIME for the lease start and
                // DATE for the two rent dates, so one row's mode never carries over to the next.
                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
                dateTimeDialog.setDate(rentalStartTime);
                dateTimeDialog.show();
                break;
            case R.id.ll_rent_period:
                showTipDialog(R.string.lable_rent_period,
                        R.string.hint_please_input_rent_period, getText2(mRentPeriodText), null, 243);
                break;
            case R.id.ll_rent_address:
                showTipDialog(R.string.lable_rent_address,
                        R.string.hint_please_input_rent_address, getText2(mRentAddressText), null, 38);
                break;
            case R.id.ll_start_time_of_rent:
                dateTimeDialog.setTitle(R.string.lable_start_time_of_rent);
                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
                // An unset rent start opens on the lease start; otherwise the dialog shows the
                // rent start's own value.
                if (startTimeOfRent == null && rentalStartTime != null) {
                    dateTimeDialog.setDate(rentalStartTime);
                } else {
                    dateTimeDialog.setDate(startTimeOfRent);
                }dateTimeDialog.show();
                break;

            case R.id.ll_rent_deadline:
                dateTimeDialog.setTitle(R.string.lable_rent_deadline);
                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
                // An unset deadline opens on the rent start if there is one, then on the lease
                // start; otherwise the dialog shows its own value, which may be null.
                if (rentDeadline == null && startTimeOfRent != null) {
                    dateTimeDialog.setDate(startTimeOfRent);
                } else if (rentDeadline == null && rentalStartTime != null) {
                    dateTimeDialog.setDate(rentalStartTime);
                } else {
                    dateTimeDialog.setDate(rentDeadline);
                }
                dateTimeDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date date2, String date3, String time) {
        // The lease start is shown to the minute and the two rent dates as dates only; in each
        // case the Date is stored as picked.
        String datetime = CommonConstants.minuteFormat.format(date);
        switch (clickedView.getId()) {
            case R.id.ll_start_time_of_rent:
                startTimeOfRent = date;
                mStartTimeOfRentText.setText(CommonConstants.dateFormat.format(date));
                break;
            case R.id.ll_rental_start_time:
                rentalStartTime = date;
                mRentalStartTimeText.setText(datetime);
                break;
            case R.id.ll_rent_deadline:
                rentDeadline = date;
                mRentDeadlineText.setText(CommonConstants.dateFormat.format(date));
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        String address = getText2(mRentAddressText);
        // An unset lease start is sent as 0, while the two rent dates are read directly and must
        // be non-null here.
        long rentalStartTimes = rentalStartTime != null ? rentalStartTime.getTime() : 0;
        showProgress(getBaseActivity()).show();
        // EDIT sends the same fields plus the id of the detail that fillDetail stored.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveHouseLeaseBasebillDefault
                    (buildRequestJson(),
                            getText2(mRentManText),
                            getText2(mRentalUnitsPeopleText),
                            rentalStartTimes,
                            getText2(mRentPeriodText),
                            address,
                            startTimeOfRent.getTime(),
                            rentDeadline.getTime(),
                            createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveHouseLeaseBasebillDefault
                    (buildRequestJson(),
                            expensesDetail.getId(),
                            getText2(mRentManText),
                            getText2(mRentalUnitsPeopleText),
                            rentalStartTimes,
                            getText2(mRentPeriodText),
                            address,
                            startTimeOfRent.getTime(),
                            rentDeadline.getTime(),
                            createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Only one toast is shown, for the first missing item in the order renter, lease start,
        // lease period, rent start, rent deadline.
        if (TextUtils.isEmpty(getText2(mRentManText))) {
            showToast(R.string.toast_please_choose_rent_man);
        } else if (rentalStartTime == null) {
            showToast(R.string.toast_please_choose_rental_start_time);
        } else if (TextUtils.isEmpty(getText2(mRentPeriodText))) {
            showToast(R.string.toast_please_set_rent_period);
        } else if (startTimeOfRent == null) {
            showToast(R.string.toast_please_choose_start_time_of_rent);
        } else if (rentDeadline == null) {
            showToast(R.string.toast_please_choose_rent_deadline);
        }
    }

    @Override
    public boolean canSubmit() {
        // Adds the same requirements as checkInvoiceAmount to the base checks; the unit or person
        // and the address are optional.
        return super.canSubmit()
                && rentalStartTime != null
                && startTimeOfRent != null
                && rentDeadline != null
                && !TextUtils.isEmpty(getText2(mRentManText))
                && !TextUtils.isEmpty(getText2(mRentPeriodText));
    }

    //租金起始时间大于截止时间的判断
    @Override
    public boolean isSupported() {
        // A start on or after the deadline gets a toast and false, e.g. a start one day after the
        // deadline; equal instants are refused as well, and only a strictly earlier start reaches
        // the base check.
        if(startTimeOfRent.getTime()>=rentDeadline.getTime()){
            showToast(R.string.toast_starting_time_of_rent_max_end_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double standard, Currency currency) {
        super.onAmountChanged(amount, standard, currency);
        // Compares the whole amount with the standard, with no per-unit figure: 3200 against 3000
        // is over and 3000 against 3000 is not; a zero standard never sets the flag.
        setOverStandard(standard != 0 && amount > standard);
    }
}
