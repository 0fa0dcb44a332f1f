/*
 * Drives the vehicle insurance expense form. Five text fields (plate, brand/model, years used,
 * coverage and insurer) are edited through tip dialogs, and their results come back in
 * onActivityResult under the same request codes, 9 to 13, that handleClick passes out. Three dates
 * (insurance date, policy start and policy end) share one DateTimeDialog. handleClick records the
 * tapped row in clickedView so that onDateSet knows which date to update. fillDetail loads an
 * existing bill and keeps it for its id, and onRefresh turns the dates into epoch millis and saves
 * through DaltazaSaasApi, creating or updating by edit mode.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import static com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants.dateFormat;
import static com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants.minuteFormat;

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
 * desc: 车辆保险费
 */
public class InsurancePremiumFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {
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
    @FieldIndex(index = R.id.tv_date_of_insurance)
    private TextView insuranceDateText;
    @FieldIndex(index = R.id.ll_date_of_insurance)
    private View insuranceDateLayout;
    @FieldIndex(index = R.id.tv_start_time_of_policy)
    private TextView policyStartText;
    @FieldIndex(index = R.id.ll_start_time_of_policy)
    private View policyStartLayout;
    @FieldIndex(index = R.id.tv_end_time_of_policy)
    private TextView policyEndText;
    @FieldIndex(index = R.id.ll_end_time_of_policy)
    private View policyEndLayout;
    @FieldIndex(index = R.id.tv_insurance_coverage)
    private TextView insuranceCoverageText;
    @FieldIndex(index = R.id.ll_insurance_coverage)
    private View insuranceCoverageLayout;
    @FieldIndex(index = R.id.tv_insurance_company)
    private TextView insuranceCompanyText;
    @FieldIndex(index = R.id.ll_insurance_company)
    private View insuranceCompanyLayout;

    /**
     * Set on each handleClick and read by onDateSet to route a picked date to the right field; it
     * stays null until the first click.
     */
    private View  clickedView;
    /**
     * One dialog serves all three date rows, so handleClick resets its type, title and preset date
     * before every show.
     */
    private DateTimeDialog dateTimeDialog;
    /**
     * A null date means not chosen yet; onRefresh sends 0 in its place, and fillDetail reads a
     * stored value of 0 or less back as null.
     */
    private Date insuranceDate;
    private Date policyStartDate;
    private Date policyEndDate;
    /**
     * Kept from fillDetail so that an EDIT-mode save can send the existing bill's id.
     */
    private ExpensesDetail expensesDetail;//单据详情信息


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_insurance_premium, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Created here because initListener and initStatus both call the dialog, so initData must
        // run before them.
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Only a default, since handleClick sets DATE or DATE_TIME again before each show.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);

        // Each row is clickable only when the form is editable, so a read-only bill cannot open
        // any dialog.
        licenseLayout.setClickable(isEditable());
        brandModelLayout.setClickable(isEditable());
        yearsAlreadySpentLayout.setClickable(isEditable());
        insuranceDateLayout.setClickable(isEditable());
        policyStartLayout.setClickable(isEditable());
        policyEndLayout.setClickable(isEditable());
        insuranceCoverageLayout.setClickable(isEditable());
        insuranceCompanyLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        // Registering this fragment as the listener sends every confirmed pick to onDateSet.
        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or empty results are ignored, and request codes other than 9 to 13 fall through
        // without changing any field.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 9://车辆牌照
                    licenseText.setText(getResultText(data));
                    break;
                case 10://车辆品牌型号
                    brandModelText.setText(getResultText(data));
                    break;
                case 11://已使用年限
                    yearsAlreadySpentText.setText(getResultText(data));
                    break;
                case 12://保险险种
                    insuranceCoverageText.setText(getResultText(data));
                    break;
                case 13://保险公司
                    insuranceCompanyText.setText(getResultText(data));
                    break;
            }
        }
    }

    @Override
    public void fillDetail(ExpensesDetail expensesDetail) {
        super.fillDetail(expensesDetail);
        this.expensesDetail = expensesDetail;
        // A stored time of 0 or less leaves both the field and its Date null. For example, a start
        // date of 0 keeps policyStartDate null, so the end picker falls back to the insurance
        // date.
        long insuranceDateL = expensesDetail.getCiInsuranceDate();//保险日期
        long startDate = expensesDetail.getStartDate();//保单起始日期
        long abortDate = expensesDetail.getAbortDate();//保单截至日期
        if (insuranceDateL > 0) {
            insuranceDate = new Date(insuranceDateL);
            // The insurance date is shown with minuteFormat to match its DATE_TIME picker, while
            // both policy dates use dateFormat.
            insuranceDateText.setText(minuteFormat.format(insuranceDate));
        }
        if (startDate > 0) {
            policyStartDate = new Date(startDate);
            policyStartText.setText(dateFormat.format(policyStartDate));
        }
        if (abortDate > 0) {
            policyEndDate = new Date(abortDate);
            policyEndText.setText(dateFormat.format(policyEndDate));
        }

        licenseText.setText(expensesDetail.getCarNo());//车辆牌照
        brandModelText.setText(expensesDetail.getCarBrand());//车辆品牌型号
        int carUsedYear = expensesDetail.getCarUsedYear();//已使用年限
        // A stored value of 0 leaves the text empty rather than showing "0".
        if (carUsedYear > 0) {
            yearsAlreadySpentText.setText(String.valueOf(carUsedYear));
        }
        insuranceCoverageText.setText(expensesDetail.getCiInsuranceType());//保险险种
        insuranceCompanyText.setText(expensesDetail.getCiInsuranceCompany());//保险公司
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        // Stored before the switch so that a later onDateSet can tell which date row opened the
        // dialog.
        clickedView = view;
        switch ( view.getId() ) {
            case R.id.ll_date_of_insurance://保险日期
                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
                dateTimeDialog.setTitle(R.string.lable_date_of_insurance);
                dateTimeDialog.setDate(insuranceDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_start_time_of_policy://保单起始日期
                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
                dateTimeDialog.setTitle(R.string.lable_start_time_of_policy);
                // If no start date has been chosen yet, the start picker opens at the insurance
                // date when one exists.
                if (policyStartDate == null && insuranceDate != null) {
                    dateTimeDialog.setDate(insuranceDate);
                } else {
                    dateTimeDialog.setDate(policyStartDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_end_time_of_policy://保单截至日期
                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
                dateTimeDialog.setTitle(R.string.lable_end_time_of_policy);
                // The end picker presets to the end date, then the start date, then the insurance
                // date. For example, with only the insurance date set it opens on that date.
                if (policyEndDate == null && policyStartDate != null) {
                    dateTimeDialog.setDate(policyStartDate);
                } else if (policyEndDate == null && policyStartDate == null && insuranceDate != null) {
                    dateTimeDialog.setDate(insuranceDate);
                } else {
                    dateTimeDialog.setDate(policyEndDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_license://车辆牌照
                // Request code 9 comes back to onActivityResult and fills the plate field. The
                // other rows use 10 to 13 in the same way.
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
            case R.id.ll_insurance_coverage://保险险种
                showTipDialog(R.string.lable_insurance_coverage, R.string.hint_please_input_insurance_coverage,
                        getText2(insuranceCoverageText), null, 12);
                break;
            case R.id.ll_insurance_company://保险公司
                showTipDialog(R.string.lable_insurance_company, R.string.hint_please_input_insurance_company,
                        getText2(insuranceCompanyText), null, 13);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date date, Date date1, String s, String s1) {
        // minuteFormat text is used only for the insurance date. The two policy cases re-format
        // with dateFormat, and a clickedView outside these three rows stores nothing.
        String dateText = minuteFormat.format(date);
        switch ( clickedView.getId() ) {
            case R.id.ll_date_of_insurance://保险日期
                insuranceDate = date;
                insuranceDateText.setText(dateText);
                break;
            case R.id.ll_start_time_of_policy://保单起始日期
                dateText = dateFormat.format(date);
                policyStartDate = date;
                policyStartText.setText(dateText);
                break;
            case R.id.ll_end_time_of_policy://保单截至日期
                dateText = dateFormat.format(date);
                policyEndDate = date;
                policyEndText.setText(dateText);
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // 0 stands for an unset date, which matches the way fillDetail treats values of 0 or less
        // as absent.
        long insuranceDateX = 0, policyStartDateX = 0, policyEndDateX = 0;
        if (insuranceDate != null) {
            insuranceDateX = insuranceDate.getTime();
        }
        if (policyStartDate != null) {
            policyStartDateX = policyStartDate.getTime();
        }
        if (policyEndDate != null) {
            policyEndDateX = policyEndDate.getTime();
        }
        showProgress(getBaseActivity()).show();
        // CREATE sends no bill id and EDIT sends the existing one; both calls send the same field
        // values and the same callback.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveCarInsuranceBasebill(buildRequestJson(), getText2(licenseText),
                            getText2(brandModelText), getText2(yearsAlreadySpentText),
                            insuranceDateX, policyStartDateX, policyEndDateX,
                            getText2(insuranceCoverageText), getText2(insuranceCompanyText),
                            createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            // EDIT mode needs expensesDetail from fillDetail, since its id names the record to
            // update.
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveCarInsuranceBasebill(buildRequestJson(), expensesDetail.getId(),
                            getText2(licenseText),
                            getText2(brandModelText), getText2(yearsAlreadySpentText),
                            insuranceDateX, policyStartDateX, policyEndDateX,
                            getText2(insuranceCoverageText), getText2(insuranceCompanyText),
                            createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Checks run in order, and only the first missing field is toasted before returning. The
        // policy end date is not required here.
        if (TextUtils.isEmpty(getText2(licenseText))) {
            showToast(R.string.toast_please_choose_license);
            return;
        } else if (insuranceDate == null) {
            showToast(R.string.toast_please_choose_date_of_insurance);
            return;
        } else if (policyStartDate == null) {
            showToast(R.string.toast_please_choose_start_time_of_policy);
            return;
        } else if (TextUtils.isEmpty(getText2(insuranceCoverageText))) {
            showToast(R.string.toast_please_set_insurance_coverage);
            return;
        } else if (TextUtils.isEmpty(getText2(insuranceCompanyText))) {
            showToast(R.string.toast_please_set_insurance_company);
            return;
        }
    }

    @Override
    public boolean canSubmit() {
        // Unlike checkInvoiceAmount, this check does not require a policy start date.
        return super.canSubmit() && insuranceDate != null
                && !TextUtils.isEmpty(getText2(licenseText))
                && !TextUtils.isEmpty(getText2(insuranceCoverageText))
                && !TextUtils.isEmpty(getText2(insuranceCompanyText));
    }

    @Override
    public boolean isSupported() {
        // The range is checked only when both dates are set, and equal times count as invalid. For
        // example, a start and an end on the same day give siD == eeD, so the toast shows and the
        // method returns false.
        if (policyStartDate != null && policyEndDate != null) {
            long siD = policyStartDate.getTime();
            long eeD = policyEndDate.getTime();
            if (siD >= eeD) {
                showToast(R.string.toast_start_time_of_policy_max_end_time);
                return false;
            }
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double money, double standard, Currency currency) {
        super.onAmountChanged(money, standard, currency);
        // A standard of 0 never counts as over. For example, money 120 against standard 100 sets
        // the flag, while money 120 against standard 0 clears it.
        setOverStandard(standard != 0 && money > standard);
    }
}
