/*
 * Form for a mobile phone fee expense entry, built on CostFormFragment, holding a start date, an
 * end date, a phone number, a holder and a count of months used. Both date rows share one date
 * dialog, and the remembered clicked row tells onDateSet which date to fill. Text rows open input
 * dialogs whose results come back through onActivityResult by request code. Changing months or
 * amount recomputes the per-month over-standard flag. Checks run in canSubmit, checkInvoiceAmount
 * and isSupported, and onRefresh sends the fields to the server, adding the detail id when
 * editing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * 手机话费单据新建或编辑Fragment
 */
public class MobilePhoneFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {
    @FieldIndex(index = R.id.ll_starting_time)
    private View startingTimeLayout;
    @FieldIndex(index = R.id.tv_starting_time)
    private TextView startingTimeText;

    @FieldIndex(index = R.id.ll_up_to_the_time)
    private View upToTheTimeLayout;
    @FieldIndex(index = R.id.tv_up_to_the_time)
    private TextView upToTheTimeText;

    @FieldIndex(index = R.id.ll_phone_number)
    private View phoneNumberLayout;
    @FieldIndex(index = R.id.tv_phone_number)
    private TextView phoneNumberText;

    @FieldIndex(index = R.id.ll_holder)
    private View holderLayout;
    @FieldIndex(index = R.id.tv_holder)
    private TextView holderText;

    @FieldIndex(index = R.id.ll_monthly_expenses)
    private View monthlyExpensesLayout;
    @FieldIndex(index = R.id.tv_monthly_expenses)
    private TextView monthlyExpensesText;


    /**
     * Last limit and amount given to onAmountChanged, kept so that a change of months can rerun
     * the per-month check with the same values.
     */
    private double claimLimit;//报销限额
    private double totalAmount;//总金额
    /**
     * Row clicked last; onDateSet reads its id to decide whether the picked date is the start or
     * the end.
     */
    private View currentView;
    private DateTimeDialog dateTimeDialog; //datepicker
    /**
     * Null until picked in the dialog or filled from a detail; canSubmit and checkInvoiceAmount
     * treat null as missing.
     */
    private Date startDate; //开始时间
    private Date endDate;//结束时间
    /**
     * Set by fillDetail; its id is what onRefresh sends when editing.
     */
    private ExpensesDetail expensesDetail; //详情

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_phone_fee, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // initListener and initStatus both call into this dialog, so they rely on it being created
        // here first.
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Only a date is picked, with no time part.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        // Rows respond to taps only when the form is editable, so read-only entries open no
        // dialogs.
        startingTimeLayout.setClickable(isEditable());
        upToTheTimeLayout.setClickable(isEditable());
        phoneNumberLayout.setClickable(isEditable());
        holderLayout.setClickable(isEditable());
        monthlyExpensesLayout.setClickable(isEditable());
        // Phone and holder start from the current user's mobile and remark; with no current user
        // both keep their layout text.
        User user = UserRepository.getInstance(getBaseActivity()).getCurrentUser();
        if (user != null) {
            phoneNumberText.setText(user.getMobile());
            holderText.setText(user.getRemark());
        }
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog or missing data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            // Request code matched to the phone dialog opened in handleClick.
            case 65532: //手机号码
                // Cleared before the check, so an invalid number leaves the field empty and
                // canSubmit false, rather than keeping the old value.
                phoneNumberText.setText("");
                String phone = getResultText(data);
                //手机号校验
                if (!PhoneValidator.isValidPhone(phone)) {
                    showToast(R.string.toast_number_phone_format_error);
                    return;
                }
                phoneNumberText.setText(phone);
                break;
            case 65533: //持有人
                String holder = getResultText(data);
                holderText.setText(holder);
                break;
            case 65534: //月份
                String months = getResultText(data);
                // Empty input, a lone dot or zero are rejected before parsing; the dot check keeps
                // Double.valueOf from failing on that input.
                if (TextUtils.isEmpty(months) || months.equals(".") || Double.valueOf(months) == 0) {
                    showToast(R.string.toast_claim_month_0_error);
                    return;
                }
                Double month = Double.valueOf(months);
                //保留一位小数
                if(months.indexOf(".")>0){
                    if(!TextUtils.isEmpty(months.substring(months.indexOf(".")+1))){
                        monthlyExpensesText.setText(months.substring(0,months.indexOf(".")+ 2));
                    }else{
                        monthlyExpensesText.setText(""+new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(month));
                    }
                }else{
                    monthlyExpensesText.setText(""+new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(month));
                }
                //刷新可用月份
                onAmountChanged(totalAmount, claimLimit, null);
                break;
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.expensesDetail = detail;
        // Stored dates are epoch milliseconds; the abort date becomes the end date.
        startDate = new Date(detail.getStartDate());
        endDate = new Date(detail.getAbortDate() );
        startingTimeText.setText(CommonConstants.dateFormat.format(startDate) );
        upToTheTimeText.setText(CommonConstants.dateFormat.format(endDate) );
        phoneNumberText.setText(detail.getMbMobile());
        holderText.setText(detail.getMbOwner());
        monthlyExpensesText.setText(String.valueOf(detail.getMbMonths()));
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Remembered for onDateSet, since one dialog serves both date rows.
        currentView = v;
        switch (v.getId()) {
            case R.id.ll_starting_time:
                dateTimeDialog.setTitle(R.string.title_choose_starting_time);
                dateTimeDialog.setDate(startDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                dateTimeDialog.setTitle(R.string.title_choose_up_to_time);
                // With no end date yet, the end picker opens at the start date.
                if (endDate == null&&startDate!=null) {
                    dateTimeDialog.setDate(startDate);
                } else {
                    dateTimeDialog.setDate(endDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_phone_number: //手机号码
                showTipDialog(R.string.title_phone_number, R.string.hint_please_input_phone_number
                        , getText2(phoneNumberText), InputType.TYPE_CLASS_PHONE, 65532);
                break;
            case R.id.ll_holder:
                // The holder dialog gets 10 and no input type, and its result comes back under its
                // own request code.
                showInputDialog(R.string.title_holder, R.string.hint_please_input_holder, getText2(holderText), null, 10,  65533);
                break;
            case R.id.ll_monthly_expenses:
                // A decimal point is allowed, so fractional months can be entered.
                showTipDialog(R.string.title_months, R.string.hint_please_input_months, getText2(monthlyExpensesText), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 65534);
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        String phone = getText2(phoneNumberText);
        String holder = getText2(holderText);
        String months = getText2(monthlyExpensesText);
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        showProgress(getBaseActivity()).show();
        // Create and edit call the same API method name; the edit call also passes the id of the
        // detail stored by fillDetail.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveMobileBasebill(buildRequestJson(), startTime, phone, endTime, holder, months, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveMobileBasebill(buildRequestJson(), expensesDetail.getId(), startTime, phone,endTime, holder,months, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        String phone = getText2(phoneNumberText);
        String holder = getText2(holderText);
        String months = getText2(monthlyExpensesText);
        // Shows a toast only for the first missing field, in the order start, end, phone, holder,
        // months.
        if (startDate == null) {
            showToast(R.string.toast_please_choose_starting_time);
        } else if (endDate == null) {
            showToast(R.string.toast_please_choose_up_to_the_time);
        } else if (TextUtils.isEmpty(phone)) {
            showToast(R.string.toast_please_input_phone_number);
        } else if (TextUtils.isEmpty(holder)) {
            showToast(R.string.toast_please_set_holder);
        } else if (TextUtils.isEmpty(months)) {
            showToast(R.string.toast_please_set_monthly_expenses);
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date selectedTime, Date date, String tag, String currentTimezone) {
        // Only the two date rows are handled; a date set from any other row changes nothing.
        switch (currentView.getId()) {
            case R.id.ll_starting_time: //开始时间
                startDate = selectedTime;
                startingTimeText.setText(CommonConstants.dateFormat.format(selectedTime));
                break;
            case R.id.ll_up_to_the_time: //结束时间
                endDate=selectedTime;
                upToTheTimeText.setText(CommonConstants.dateFormat.format(selectedTime));
                break;
        }
    }

    @Override
    public boolean canSubmit() {
        String phone = getText2(phoneNumberText);
        String holder = getText2(holderText);
        String months = getText2(monthlyExpensesText);
        // Needs the base checks to pass, both dates set, and nonempty phone, holder and months.
        return super.canSubmit()&&startDate != null && endDate != null && !TextUtils.isEmpty(phone ) && !TextUtils.isEmpty(holder) && !TextUtils.isEmpty(months);
    }

    @Override
    public boolean isSupported() {
        // A start after the end is refused; equal dates pass.
        if (startDate.getTime() > endDate.getTime()) {
            showToast(R.string.toast_start_date_max_to_date);
            return false;
        }
        String months = getText2(monthlyExpensesText);
        // Empty months count as 0.
        double month = TextUtils.isEmpty(months)? 0: Double.valueOf(months);
        // Months entered may not exceed the months NetworkUtils.calculateLimit finds between the
        // two dates; the base checks run only after this passes.
        double shouldMonths=NetworkUtils.calculateLimit(startDate, endDate); //应使用月份
        if (month>shouldMonths){
            showToast(R.string.toast_claim_phone_error);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double limit, Currency newCurrency) {
        super.onAmountChanged(amount, limit, newCurrency);
        claimLimit=limit;
        totalAmount=amount;
        String use=getText2(monthlyExpensesText);
        double useMonth=TextUtils.isEmpty(use)?0:Double.valueOf(use);
        // Empty months count as 0 here too.
        setMaxRatio(useMonth);
        // Over standard when the amount per month exceeds the limit; a zero limit or zero months
        // skip the test and avoid dividing by zero. For example, 300 over 2.0 months with limit
        // 100 gives 150, which is over.
        boolean overStandard = limit != 0 && useMonth != 0 && amount / useMonth > limit;
        setOverStandard(overStandard);
    }

}
