/*
 * Vehicle-use expense form built on CostFormFragment. On top of the shared cost fields it adds a
 * license plate, brand and model, and a using department or person, each typed in a tip dialog
 * whose text returns through onActivityResult, plus start and end times picked in one shared
 * DateTimeDialog. fillDetail loads a stored detail into these fields, and onRefresh sends them
 * with the common request JSON to saveCarUsageBasebillDefault, passing the detail id only in EDIT
 * mode. The validation hooks add their own rules: a license and start time are required, and the
 * start must come before the end.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 用车费用填报Fragment
 */
public class VehicleUseFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {
    @FieldIndex(index = R.id.ll_license) private View licenseLayout;
    @FieldIndex(index = R.id.ll_brand_model) private View brandModelLayout;
    @FieldIndex(index = R.id.ll_use_department_person) private View useDepartmentPersonLayout;
    @FieldIndex(index = R.id.ll_starting_time) private View startingTimeLayout;
    @FieldIndex(index = R.id.ll_up_to_the_time) private View upToTheTimeLayout;

    @FieldIndex(index = R.id.tv_license) private TextView licenseText;
    @FieldIndex(index = R.id.tv_brand_model) private TextView brandModelText;
    @FieldIndex(index = R.id.tv_use_department_person) private TextView useDepartmentPersonText;
    @FieldIndex(index = R.id.tv_starting_time) private TextView startingTimeText;
    @FieldIndex(index = R.id.tv_up_to_the_time) private TextView upToTheTimeText;

    /**
     * Created in initData and shared by both time rows; handleClick sets its title and date before
     * each show.
     */
    private DateTimeDialog dateTimeDialog;
    private Date startingDate;//起始里程时间
    private Date upToDate;//终止里程时间
    /**
     * Set by fillDetail and read in onRefresh for its id, so EDIT mode relies on fillDetail having
     * run.
     */
    private ExpensesDetail expensesDetail;
    /**
     * Last view passed to handleClick; onDateSet switches on its id to know which time was picked.
     */
    private View clickedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_use, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Rows accept taps only when the form is editable, so a read-only form cannot open the
        // dialogs.
        licenseLayout.setClickable(isEditable());
        brandModelLayout.setClickable(isEditable());
        useDepartmentPersonLayout.setClickable(isEditable());
        startingTimeLayout.setClickable(isEditable());
        upToTheTimeLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the fields as they were. The request codes below are
        // the ones handleClick passes to showTipDialog for each row.
        if(resultCode != Activity.RESULT_OK || data == null) return;

        switch (requestCode){
            case 9://车牌号
                licenseText.setText(getResultText(data));
                break;

            case 10://品牌型号
                brandModelText.setText(getResultText(data));
                break;

            case 14://使用部门、人员
                useDepartmentPersonText.setText(getResultText(data));
                break;

            default:break;
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.expensesDetail = detail;

        // Times are epoch milliseconds, and 0 or less means unset: with a start of 0, startingDate
        // stays null, its text is left as is, and onRefresh later sends 0 again.
        long start = detail.getStartDate();
        long abort = detail.getAbortDate();
        if(start > 0) {
            startingDate = new Date(start);
            startingTimeText.setText(CommonConstants.minuteFormat.format(startingDate));
        }
        if(abort > 0){
            upToDate = new Date(abort);
            upToTheTimeText.setText(CommonConstants.minuteFormat.format(upToDate));
        }

        licenseText.setText(detail.getCarNo());
        brandModelText.setText(detail.getCarBrand());
        useDepartmentPersonText.setText(detail.getCuDepOrUser());
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        // One DateTimeDialog serves both time rows, so onDateSet reads this view to decide
        // whether the start or the end time was picked.
        this.clickedView = view;

        switch (view.getId()){
            case R.id.ll_license://车牌号
                showTipDialog(R.string.lable_license_plate_number, R.string.hint_please_input_license_plate_number, getText2(licenseText), null, 9);
                break;

            case R.id.ll_brand_model://品牌型号
                showTipDialog(R.string.lable_brand_model, R.string.hint_please_input_brand_model, getText2(brandModelText), null, 10);
                break;

            case R.id.ll_use_department_person://使用部门、人员
                showTipDialog(R.string.lable_use_department_person, R.string.hint_please_input_use_department_person, getText2(useDepartmentPersonText), null, 14);
                break;

            case R.id.ll_starting_time://起始里程时间
                dateTimeDialog.setTitle(R.string.title_choose_starting_time);
                dateTimeDialog.setDate(startingDate);
                dateTimeDialog.show();
                break;

            case R.id.ll_up_to_the_time://终止里程时间
                dateTimeDialog.setTitle(R.string.title_choose_up_to_time);
                // With no end time yet, the end picker opens at the chosen start time instead of
                // an empty date.
                if(upToDate == null && startingDate != null){
                    dateTimeDialog.setDate(startingDate);
                }else {
                    dateTimeDialog.setDate(upToDate);
                }
                dateTimeDialog.show();
                break;

            default:break;
        }
    }

    @Override
    public void onDateSet(DatePicker picker, Date selectedDate, Date minDate, String minLabel, String maxLabel) {
        // clickedView is set by handleClick before either dialog is shown, so it names the row
        // whose time was picked; other ids are ignored.
        switch (clickedView.getId()){
            case R.id.ll_starting_time://起始里程时间
                startingDate = selectedDate;
                startingTimeText.setText(CommonConstants.minuteFormat.format(selectedDate));
                break;

            case R.id.ll_up_to_the_time://终止里程时间
                upToDate = selectedDate;
                upToTheTimeText.setText(CommonConstants.minuteFormat.format(selectedDate));
                break;

            default:break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A missing time is sent as 0, matching fillDetail, which reads 0 as unset.
        long start = startingDate != null? startingDate.getTime() : 0;
        long end = upToDate != null? upToDate.getTime() : 0;
        showProgress(getBaseActivity()).show();
        // Only CREATE and EDIT send a request; EDIT also passes the id of the detail stored by
        // fillDetail.
        if(getMode() == EditMode.CREATE){
            DaltazaSaasApi.getInstance(getBaseActivity()).saveCarUsageBasebillDefault(buildRequestJson(), getText2(licenseText),
                    getText2(brandModelText), getText2(useDepartmentPersonText), start, end, createExpensesListCallback());

        }else if(getMode() == EditMode.EDIT){
            DaltazaSaasApi.getInstance(getBaseActivity()).saveCarUsageBasebillDefault(buildRequestJson(), expensesDetail.getId(), getText2(licenseText),
                    getText2(brandModelText), getText2(useDepartmentPersonText), start, end, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Shows one toast for the first missing required value, checking the license before the
        // start time; these are the same two values canSubmit requires.
        if(TextUtils.isEmpty(getText2(licenseText))){
            showToast(R.string.toast_please_choose_license);
        }else if(startingDate == null){
            showToast(R.string.toast_please_choose_starting_time);
        }
    }

    @Override
    public boolean canSubmit() {
        // The end time is optional here; only the start time and the license plate must be
        // present.
        return super.canSubmit()
                && startingDate != null && !TextUtils.isEmpty(getText2(licenseText));
    }

    @Override
    public boolean isSupported() {
        // Rejects a start at or after the end, for example both set to the same minute. When
        // either time is missing, the check is skipped and the parent decides.
        if(startingDate != null && upToDate != null && startingDate.getTime() >= upToDate.getTime()){
            showToast(R.string.toast_starting_time_max_up_to_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double invoiceAmount, double appliedAmount,Currency currency) {
        super.onAmountChanged(invoiceAmount, appliedAmount,currency);
        // Example: an invoice of 120 with 100 applied marks the bill over standard; an applied
        // amount of 0 never does, whatever the invoice.
        setOverStandard(appliedAmount != 0 && invoiceAmount > appliedAmount);
    }
}
