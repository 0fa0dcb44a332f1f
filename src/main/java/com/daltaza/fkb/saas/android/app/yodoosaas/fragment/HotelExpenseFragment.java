/*
 * Drives the hotel entry of an expense form on top of CostFormFragment: travel city, hotel name,
 * check-in and check-out times, company-staff flag and days of stay. Values come from a date
 * dialog, a staff dialog, text-input dialogs and a city chooser activity, and each callback writes
 * both a field and the matching TextView. The TextViews are read back at submit time, so they are
 * the source for canSubmit, checkInvoiceAmount, isSupported and onRefresh. initData must run
 * before initListener and initStatus because it creates the dialogs they configure. Every change
 * to city, days or the staff flag goes through onAmountChanged, which flags a nightly rate above
 * the standard.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseCityActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.DataCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CommonAddressDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.StaffConfirmDialog;

import java.util.Date;

public class HotelExpenseFragment extends CostFormFragment implements
        CommonAddressDialog.AddressSelectListener, DateTimeDialog.OnDateSetListener, StaffConfirmDialog.ConfirmListener {
    /**
     * Row that opened the date dialog; onDateSet switches on its id to decide whether the picked
     * date is check-in or check-out.
     */
    private View clickedView;

    /**
     * Defaults to staff, and initListener pushes this value through onConfirm so the label and
     * standard check start in step with it.
     */
    private boolean isCompanyStaff = true;

    /**
     * Code of the chosen city, set by the city chooser, the address dialog or fillDetail;
     * canSubmit needs it and both save requests send it.
     */
    private String cityCode;
    private Date checkInDate;
    private Date checkOutDate;


    private StaffConfirmDialog staffDialog;
    private DateTimeDialog dateTimeDialog;
    private CommonAddressDialog addressDialog;

    // 标准 和 金额
    private double categoryRate;
    /**
     * Both are kept so that a change to days, city or staff flag can re-run onAmountChanged with
     * the last known amount and rate.
     */
    private double totalAmount;
    /**
     * Detail passed to fillDetail; EDIT mode sends its id so the server updates the existing bill.
     */
    private ExpensesDetail expensesDetail;

    @FieldIndex(index = R.id.ll_travel_sites)
    private View travelSitesLayout;
    @FieldIndex(index = R.id.ll_hotel_name)
    private View hotelNameLayout;
    @FieldIndex(index = R.id.ll_check_in_time)
    private View checkInTimeLayout;
    @FieldIndex(index = R.id.ll_check_out_time)
    private View checkOutTimeLayout;
    @FieldIndex(index = R.id.ll_is_company_staff)
    private View isCompanyStaffLayout;

    @FieldIndex(index = R.id.ll_days_of_accommodation)
    private View daysOfAccommodationLayout;


    @FieldIndex(index = R.id.tv_travel_sites)
    private TextView travelSitesText;
    @FieldIndex(index = R.id.tv_hotel_name)
    private TextView hotelNameText;
    @FieldIndex(index = R.id.tv_check_in_time)
    private TextView checkInTimeText;
    @FieldIndex(index = R.id.tv_check_out_time)
    private TextView checkOutTimeText;
    @FieldIndex(index = R.id.tv_is_company_staff)
    private TextView isCompanyStaffText;
    @FieldIndex(index = R.id.tv_days_of_accommodation)
    private TextView daysOfAccommodationText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotel_expense, container, false);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);


        dateTimeDialog = new DateTimeDialog(getBaseActivity());

        staffDialog = new StaffConfirmDialog(getBaseActivity());
        addressDialog = new CommonAddressDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);


        // Each row is clickable only when the form is editable, so read-only forms never open a
        // dialog.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        travelSitesLayout.setClickable(isEditable());
        hotelNameLayout.setClickable(isEditable());
        checkInTimeLayout.setClickable(isEditable());
        checkOutTimeLayout.setClickable(isEditable());
        isCompanyStaffLayout.setClickable(isEditable());
        daysOfAccommodationLayout.setClickable(isEditable());
        // Applies the default staff flag, which sets the yes/no label and runs the first
        // over-standard check.
        onConfirm(isCompanyStaff);

    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        // Listeners are attached here, after initData has created all three dialogs.
        dateTimeDialog.setOnDateSetListener(this);
        staffDialog.setConfirmListener(this);
        addressDialog.setAddressSelectListener(this);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Saved before the switch because the date dialog reports back through onDateSet without
        // saying which row opened it.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_check_in_time:
                dateTimeDialog.setTitle(R.string.title_choose_check_in_time);
                dateTimeDialog.setDate(checkInDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_check_out_time:
                dateTimeDialog.setTitle(R.string.title_choose_check_out_time);
                // With no check-out chosen yet, the picker opens at the check-in date; otherwise
                // it opens at the current check-out, which may be null.
                if (checkOutDate == null && checkInDate != null) {
                    dateTimeDialog.setDate(checkInDate);
                } else {
                    dateTimeDialog.setDate(checkOutDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_days_of_accommodation:
                // Each text-input dialog uses its own request code, and onActivityResult matches
                // that code to pick the field that gets the result.
                showTipDialog(R.string.title_days_of_accommodation, R.string.hint_please_input_days_of_accommodation, getText(daysOfAccommodationText), 2, 65531);
                break;
            case R.id.ll_hotel_name:
                showTipDialog(R.string.title_hotel_name, R.string.hint_please_input_hotel_name, getText(hotelNameText), null, 65530);
                break;
            case R.id.ll_is_company_staff:
                staffDialog.show();
                break;

            case R.id.ll_travel_sites:
                // The chooser's result comes back under 65528 with the city name, code and a
                // CitySortModel.
                openActivityForResult(ChooseCityActivity.class, 65528);
                break;
        }
    }


    @Override
    public void onDateSet(DatePicker view, Date calendar, Date origin, String timeType, String selectedTime) {
        // Only the two time rows open this dialog, so any other clicked row leaves the dates
        // untouched.
        switch (clickedView.getId()) {

            case R.id.ll_check_in_time:
                checkInDate = calendar;
                checkInTimeText.setText(CommonConstants.minuteFormat.format(calendar));
                break;
            case R.id.ll_check_out_time:
                checkOutDate = calendar;
                checkOutTimeText.setText(CommonConstants.minuteFormat.format(calendar));
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog or chooser, or one with no data, changes nothing.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        String text;
        switch (requestCode) {
            case 65531:
                text = getResultText(data);
                // A value that parses to zero, such as "0" or "0.0", is refused with a toast and
                // the old value stays. An empty result is accepted and clears the field. A value
                // such as "2" is stored and the over-standard check is re-run with the stored
                // amount and rate.
                if (!TextUtils.isEmpty(text) && Double.valueOf(text) == 0) {
                    showToast(R.string.toast_stay_days_0_error);
                } else {
                    daysOfAccommodationText.setText(text);
                    onAmountChanged(this.totalAmount, categoryRate, null);
                }
                break;
            case 65530:
                text = getResultText(data);
                hotelNameText.setText(text);
                break;
            case 65528:
                String name = data.getStringExtra("name");
                cityCode = data.getStringExtra("code");
                travelSitesText.setText(name);
                CitySortModel citySortModel = (CitySortModel) data.getSerializableExtra("city");
                // The city's category id gives the rate standard, which is stored as categoryRate
                // and checked at once against the current amount.
                String categoryLevel = citySortModel.getCategoryId();
                categoryRate = calculateStandardFor(categoryLevel);
                onAmountChanged(this.totalAmount, categoryRate, null);
                break;


        }

    }

    @Override
    public void fillDetail(ExpensesDetail expensesDetail) {
        super.fillDetail(expensesDetail);
        this.expensesDetail = expensesDetail;
        //display data in widget
        DataCache dataCache = DataCache.getInstance(getBaseActivity());


        // Cleared first so that a detail without an address code does not keep a city name from an
        // earlier detail.
        travelSitesText.setText(null);
        String htBusinessAddressCode = expensesDetail.getHtBusinessAddressCode();
        if (!TextUtils.isEmpty(htBusinessAddressCode)) {
            // The stored code has the form "code,name". The part before the first comma becomes
            // cityCode, and the part after it, when present, is shown as the city name.
            String[] split = htBusinessAddressCode.split(",");
            cityCode = split[0];
            if (split.length > 1)
                travelSitesText.setText(split[1]);

            CitySortModel citySortModel = dataCache.loadCitySortModel(cityCode);
            if (citySortModel != null) {
                // If the city is in the local cache, its cached name replaces the stored one: the
                // temporary name when NetworkUtils prefers it, else the normal name.
                if (NetworkUtils.isTempNamePreferred(getActivity())) {
                    travelSitesText.setText(citySortModel.getTempName());
                } else {
                    travelSitesText.setText(citySortModel.getName());
                }
                calculateStandardFor(citySortModel.getCategoryId());
            }
        }


        long checkInTime = expensesDetail.getHtCheckInTime();
        long checkOutTime = expensesDetail.getHtCheckOutTime();

        // A time of zero or less means it was never set, so the date stays null and the text stays
        // empty.
        if (checkInTime > 0) {
            checkInDate = new Date(checkInTime);
            checkInTimeText.setText(CommonConstants.minuteFormat.format(checkInDate));
        }
        if (checkOutTime > 0) {
            checkOutDate = new Date(checkOutTime);

            checkOutTimeText.setText(CommonConstants.minuteFormat.format(checkOutDate));

        }

        isCompanyStaff = expensesDetail.isHtEmployee();

        hotelNameText.setText(expensesDetail.getHtHotelName());
        isCompanyStaffText.setText(isCompanyStaff ? R.string.btn_yes : R.string.btn_no);
        // The day count is always written, so a stored 0 shows as "0" rather than an empty field.
        daysOfAccommodationText.setText(String.valueOf(expensesDetail.getHtDays()));
        if (!isCompanyStaff) hideStandard();
    }

    @Override
    public void onConfirm(boolean isStaff) {
        // Called by the staff dialog and once from initListener. It recomputes the standard,
        // because non-staff entries are never flagged as over standard.
        this.isCompanyStaff = isStaff;
        isCompanyStaffText.setText(isStaff ? R.string.btn_yes : R.string.btn_no);
        onAmountChanged(this.totalAmount, calculateStandard(), null);
    }

    @Override
    public void onAddressSelected(Dialog dialog, String result) {
        if (dialog == addressDialog) {
            City city = addressDialog.getSelectedCity();
            cityCode = city.getCode();
            travelSitesText.setText(city.getCityName());
            String categoryLevel = city.getCategoryLevel();
            calculateStandardFor(categoryLevel);
        }
    }

    @Override
    public boolean canSubmit() {
        String travelSites = getText(travelSitesText);
        getText(hotelNameText);
        String checkInTime = getText(checkInTimeText);
        String checkOutTime = getText(checkOutTimeText);
        String isCompanyStaff = getText(isCompanyStaffText);
        String daysOfAccommodation = getText(daysOfAccommodationText);

        // Every displayed field except the hotel name must be non-empty, and the city code and
        // both dates must be set; checkInvoiceAmount reports the first of these that fails.
        return super.canSubmit()

                && !TextUtils.isEmpty(travelSites)
                && !TextUtils.isEmpty(checkInTime)
                && !TextUtils.isEmpty(checkOutTime)
                && !TextUtils.isEmpty(isCompanyStaff)
                && !TextUtils.isEmpty(daysOfAccommodation)
                && !TextUtils.isEmpty(cityCode)
                && checkInDate != null && checkOutDate != null;

    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        String hotelName = getText(hotelNameText);
        String daysOfAccommodation = getText(daysOfAccommodationText);

        // Both dates are read without a null check, so this needs check-in and check-out to have
        // been chosen.
        long checkInTime = checkInDate.getTime();
        long checkOutTime = checkOutDate.getTime();

        //执行网络操作
        showProgress(getBaseActivity()).show();

        // CREATE and EDIT call the same API with the same fields; EDIT also passes the existing
        // detail's id.
        if (getMode() == EditMode.CREATE) {
            //新增请求数据
            DaltazaSaasApi.getInstance(getBaseActivity()).saveHotelBasebill(
                    buildRequestJson(),
                    checkInTime,
                    cityCode,
                    checkOutTime,
                    daysOfAccommodation,
                    isCompanyStaff,
                    hotelName,
                    createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            //更新请求数据
            DaltazaSaasApi.getInstance(getBaseActivity()).saveHotelBasebill(
                    buildRequestJson(),
                    expensesDetail.getId(),
                    checkInTime,
                    cityCode,
                    checkOutTime,
                    daysOfAccommodation,
                    isCompanyStaff,
                    hotelName,
                    createExpensesListCallback());
        }
    }


    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        //check data valid
        String travelSites = getText(travelSitesText);
        getText(hotelNameText);
        String checkInTime = getText(checkInTimeText);
        String checkOutTime = getText(checkOutTimeText);
        String isCompanyStaff = getText(isCompanyStaffText);
        String daysOfAccommodation = getText(daysOfAccommodationText);

        // Checks run in a fixed order and only the first missing item gets a toast, so the user
        // fixes one field at a time.
        if (TextUtils.isEmpty(travelSites)) {
            showToast(R.string.toast_please_choose_travel_city);
            return;
        }
        else if (TextUtils.isEmpty(checkInTime)) {
            showToast(R.string.toast_please_choose_check_in_time);
            return;

        } else if (TextUtils.isEmpty(checkOutTime)) {
            showToast(R.string.toast_please_choose_check_out_time);
            return;

        } else if (TextUtils.isEmpty(isCompanyStaff)) {
            showToast(R.string.toast_please_choose_is_company_staff);
            return;

        } else if (TextUtils.isEmpty(daysOfAccommodation)) {
            showToast(R.string.toast_please_set_days_of_accommodation);
            return;

        } else if (TextUtils.isEmpty(cityCode)) {
            showToast(R.string.toast_please_choose_travel_sites);
            return;
        } else if (checkInDate == null) {
            showToast(R.string.toast_please_choose_check_in_time);
            return;

        } else if (checkOutDate == null) {
            showToast(R.string.toast_please_choose_check_out_time);
        }
    }


    @Override
    public boolean isSupported() {

        // Check-in must come strictly before check-out; equal times are rejected too.
        if (checkInDate.getTime() >= checkOutDate.getTime()) {
            showToast(R.string.toast_check_in_time_max_end_time);
            return false;
        }
        String daysOfAccommodation = getText(daysOfAccommodationText);
        double stayDay = TextUtils.isEmpty(daysOfAccommodation) ? 0 : Double.valueOf(daysOfAccommodation);
        // The entered days may not exceed the day count from NetworkUtils.daysBetween. For
        // example, if that count is 2, an entry of 3 is refused and 2 passes. An empty entry
        // counts as 0 and always passes.
        if (stayDay > NetworkUtils.daysBetween(checkInDate, checkOutDate)) {
            showToast(R.string.toast_stay_days_error);
            return false;
        }
        return super.isSupported();

    }


    @Override
    public void onAmountChanged(double amount, double standard, Currency currency) {

        super.onAmountChanged(amount, standard, currency);
        // Stored so that later changes to days or city can re-run this check with the same amount
        // and standard.
        this.categoryRate = standard;
        this.totalAmount = amount;

        String daysOfAccommodation = getText(daysOfAccommodationText);
        double days = TextUtils.isEmpty(daysOfAccommodation) ? 0 : Double.valueOf(daysOfAccommodation);
        setMaxRatio(days);

        // The stay is over standard only for staff with a nonzero standard and nonzero days, when
        // amount divided by days is above the standard. Example: 900 over 3 days gives 300 a day,
        // which is over a 250 standard. With 0 days nothing is flagged and the division is
        // skipped.
        boolean overStandard = this.isCompanyStaff && standard != 0 && days != 0 && (amount / days) > standard;
        setOverStandard(overStandard);
        // Non-staff entries never show the standard.
        if (!isCompanyStaff) hideStandard();
    }
}
