/*
 * Drives the vehicle maintenance expense form. Four text fields (plate, brand/model, years used
 * and maintenance company) are edited through tip dialogs, and their results return to
 * onActivityResult under the codes 9, 10, 11 and 15 that handleClick passes. A single completion
 * date is picked from a DateTimeDialog kept in DATE mode. fillDetail loads an existing bill and
 * keeps it for its id, onRefresh saves through DaltazaSaasApi with the date as epoch millis (0
 * when unset), and checkInvoiceAmount and canSubmit enforce the required fields.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import static com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants.dateFormat;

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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * desc: 车辆保养费
 */
public class MaintenanceFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {
    @FieldIndex(index = R.id.tv_license)
    private TextView licenseText;
    @FieldIndex(index = R.id.ll_license)
    private View licenseLayout;
    @FieldIndex(index = R.id.tv_brand_model)
    private TextView brandModelText;
    @FieldIndex(index = R.id.ll_brand_model)
    private View brandModelLayout;
    @FieldIndex(index = R.id.tv_years_already_spent)
    private TextView yearsAlreadySpentText;
    @FieldIndex(index = R.id.ll_years_already_spent)
    private View yearsAlreadySpentLayout;
    @FieldIndex(index = R.id.tv_maintenance_completion_date)
    private TextView completionDateText;
    @FieldIndex(index = R.id.ll_maintenance_completion_date)
    private View completionDateLayout;
    @FieldIndex(index = R.id.tv_maintenance_manufacturer)
    private TextView manufacturerText;
    @FieldIndex(index = R.id.ll_maintenance_manufacturer)
    private View manufacturerLayout;

    /**
     * Only one date row exists, so onDateSet can write to completionDate without tracking which
     * view was clicked.
     */
    private DateTimeDialog dateTimeDialog;
    /**
     * Null until the user picks a date or fillDetail loads a positive stored time; onRefresh sends
     * 0 while it is null.
     */
    private Date completionDate;
    /**
     * Set in fillDetail; an EDIT-mode save reads its id.
     */
    private ExpensesDetail expensesDetail;//单据详情信息


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_maintenance_fee, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Created in initData because initListener and initStatus both use the dialog.
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // No other code changes the type, so every pick is date-only and onDateSet formats it with
        // dateFormat.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        // Each row accepts clicks only when the form is editable.
        licenseLayout.setClickable(isEditable());
        brandModelLayout.setClickable(isEditable());
        yearsAlreadySpentLayout.setClickable(isEditable());
        completionDateLayout.setClickable(isEditable());
        manufacturerLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or empty results are ignored, and code 12, which this form never sends, falls
        // through.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 9://车牌号
                    licenseText.setText(getResultText(data));
                    break;
                case 10://车辆品牌型号
                    brandModelText.setText(getResultText(data));
                    break;
                case 11://已使用年限
                    yearsAlreadySpentText.setText(getResultText(data));
                    break;
                case 15://保养厂商
                    manufacturerText.setText(getResultText(data));
                    break;
            }
        }
    }

    @Override
    public void fillDetail(ExpensesDetail expensesDetail) {
        super.fillDetail(expensesDetail);
        this.expensesDetail = expensesDetail;
        long csServiceEndDate = expensesDetail.getCsServiceEndDate();//保养完成日期
        // A stored value of 0 or less leaves the date null and the field empty.
        if (csServiceEndDate > 0) {
            completionDate = new Date(csServiceEndDate);
            completionDateText.setText(dateFormat.format(completionDate));
        }
        licenseText.setText(expensesDetail.getCarNo());//车牌号
        brandModelText.setText(expensesDetail.getCarBrand());//品牌型号

        int carUsedYear = expensesDetail.getCarUsedYear();//已使用年限
        // A value of 0 leaves the field blank rather than showing "0".
        if (carUsedYear > 0) {
            yearsAlreadySpentText.setText(String.valueOf(carUsedYear));
        }
        manufacturerText.setText(expensesDetail.getCsServiceCompany());//保养厂商
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        switch ( view.getId() ) {
            case R.id.ll_maintenance_completion_date://保养完成日期
                // The dialog opens at the last chosen or loaded completion date.
                dateTimeDialog.setTitle(R.string.lable_maintenance_completion_date);
                dateTimeDialog.setDate(completionDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_license://车牌号
                // Request code 9 returns the plate text to onActivityResult; the manufacturer uses
                // 15.
                showTipDialog(R.string.lable_license_plate_number, R.string.hint_please_input_license_plate_number,
                        getText2(licenseText), null, 9);
                break;
            case R.id.ll_brand_model://车辆品牌型号
                showTipDialog(R.string.lable_brand_model, R.string.hint_please_input_brand_model,
                        getText2(brandModelText), null, 10);
                break;
            case R.id.ll_years_already_spent://已使用年限
                showTipDialog(R.string.lable_years_already_spent, R.string.hint_please_input_years_already_spent,
                        getText2(yearsAlreadySpentText), 2, 11);
                break;
            case R.id.ll_maintenance_manufacturer://保养厂商
                showTipDialog(R.string.lable_maintenance_manufacturer, R.string.hint_please_input_maintenance_manufacturer,
                        getText2(manufacturerText), null, 15);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date date, Date date1, String s, String s1) {
        // Every pick goes to the completion date, since it is the only date this dialog serves.
        completionDate = date;
        String dateText = dateFormat.format(date);
        completionDateText.setText(dateText);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // 0 marks an unset completion date, matching the way fillDetail reads values of 0 or less
        // as absent.
        long siD = 0;
        if (completionDate != null) {
            siD = completionDate.getTime();
        }
        showProgress(getBaseActivity()).show();
        // CREATE sends no bill id, while EDIT passes the id of the bill that fillDetail loaded.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveCarServiceBasebillDefault(buildRequestJson(), getText2(licenseText),
                            getText2(brandModelText), getText2(yearsAlreadySpentText),
                            siD, getText2(manufacturerText),
                            createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            // EDIT mode needs expensesDetail from fillDetail, since its id names the record to
            // update.
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveCarServiceBasebillDefault(buildRequestJson(), expensesDetail.getId(), getText2(licenseText),
                            getText2(brandModelText), getText2(yearsAlreadySpentText),
                            siD, getText2(manufacturerText),
                            createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Only the first missing field among plate, completion date and manufacturer is toasted
        // before returning.
        if (TextUtils.isEmpty(getText2(licenseText))) {
            showToast(R.string.toast_please_choose_license);
            return;
        } else if (completionDate == null) {
            showToast(R.string.toast_please_choose_maintenance_completion_date);
            return;
        } else if (TextUtils.isEmpty(getText2(manufacturerText))) {
            showToast(R.string.toast_please_set_maintenance_manufacturer);
            return;
        }
    }

    @Override
    public boolean canSubmit() {
        // Requires the same three fields that checkInvoiceAmount checks, on top of the parent's
        // own rules.
        return super.canSubmit() && completionDate != null
                && !TextUtils.isEmpty(getText2(licenseText))
                && !TextUtils.isEmpty(getText2(manufacturerText));
    }

    @Override
    public void onAmountChanged(double money, double standard, Currency currency) {
        super.onAmountChanged(money, standard, currency);
        // A standard of 0 never flags over-standard; for example, money 80 against standard 50
        // sets the flag.
        setOverStandard(standard != 0 && money > standard);
    }
}
