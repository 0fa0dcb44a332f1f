/*
 * Edits one gift expense line on top of CostFormFragment, adding acquisition date, product name
 * and count fields. Tapping a row opens the date dialog or an input dialog from showTipDialog with
 * request code 7 for the product or 8 for the count, and results come back through onDateSet or
 * onActivityResult. The count and the amount and per-unit limit cached from onAmountChanged decide
 * whether the line is over standard. fillDetail loads an existing line, and onRefresh saves the
 * form through DaltazaSaasApi, using the create or edit call according to getMode().
 * checkInvoiceAmount and canSubmit both require all three fields.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.Date;

public class GiftFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    @FieldIndex(index = R.id.ll_date_of_acquisition)
    private View dateRow;

    @FieldIndex(index = R.id.ll_product_name)
    private View productRow;

    @FieldIndex(index = R.id.ll_numbers)
    private View numbersRow;

    @FieldIndex(index = R.id.tv_date_of_acquisition)
    private TextView dateText;

    @FieldIndex(index = R.id.tv_product_name)
    private TextView productText;

    @FieldIndex(index = R.id.tv_numbers)
    private TextView numbersText;

    private DateTimeDialog dateDialog;

    private Date acquisitionDate;

    /**
     * Count kept as entered text, parsed with Double.valueOf when needed; empty means no count.
     */
    private String numbers;

    /**
     * Last amount and limit received in onAmountChanged, cached so that a newly entered count can
     * re-run the over-standard check.
     */
    private double unitLimit;
    private double amount;

    /**
     * Set by fillDetail; the EDIT save reads its id, so fillDetail must have run before saving in
     * that mode.
     */
    private ExpensesDetail detail;

    private String remark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_fee, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        // The three rows respond to taps only when the form is editable, so a read-only form never
        // opens the dialogs.
        dateRow.setClickable(isEditable());
        productRow.setClickable(isEditable());
        numbersRow.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // Request codes 7 and 8 match those that handleClick passes to showTipDialog.
            case 7:
                productText.setText(getResultText(data));
                break;
            case 8:
                String input = getResultText(data);
                // A count that parses to zero, such as "0" or "0.0", is rejected with a toast and
                // the previous count is kept; an empty input passes and clears the count.
                if (!TextUtils.isEmpty(input) && Double.valueOf(input) == 0) {
                    showToast(R.string.toast_total_number_is_0);
                    break;
                }
                numbers = input;
                numbersText.setText(numbers);
                // Re-runs the over-standard check with the cached amount and limit, now against
                // the new count.
                onAmountChanged(amount, unitLimit,null);
                break;
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.detail = detail;
        // A buy date of 0 or less means none was saved, so the date text and field are left
        // unchanged.
        if (detail.getGcBuyDate() > 0) {
            acquisitionDate = new Date(detail.getGcBuyDate());
            dateText.setText(CommonConstants.dateFormat.format(acquisitionDate));
        }
        productText.setText(detail.getGcGiftName());
        numbers = String.valueOf(detail.getGcGiftNumber());
        numbersText.setText(numbers);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        switch (v.getId()) {
            case R.id.ll_date_of_acquisition:
                dateDialog.setTitle(R.string.lable_time_of_acquisition);
                // Opens the dialog on the current acquisition date, which is null until one is
                // chosen or loaded.
                dateDialog.setDate(acquisitionDate);
                dateDialog.show();
                break;

            case R.id.ll_product_name:
                showTipDialog(R.string.lable_product_name, R.string.hint_please_input_product_name, textOf(productText), null, 7);
                break;

            case R.id.ll_numbers:
                showTipDialog(R.string.title_count, R.string.hint_please_input_count, numbers, InputType.TYPE_CLASS_NUMBER, 8);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date time, String tag, String data) {
        acquisitionDate = date;
        dateText.setText(CommonConstants.dateFormat.format(acquisitionDate));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Sends 0 when no acquisition date has been chosen.
        long gcBuyDate = acquisitionDate != null ? acquisitionDate.getTime() : 0;
        createLoadingDialog(getBaseActivity()).show();
        // CREATE saves without an id; EDIT also passes the id of the detail loaded by fillDetail.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveGiftBasebillDefault(buildRequestJson(), gcBuyDate, textOf(productText), numbers, remark, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity())
                    .saveGiftBasebillDefault(buildRequestJson(), detail.getId(), gcBuyDate, textOf(productText), numbers, remark, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Only the first missing field gets a toast, checked in the order date, product name,
        // count.
        if (acquisitionDate == null) {
            showToast(R.string.toast_please_choose_date_of_acquisition);
        } else if (TextUtils.isEmpty(textOf(productText))) {
            showToast(R.string.toast_please_set_product_name);
        } else if (TextUtils.isEmpty(numbers)) {
            showToast(R.string.toast_please_set_numbers);
        }
    }

    @Override
    public boolean canSubmit() {
        // The base form's conditions are checked first, and each added field must be filled.
        return super.canSubmit() && acquisitionDate != null && !TextUtils.isEmpty(
                textOf(productText)) && !TextUtils.isEmpty(numbers);
    }

    @Override
    public void onAmountChanged(double amount, double unitLimit,Currency currency) {
        super.onAmountChanged(amount, unitLimit,currency);
        this.unitLimit = unitLimit;
        this.amount = amount;
        // Example: amount 300 with count 2 gives 150 per unit, which exceeds a limit of 100, so
        // the line is over standard. A limit or count of 0 turns the check off, which also avoids
        // dividing by zero.
        double number = TextUtils.isEmpty(numbers) ? 0 : Double.valueOf(numbers);
        setMaxRatio(number);
        setOverStandard(unitLimit != 0 && number != 0 && amount / number > unitLimit);
    }
}
