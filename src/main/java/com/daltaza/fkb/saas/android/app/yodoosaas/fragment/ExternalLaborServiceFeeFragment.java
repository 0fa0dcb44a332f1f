/*
 * Expense form for external labor service fees, built on CostFormFragment and adding a service
 * provider, a host company, and a start and end time. The two text fields are filled from results
 * delivered to onActivityResult under codes 1 and 2. Both times share one DateTimeDialog, and
 * handleClick records the tapped row in clickedView so onDateSet knows which date to set.
 * fillDetail loads an existing expense, and onRefresh submits the form as a new or edited bill
 * depending on the edit mode. canSubmit, checkInvoiceAmount and isSupported add this form's checks
 * to the base ones.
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
 * Description：外部劳务(服务费）
 */
public class ExternalLaborServiceFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    @FieldIndex(index = R.id.ll_service_provider)
    private View serviceProviderLayout;
    @FieldIndex(index = R.id.ll_host_unit)
    private View hostUnitLayout;

    @FieldIndex(index = R.id.ll_starting_time)
    private View startTimeLayout;
    @FieldIndex(index = R.id.ll_up_to_the_time)
    private View deadlineLayout;

    @FieldIndex(index = R.id.tv_service_provider)
    private TextView serviceProviderText;


    @FieldIndex(index = R.id.tv_host_unit)
    private TextView hostUnitText;

    @FieldIndex(index = R.id.tv_starting_time)
    private TextView startTimeText;

    @FieldIndex(index = R.id.tv_up_to_the_time)
    private TextView deadlineText;


    /**
     * The row last tapped in handleClick; onDateSet reads it, so it must be set before the dialog
     * reports a date.
     */
    private View clickedView;

    private DateTimeDialog dateTimeDialog;

    /**
     * Both stay null until a date is picked or loaded by fillDetail; onRefresh sends a null date
     * as 0.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Set only by fillDetail; the edit path of onRefresh reads its id, so editing relies on
     * fillDetail having run first.
     */
    private ExpensesDetail expense;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_externa_labor_service_fee, container, false);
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

        // The rows react to taps only when the form is editable.
        serviceProviderLayout.setClickable(isEditable());

        hostUnitLayout.setClickable(isEditable());

        startTimeLayout.setClickable(isEditable());
        deadlineLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);

        dateTimeDialog.setOnDateSetListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, or one without data, leaves both fields unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {

            // Code 1 fills the service provider and code 2 the host company, each from
            // getResultText.
            case 1:
                String helpText = getResultText(data);
                serviceProviderText.setText(helpText);
                break;

            case 2:
                String contentText = getResultText(data);
                hostUnitText.setText(contentText);
                break;

        }
    }


    @Override
    public void fillDetail(ExpensesDetail expense) {
        super.fillDetail(expense);

        this.expense = expense;
        long startTime = expense.getStartDate();
        long endTime = expense.getAbortDate();
        // Stored times of 0 or less count as unset: the date stays null and its text keeps the
        // layout's value. A zero start time therefore makes canSubmit fail until a time is picked.
        if (startTime > 0) {
            startDate = new Date(startTime);
            startTimeText.setText(CommonConstants.minuteFormat.format(startDate));
        }

        if (endTime > 0) {
            endDate = new Date(endTime);
            deadlineText.setText(CommonConstants.minuteFormat.format(endDate));
        }

        serviceProviderText.setText(expense.getSfServiceProvidingMan());

        hostUnitText.setText(expense.getSfServiceInCompany());
    }


    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Remembered so that the shared date dialog's result goes to the row that opened it.
        clickedView = v;
        switch (v.getId()) {

            case R.id.ll_service_provider:
                //服务提供人
                String helpText = getText2(serviceProviderText);
                showInputDialog(R.string.title_service_provider, R.string.hint_please_input_service_provider,
                        helpText, null, 10, 1);
                break;
            case R.id.ll_host_unit:
                //所属东道主公司
                String contentText = getText2(hostUnitText);
                showTipDialog(R.string.title_host_unit, R.string.hint_please_input_host_unit,
                        contentText, null, 2);
                break;

            case R.id.ll_starting_time:
                //开始时间
                dateTimeDialog.setTitle(R.string.title_choose_starting_time);
                dateTimeDialog.setDate(startDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                dateTimeDialog.setTitle(R.string.title_choose_up_to_time);
                //如果结束时间没选择，并且，开始时间已经选择，就以开始时间为基准选择时间
                if (endDate == null && startDate != null) {
                    dateTimeDialog.setDate(startDate);
                } else {
                    // If an end time exists the dialog reopens on it; if neither time is set the
                    // dialog is given null.
                    dateTimeDialog.setDate(endDate);
                }

                dateTimeDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date selectedDate, Date date, String dateString, String timeString) {
        // Routes the picked date by the row that opened the dialog; taps on other rows leave both
        // dates unchanged.
        switch (clickedView.getId()) {
            case R.id.ll_starting_time:
                startDate = selectedDate;
                startTimeText.setText(CommonConstants.minuteFormat.format(selectedDate));
                break;
            case R.id.ll_up_to_the_time:
                endDate = selectedDate;
                deadlineText.setText(CommonConstants.minuteFormat.format(selectedDate));
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        //服务提供人
        String serviceProvider = getText2(serviceProviderText);
        //所属东道主公司

        String hostUnit = getText2(hostUnitText);

        // The progress dialog is shown before the request is sent; both calls below pass
        // createExpensesListCallback for the result.
        showProgress(getBaseActivity()).show();
        long startTime = (startDate != null) ? startDate.getTime() : 0;
        long endTime = (endDate != null) ? endDate.getTime() : 0;

        // CREATE sends no id, and EDIT sends the id of the expense loaded by fillDetail; any other
        // mode sends no request.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveServiceBasebill(buildRequestJson(), serviceProvider, startTime, endTime, hostUnit, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveServiceBasebill(buildRequestJson(), expense.getId(), serviceProvider, startTime, endTime, hostUnit, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        // Shows a toast for only the first missing field: an empty provider is reported before a
        // missing start date.
        super.checkInvoiceAmount();
        //服务提供人
        String serviceProvider = getText2(serviceProviderText);

        if (TextUtils.isEmpty(serviceProvider)) {
            showToast(R.string.hint_please_input_service_provider);
        } else if (startDate == null) {
            showToast(R.string.toast_please_choose_starting_time);
        }
    }

    @Override
    public boolean canSubmit() {
        String serviceProvider = getText2(serviceProviderText);

        String hostUnit = getText2(hostUnitText);

        // The host company and end time are optional; only a start date and a non-empty provider
        // are required on top of the base checks.
        return super.canSubmit()
                && startDate != null
                && !TextUtils.isEmpty(serviceProvider);

    }

    @Override
    public boolean isSupported() {
        // Rejects a start that is not strictly before the end, so 10:00 to 10:00 fails. With
        // either time missing this check passes and the base check decides.
        if (startDate != null && endDate != null && startDate.getTime() >= endDate.getTime()) {
            showToast(R.string.toast_starting_time_max_up_to_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double standard, Currency currency) {
        super.onAmountChanged(amount, standard, currency);
        // Marked over standard only when a standard exists. An amount of 120 with a standard of
        // 100 gives true, while a standard of 0 gives false for any amount.
        setOverStandard(standard != 0 && amount > standard);
    }

}
