/*
 * An expense form for a transportation allowance that extends CostFormFragment with a start date,
 * an end date and a number of subsidy months. The date rows share one DateTimeDialog, and
 * clickedView records which row a picked date belongs to. The months row uses a text-input dialog
 * whose answer comes back under request code 65534. fillDetail loads an existing detail into these
 * fields; canSubmit, checkInvoiceAmount and isSupported check them; onRefresh saves them through
 * saveTravelSubsidyBasebill. onAmountChanged caches the last amount and limit, so a new month
 * count can recompute the over-standard flag.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

public class TransportationAllowanceFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    @FieldIndex(index = R.id.ll_starting_time)
    private View startingTimeLayout;
    @FieldIndex(index = R.id.ll_up_to_time)
    private View upToTimeLayout;
    @FieldIndex(index = R.id.ll_monthly_subsidy)
    private View monthlySubsidyLayout;
    @FieldIndex(index = R.id.tv_starting_time)
    private TextView startingTimeText;
    @FieldIndex(index = R.id.tv_up_to_time)
    private TextView upToTimeText;
    @FieldIndex(index = R.id.tv_monthly_subsidy)
    private TextView monthlySubsidyText;

    /**
     * One dialog serves both date rows; handleClick sets its title and initial date before each
     * show.
     */
    private DateTimeDialog dateDialog;
    private Date startDate;
    private Date endDate;
    /**
     * Set in handleClick and read in onDateSet to route the picked date to the right field.
     */
    private View clickedView;
    /**
     * Set by fillDetail; an edit-mode save reads its id.
     */
    private ExpensesDetail currentDetail;
    /**
     * limit and amount keep the values from the last onAmountChanged call, so the months result
     * handler can run it again without new figures.
     */
    private double limit;
    private double amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transportation_allowance, container, false);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        // The three rows respond to taps only when the form is editable.
        startingTimeLayout.setClickable(isEditable());
        upToTimeLayout.setClickable(isEditable());
        monthlySubsidyLayout.setClickable(isEditable());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog or an empty result intent leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            // result of the monthly subsidy input dialog
            case 65534:
                String str = getResultText(data);
                if (!TextUtils.isEmpty(str)) {
                    // A month count of zero is rejected with a toast and the text is kept. A
                    // non-zero value, or an empty answer, is written to the field and the amount
                    // check runs again.
                    double value = Double.valueOf(str);

                    if (value == 0) {
                        showToast(R.string.toast_allowance_month_0_error);
                    } else {
                        monthlySubsidyText.setText(str);
                        // The cached amount and limit are passed again with a null currency, so
                        // the ratio and the over-standard flag follow the new month count.
                        onAmountChanged(amount, limit, null);
                    }
                } else {
                    monthlySubsidyText.setText(str);
                    onAmountChanged(amount, limit, null);
                }

                break;
        }
    }

    @Override
    public void fillDetail(ExpensesDetail expensesDetail) {
        super.fillDetail(expensesDetail);
        currentDetail = expensesDetail;

        // Both dates are built from the detail's millisecond values and shown in the shared date
        // format.
        startDate = new Date(expensesDetail.getStartDate());
        endDate = new Date(expensesDetail.getAbortDate());
        startingTimeText.setText(CommonConstants.dateFormat.format(startDate));
        upToTimeText.setText(CommonConstants.dateFormat.format(endDate));
        monthlySubsidyText.setText(String.valueOf(expensesDetail.getTsMonths()));
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Stored before the switch, so onDateSet knows which row opened the dialog.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_starting_time:
                dateDialog.setTitle(R.string.lable_starting_date);
                dateDialog.setDate(startDate);
                dateDialog.show();
                break;
            case R.id.ll_up_to_time:
                dateDialog.setTitle(R.string.lable_end_date);
                // The end-date dialog opens on the start date while no end date has been picked.
                if (endDate == null && startDate != null) {
                    dateDialog.setDate(startDate);
                } else {
                    dateDialog.setDate(endDate);
                }
                dateDialog.show();
                break;
            case R.id.ll_monthly_subsidy:
                // The request code 65534 is the one handled in onActivityResult.
                showTipDialog(R.string.title_monthly_subsidy, R.string.hint_please_input_subsidy_months,
                        getText2(monthlySubsidyText), 2, 65534);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date current, String curText, String datetimeText) {
        // The months row never opens the date dialog, so only the two date rows are handled here.
        switch (clickedView.getId()) {
            case R.id.ll_starting_time:
                startDate = date;
                startingTimeText.setText(CommonConstants.dateFormat.format(date));
                break;
            case R.id.ll_up_to_time:
                endDate = date;
                upToTimeText.setText(CommonConstants.dateFormat.format(date));
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        String monthlySubsidy = getText2(monthlySubsidyText);

        showProgress(getBaseActivity()).show();
        // startDate and endDate must be non-null here, since their getTime values are sent. In
        // edit mode the existing detail id from fillDetail is sent as well.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveTravelSubsidyBasebill(buildRequestJson(),
                    startDate.getTime(), endDate.getTime(), monthlySubsidy, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveTravelSubsidyBasebill(buildRequestJson(),
                    currentDetail.getId(), startDate.getTime(), endDate.getTime(), monthlySubsidy, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        String monthlySubsidy = getText2(monthlySubsidyText);

        // Shows a toast only for the first missing field, checked in the order start date, end
        // date, month count.
        if (startDate == null) {
            showToast(R.string.toast_please_choose_starting_time);
        } else if (endDate == null) {
            showToast(R.string.toast_please_choose_up_to_the_time);
        } else if (TextUtils.isEmpty(monthlySubsidy)) {
            showToast(R.string.toast_please_set_monthly_subsidy);
        }
    }

    @Override
    public boolean canSubmit() {
        String monthlySubsidy = getText2(monthlySubsidyText);
        // Besides the superclass checks, both dates and a non-empty month count are required.
        return super.canSubmit() &&
                startDate != null &&
                endDate != null &&
                !TextUtils.isEmpty(monthlySubsidy);
    }

    @Override
    public boolean isSupported() {
        // A start after the end is rejected; equal dates pass.
        if (startDate.getTime() > endDate.getTime()) {
            showToast(R.string.toast_start_date_max_to_date);
            return false;
        }

        String monthlySubsidyStr = getText2(monthlySubsidyText);
        double monthlySubsidy = 0;
        if (!TextUtils.isEmpty(monthlySubsidyStr)) {
            monthlySubsidy = Double.valueOf(monthlySubsidyStr);
        }

        // The month count may not exceed NetworkUtils.getMonthsBetween for the two dates. For
        // example, if it returns 3, entering 4 is rejected and 3 passes.
        int months = NetworkUtils.getMonthsBetween(startDate, endDate);
        if (monthlySubsidy > months) {
            showToast(R.string.toast_allowance_phone_error);
            return false;
        }

        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double limit, Currency currency) {
        super.onAmountChanged(amount, limit, currency);
        this.limit = limit;
        this.amount = amount;

        String monthlySubsidyStr = getText2(monthlySubsidyText);
        double monthlySubsidy = 0;
        if (!TextUtils.isEmpty(monthlySubsidyStr)) {
            monthlySubsidy = Double.valueOf(monthlySubsidyStr);
        }
        setMaxRatio(monthlySubsidy);

        // Over standard when the amount per month exceeds the limit; a zero limit or zero months
        // never counts. For example, amount 900 over 3 months is 300 per month: over a limit of
        // 250, within a limit of 300.
        setOverStandard(limit != 0 && monthlySubsidy != 0 && amount / monthlySubsidy > limit);
    }
}
