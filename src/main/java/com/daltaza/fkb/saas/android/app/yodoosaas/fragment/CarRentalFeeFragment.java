/*
 * Edits the car-rental part of an expense form on top of CostFormFragment: renter, brand/model,
 * city, rental company, pick-up time and return time. Tapping a row in handleClick opens a text
 * dialog, the city chooser or a shared date-time dialog. The result comes back through
 * onActivityResult, onDateSet or onAddressSelected into the text views and the startDate,
 * returnDate and cityCode fields. fillDetail loads an existing ExpensesDetail into the same state,
 * and onRefresh sends that state to DaltazaSaasApi, with an extra detail id in edit mode.
 * checkInvoiceAmount, canSubmit and isSupported enforce the required fields and that pick-up comes
 * before return, while onAmountChanged flags amounts above the city's standard.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CommonAddressDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

public class CarRentalFeeFragment extends CostFormFragment implements CommonAddressDialog.AddressSelectListener, DateTimeDialog.OnDateSetListener {
    /**
     * Last row tapped. onDateSet reads it to tell whether the shared dateTimeDialog was opened for
     * the pick-up or the return time, so it must be set before the dialog shows.
     */
    private View currentView;
    @FieldIndex(index = R.id.ll_car_rental)
    private View carRentalLayout;
    @FieldIndex(index = R.id.ll_brand_model)
    private View brandModelLayout;
    @FieldIndex(index = R.id.ll_car_rental_city)
    private View carRentalCityLayout;
    @FieldIndex(index = R.id.ll_car_rental_company)
    private View carRentalCompanyLayout;
    @FieldIndex(index = R.id.ll_car_rental_time)
    private View carRentalTimeLayout;
    @FieldIndex(index = R.id.ll_car_return_time)
    private View carReturnTimeLayout;

    @FieldIndex(index = R.id.tv_car_rental)
    private TextView carRentalText;
    @FieldIndex(index = R.id.tv_brand_model)
    private TextView brandModelText;
    @FieldIndex(index = R.id.tv_car_rental_city)
    private TextView carRentalCityText;
    @FieldIndex(index = R.id.tv_car_rental_company)
    private TextView carRentalCompanyText;
    @FieldIndex(index = R.id.tv_car_rental_time)
    private TextView carRentalTimeText;
    @FieldIndex(index = R.id.tv_car_return_time)
    private TextView carReturnTimeText;

    /**
     * The detail last passed to fillDetail; onRefresh sends its id when editing.
     */
    private ExpensesDetail expensesDetail;

    /**
     * One dialog serves both time rows; only its title and preset date change per row.
     */
    private DateTimeDialog dateTimeDialog;
    private CommonAddressDialog addressDialog;

    /**
     * Null until chosen or loaded. onRefresh sends null as 0, which matches fillDetail's rule that
     * values not above 0 mean unset.
     */
    private Date startDate;
    private Date returnDate;

    /**
     * City code sent with the save request. It is set from the city chooser, the address dialog or
     * the stored "code,name" value.
     */
    private String cityCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_rental_fee, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
        addressDialog = new CommonAddressDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        User currentUser = UserRepository.getInstance(getBaseActivity()).getCurrentUser();
        // Prefills the renter with the current user's remark; fillDetail overwrites it with the
        // stored renter name whenever it runs.
        if (currentUser != null) carRentalText.setText(currentUser.getRemark());
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Rows accept taps only when the form is editable.
        carRentalLayout.setClickable(isEditable());
        brandModelLayout.setClickable(isEditable());
        carRentalCityLayout.setClickable(isEditable());
        carRentalCompanyLayout.setClickable(isEditable());
        carRentalTimeLayout.setClickable(isEditable());
        carReturnTimeLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
        addressDialog.setAddressSelectListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes pair with handleClick: 251 is the renter, 10 the brand/model and 252 the
        // rental company (all text dialogs), and 49 is the city chooser. Cancelled or empty
        // results leave the fields unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 251:
                    carRentalText.setText(getResultText(data));
                    break;
                case 10:
                    brandModelText.setText(getResultText(data));
                    break;
                case 252:
                    carRentalCompanyText.setText(getResultText(data));
                    break;
                case 49: {
                    String name = data.getStringExtra("name");
                    cityCode = data.getStringExtra("code");
                    carRentalCityText.setText(name);

                    // The chosen city's category decides the cost standard, and the current amount
                    // is run through onAmountChanged again so the over-standard flag follows the
                    // new city.
                    CitySortModel sortModel = (CitySortModel) data.getSerializableExtra("city");
                    onAmountChanged(getAmount(), calculateStandardFor(sortModel.getCategoryId()), null);
                    break;
                }
            }
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        expensesDetail = detail;
        long start = detail.getStartDate();
        long end = detail.getAbortDate();
        // Times are epoch milliseconds, and 0 or less means not set, so those rows stay empty.
        if (start > 0) {
            startDate = new Date(start);
            carRentalTimeText.setText(CommonConstants.minuteFormat.format(startDate));
        }
        if (end > 0) {
            returnDate = new Date(end);
            carReturnTimeText.setText(CommonConstants.minuteFormat.format(returnDate));
        }
        String code = detail.getClCityCode();
        if (!TextUtils.isEmpty(code)) {
            // stored as "code,name"
            String[] ss = code.split(",");
            cityCode = ss[0];
            if (ss.length > 1) {
                carRentalCityText.setText(ss[1]);
            }
            // When the city is cached, its name replaces the stored one, either the temp name or
            // the normal name depending on NetworkUtils.prefersTempName, and its category is used
            // to calculate the standard.
            CitySortModel sortModel = DataCache.getInstance(getBaseActivity()).loadCitySortModel(cityCode);
            if (sortModel != null) {
                if (NetworkUtils.prefersTempName(getActivity())) {
                    carRentalCityText.setText(sortModel.getTempName());
                } else {
                    carRentalCityText.setText(sortModel.getName());
                }
                calculateStandardFor(sortModel.getCategoryId());
            }
        }
        carRentalText.setText(detail.getClUsername());
        brandModelText.setText(detail.getCarBrand());
        carRentalCompanyText.setText(detail.getClLeaseCarCompany());
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        // Remembered before the switch so that onDateSet can tell which time row opened the
        // dialog.
        currentView = view;
        switch (view.getId()) {

            case R.id.ll_car_rental: {
                // The last argument is the request code that onActivityResult matches to fill this
                // row.
                showTipDialog(R.string.lable_car_rental, R.string.hint_please_input_car_rental, getViewText(carRentalText), null,
                        251);
                break;
            }
            case R.id.ll_brand_model: {
                showTipDialog(R.string.lable_brand_model, R.string.hint_please_input_brand_model, getViewText(brandModelText), null,
                        10);
                break;
            }
            case R.id.ll_car_rental_city: {
                openActivityForResult(ChooseCityActivity.class, 49);
                break;
            }
            case R.id.ll_car_rental_company: {
                showTipDialog(R.string.lable_car_rental_company, R.string.hint_please_input_car_rental_company, getViewText(carRentalCompanyText), null,
                        252);
                break;
            }
            case R.id.ll_car_rental_time: {
                dateTimeDialog.setTitle(R.string.lable_car_rental_time);
                dateTimeDialog.setDate(startDate);
                dateTimeDialog.show();
                break;
            }
            case R.id.ll_car_return_time: {
                dateTimeDialog.setTitle(R.string.lable_car_return_time);
                // With no return time yet, the picker opens on the pick-up time as a starting
                // point; otherwise it opens on returnDate, which may be null.
                if (returnDate == null && startDate != null) {
                    dateTimeDialog.setDate(startDate);
                } else {
                    dateTimeDialog.setDate(returnDate);
                }
                dateTimeDialog.show();
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date endDate, String start, String end) {
        // Only the first date is used; the end date and the strings from the listener are ignored.
        // Only the two time rows open this dialog, so any other id changes nothing.
        String text = CommonConstants.minuteFormat.format(date);
        switch (currentView.getId()) {
            case R.id.ll_car_rental_time:
                startDate = date;
                carRentalTimeText.setText(text);
                break;
            case R.id.ll_car_return_time:
                returnDate = date;
                carReturnTimeText.setText(text);
                break;
        }
    }

    @Override
    public void onAddressSelected(Dialog dialog, String address) {
        // Falls back to the dialog's default city when nothing was picked; here the city's
        // category level is what goes into calculateStandardFor.
        City city = addressDialog.getSelectedCity();
        if (city == null) {
            city = addressDialog.getDefaultCity();
        }
        cityCode = city.getCode();
        carRentalCityText.setText(city.getCityName());
        calculateStandardFor(city.getCategoryLevel());
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Unset times are sent as 0, which fillDetail later reads back as unset.
        long start = startDate != null ? startDate.getTime() : 0;
        long end = returnDate != null ? returnDate.getTime() : 0;
        showProgress(getBaseActivity()).show();
        // CREATE saves without an id; EDIT also passes the loaded detail's id. Other modes send no
        // request.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveCarLeaseBasebillDefault(buildRequestJson(), getViewText(carRentalText), getViewText(brandModelText),
                            cityCode, getViewText(carRentalCompanyText), start, end, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveCarLeaseBasebillDefault(buildRequestJson(), expensesDetail.getId(), getViewText(carRentalText), getViewText(brandModelText),
                            cityCode, getViewText(carRentalCompanyText), start, end, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Only the first missing item gets a toast, checked in the order renter, rental company,
        // pick-up time; brand/model and return time are not required here.
        if (TextUtils.isEmpty(getViewText(carRentalText))) {
            showToast(R.string.toast_please_choose_car_rental);
        } else if (TextUtils.isEmpty(getViewText(carRentalCompanyText))) {
            showToast(R.string.toast_please_set_car_rental_company);
        } else if (startDate == null) {
            showToast(R.string.toast_please_choose_car_rental_time);
        }
    }

    @Override
    public boolean canSubmit() {
        // Requires the same three items that checkInvoiceAmount reports, on top of the base form's
        // rules.
        return super.canSubmit() && startDate != null && !TextUtils.isEmpty(getViewText(carRentalText))
                && !TextUtils.isEmpty(getViewText(carRentalCompanyText));
    }

    @Override
    public boolean isSupported() {
        // Checked only when both times are set, and equal times are rejected too, for example a
        // pick-up and a return at the same minute.
        if (startDate != null && returnDate != null && startDate.getTime() >= returnDate.getTime()) {
            showToast(R.string.toast_car_rental_time_of_rent_max_end_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double standardAmount, Currency currency) {
        super.onAmountChanged(amount, standardAmount, currency);
        // A standard of 0 means none applies, so nothing counts as over. For example, an amount of
        // 500 against a standard of 400 is over, but against 0 it is not.
        setOverStandard(standardAmount != 0 && amount > standardAmount);
    }

}
