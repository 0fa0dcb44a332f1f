/*
 * Form for a meal allowance cost that collects a start date, an end date, a meal count and a
 * per-meal amount, and saves them through the API. One shared DateTimeDialog serves both date
 * rows, and clickedView records which row opened it so onDateSet knows which field to set. The
 * meal count comes back through onActivityResult, and the per-meal amount comes from
 * AmountKeyboardDialog. Each feeds the base form's amount as count times price. onRefresh sends a
 * create or edit request depending on the form's mode. canSubmit, checkInvoiceAmount and
 * isSupported check that a start date and a count are present and that the start date is not after
 * the end date.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.view.AmountKeyboardDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 误餐补助
 */
public class WorkingMealAllowanceFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener, AmountKeyboardDialog.AmountConfirmListener {

    @FieldIndex(index = R.id.ll_starting_time)
    private View startingTimeLayout;
    @FieldIndex(index = R.id.ll_up_to_the_time)
    private View upToTheTimeLayout;
    @FieldIndex(index = R.id.ll_meal_supplement)
    private View mealSupplementLayout;
    @FieldIndex(index = R.id.ll_meal_allowance)
    private View mealAllowanceLayout;
    @FieldIndex(index = R.id.tv_starting_time)
    private TextView startingTimeText;
    @FieldIndex(index = R.id.tv_up_to_the_time)
    private TextView upToTheTimeText;
    @FieldIndex(index = R.id.tv_meal_supplement)
    private TextView mealSupplementText;
    @FieldIndex(index = R.id.tv_meal_allowance)
    private TextView mealAllowanceText;

    /**
     * Last view passed to handleClick; onDateSet reads its id to route the picked date to the
     * start or the end field.
     */
    private View clickedView;

    private DateTimeDialog dateTimeDialog;
    private AmountKeyboardDialog currencyDialog;

    /**
     * Null until picked in the dialog or filled from a detail whose timestamp is positive.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Per-meal amount from the amount keyboard or from the loaded detail; sent with the save
     * request.
     */
    private double mealAllowanceMoney;
    private ExpensesDetail expensesDetail;
    private Currency currency;

    /**
     * Standard per-meal price, updated by onStandardUpdated and onAmountChanged; used to price a
     * newly entered meal count.
     */
    private double mealSupplementPrice;
    /**
     * Last total amount reported to onAmountChanged, reused when the meal count changes.
     */
    private double totalMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_working_meal_allowance, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
        currencyDialog = new AmountKeyboardDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        // The four rows accept clicks only when the form is editable.
        startingTimeLayout.setClickable(isEditable());
        upToTheTimeLayout.setClickable(isEditable());
        mealSupplementLayout.setClickable(isEditable());
        mealAllowanceLayout.setClickable(isEditable());

        setAmountClickable(true);
    }

    @Override
    public void onStandardUpdated(double standard) {
        super.onStandardUpdated(standard);
        mealSupplementPrice = standard;
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
        currencyDialog.setAmountConfirmListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case 6:
                    String text = getResultText(data);
                    // A count of zero is rejected with a toast and the field keeps its old text.
                    if (!TextUtils.isEmpty(text) && Double.valueOf(text) == 0) {
                        showToast(R.string.toast_total_meal_count_is_0);
                    } else {
                        mealSupplementText.setText(text);
                        if (!TextUtils.isEmpty(text)) {
                            // Example: count "3" and a price of 25 give an amount of 75; with a
                            // price of 0 the amount is left unchanged.
                            if (mealSupplementPrice != 0) {
                                super.updateAmount(Double.parseDouble(text) * mealSupplementPrice);
                            }
                        }
                        // Re-runs the over-standard check with the stored total and price, now
                        // that the count has changed.
                        onAmountChanged(totalMoney, mealSupplementPrice, null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void fillDetail(ExpensesDetail expensesDetail) {
        super.fillDetail(expensesDetail);
        this.expensesDetail = expensesDetail;
        long startTime = expensesDetail.getStartDate();
        long endTime = expensesDetail.getAbortDate();
        // Timestamps of 0 or below are treated as unset, so the date stays null and its text is
        // not changed.
        if (startTime > 0) {
            startDate = new Date(startTime);
            startingTimeText.setText(CommonConstants.dateFormat.format(startDate));
        }
        if (endTime > 0) {
            endDate = new Date(endTime);
            upToTheTimeText.setText(CommonConstants.dateFormat.format(endDate));
        }
        mealAllowanceMoney = expensesDetail.getWmMealSubsidyMoney();
        mealSupplementText.setText(String.valueOf(expensesDetail.getWmMealSubsidyNumber()));
        mealAllowanceText.setText(String.valueOf(expensesDetail.getWmMealSubsidyMoney()));
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        clickedView = view;
        switch (view.getId()) {
            case R.id.ll_starting_time:
                dateTimeDialog.setTitle(R.string.toast_please_choose_starting_time);
                dateTimeDialog.setDate(startDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                dateTimeDialog.setTitle(R.string.toast_please_choose_up_to_the_time);
                // If no end date is chosen yet, the picker opens at the start date.
                if (endDate == null && startDate != null) {
                    dateTimeDialog.setDate(startDate);
                } else {
                    dateTimeDialog.setDate(endDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_meal_supplement:
                showTipDialog(R.string.title_meal_count, R.string
                        .hint_please_input_meal_count, getText(mealSupplementText), 2, 6);
                break;

            case R.id.ll_meal_allowance:
                currencyDialog.setSelectedCurrency(currency);
                currencyDialog.setAmount(mealAllowanceMoney);
                currencyDialog.showAboveView(view);
                break;
       }
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date currentData, Date date, String dateStr, String timeStr) {
        // Only the two date rows open this dialog; any other clicked id changes nothing.
        switch (clickedView.getId()) {
            case R.id.ll_starting_time:
                startDate = currentData;
                startingTimeText.setText(CommonConstants.dateFormat.format(currentData));
                break;
            case R.id.ll_up_to_the_time:
                endDate = currentData;
                upToTheTimeText.setText(CommonConstants.dateFormat.format(currentData));
                break;
        }
    }

    @Override
    public void onAmountConfirmed(Currency currency, double amount) {
        this.currency = currency;
        mealAllowanceMoney = amount;
        // The currency and amount are stored even when the currency is null, but the display and
        // the total are then left unchanged.
        if (currency == null) {
            return;
        }
        // Example: an amount of 30 with a count of "2" shows the colored 30 followed by the
        // currency code, and sets the total to 60. An amount of 0 clears the text.
        if (amount != 0) {
            String str = CommonConstants.moneyFormat.format(amount);
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new ForegroundColorSpan(0xffed68e9), 0, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mealAllowanceText.setText(spannableString);
            mealAllowanceText.append(" " + currency.getCode());
            String text = getText(mealSupplementText);
            if (!TextUtils.isEmpty(text)) {
                super.updateAmount(Double.parseDouble(text) * mealAllowanceMoney);
            }

            super.onCurrencyLoaded(this.currency);
        } else {
            mealAllowanceText.setText(null);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        String number = getText(mealSupplementText);
        // Unset dates are sent as 0.
        long startTime = 0l;
        long endTime = 0l;

        if (startDate != null) {
            startTime = startDate.getTime();
        }

        if (endDate != null) {
            endTime = endDate.getTime();
        }
        showProgress(getBaseActivity()).show();
        // Create mode saves a new bill and edit mode saves under the id of the detail loaded in
        // fillDetail; any other mode sends no request.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveMealSubsidyBasebill(buildRequestJson(), number, startTime, endTime, mealAllowanceMoney,
                            createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveMealSubsidyBasebill(buildRequestJson(), expensesDetail.getId(), number, startTime, endTime,
                            mealAllowanceMoney, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        // Only one toast is shown: a missing start date is reported before a missing meal count.
        super.checkInvoiceAmount();
        String text = getText(mealSupplementText);
        if (startDate == null) {
            showToast(R.string.toast_please_choose_starting_time);
        } else if (TextUtils.isEmpty(text)) {
            showToast(R.string.toast_please_set_meal_supplement);
        }
    }

    @Override
    public boolean canSubmit() {
        String text = getText(mealSupplementText);
        // The end date is not required for submission.
        return super.canSubmit() &&
                startDate != null && !TextUtils.isEmpty(text);
    }

    @Override
    public boolean isSupported() {
        if (startDate != null && endDate != null) {
            // A start date later than the end date is refused; equal dates pass.
            if (startDate.getTime() > endDate.getTime()) {
                showToast(R.string.toast_start_date_max_to_date);
                return false;
            }
        }
            return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double standard, Currency currency) {
        super.onAmountChanged(amount, standard, currency);
        mealSupplementPrice = standard;
        totalMoney = amount;
        String text = getText(mealSupplementText);
        // An empty count is treated as 0.
        double numberHuman = TextUtils.isEmpty(text) ? 0 :
                Double.valueOf(text);
        setMaxRatio(numberHuman);
        // Example: an amount of 90 for 3 meals is 30 per meal, which is over a standard of 25. A
        // standard or count of 0 never counts as over.
        boolean overStandard = standard != 0 && numberHuman != 0 && amount / numberHuman > standard;
        setOverStandard(overStandard);
    }
}
