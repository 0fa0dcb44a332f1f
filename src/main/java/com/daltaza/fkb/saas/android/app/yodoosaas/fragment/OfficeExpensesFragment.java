/*
 * Runs the office-supplies form: a purchase date from a DateTimeDialog, and the article name and
 * count from tip dialogs. The tip dialogs return their text to onActivityResult under request
 * codes 7 and 8. The count is kept as entered text in numbers and parsed to a double at each
 * check. onAmountChanged stores the amount and per-article standard, so that a new count re-runs
 * the check without a fresh amount. fillDetail restores a saved entry, and onRefresh sends the
 * date, name and count, adding the detail's id only in EDIT mode.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 办公费: purchase date, article name and count, saved through saveOfficeSuppliesBasebill (type
 * 11). The standard is per article, like the gift form's.
 */
public class OfficeExpensesFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    @FieldIndex(index = R.id.ll_date_of_acquisition)
    private View dateRow;
    @FieldIndex(index = R.id.tv_date_of_acquisition)
    private TextView dateText;
    @FieldIndex(index = R.id.ll_product_name)
    private View productRow;
    @FieldIndex(index = R.id.tv_product_name)
    private TextView productText;
    @FieldIndex(index = R.id.ll_numbers)
    private View numbersRow;
    @FieldIndex(index = R.id.tv_numbers)
    private TextView numbersText;

    /**
     * Created in initData and configured in initListener and initStatus, which therefore rely on
     * initData running first.
     */
    private DateTimeDialog dateDialog;
    private Date buyDate;
    /**
     * Sent to the server as entered text; null or empty means no count has been set.
     */
    private String numbers;
    /** The last amount and per-article standard, kept so a new count re-runs the check. */
    private double amount;
    private double unitLimit;
    /**
     * Held only to supply its id when saving in EDIT mode.
     */
    private ExpensesDetail detail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_office_expenses, container, false);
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
        // Each row takes taps only while the form is editable.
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
    public void handleClick(View v) {
        super.handleClick(v);
        switch (v.getId()) {
            case R.id.ll_date_of_acquisition:
                dateDialog.setTitle(R.string.lable_time_of_acquisition);
                dateDialog.setDate(buyDate);
                dateDialog.show();
                break;
            case R.id.ll_product_name:
                // The name dialog opens with the current text and returns under code 7; the count
                // dialog allows numeric input and returns under code 8.
                showTipDialog(R.string.lable_product_name, R.string.hint_please_input_product_name, textOf(productText), null, 7);
                break;
            case R.id.ll_numbers:
                showTipDialog(R.string.title_count, R.string.hint_please_input_count, numbers, InputType.TYPE_CLASS_NUMBER, 8);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date time, String tag, String data) {
        // Only one date picker exists, so there is no need to check which row opened the dialog.
        buyDate = date;
        dateText.setText(CommonConstants.dateFormat.format(date));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog or a missing result leaves the field as it was.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 7) {
            // Any returned text is accepted, including empty text.
            productText.setText(getResultText(data));
        } else if (requestCode == 8) {
            String input = getResultText(data);
            // A count of zero is refused and the previous count kept.
            if (!TextUtils.isEmpty(input) && Double.valueOf(input) == 0) {
                showToast(R.string.toast_total_number_is_0);
                return;
            }
            numbers = input;
            numbersText.setText(numbers);
            // The over-standard check is re-run with the kept amount and standard against the new
            // count.
            onAmountChanged(amount, unitLimit, null);
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.detail = detail;
        // A stored date of 0 or below counts as unset, which leaves buyDate null.
        if (detail.getOsDate() > 0) {
            buyDate = new Date(detail.getOsDate());
            dateText.setText(CommonConstants.dateFormat.format(buyDate));
        }
        productText.setText(detail.getOsOfficeName());
        // The stored count becomes the text in numbers, so the next check parses it like typed
        // input.
        numbers = String.valueOf(detail.getOsNumber());
        numbersText.setText(numbers);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // An unset purchase date is sent as 0.
        long date = buyDate != null ? buyDate.getTime() : 0;
        createLoadingDialog(getBaseActivity()).show();
        // Only CREATE and EDIT send a request; EDIT adds the saved detail's id.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveOfficeSuppliesBasebill(buildRequestJson(), date,
                    textOf(productText), numbers, null, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveOfficeSuppliesBasebill(buildRequestJson(), detail.getId(), date,
                    textOf(productText), numbers, null, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Only the first missing field is reported, checked in the order date, name, count.
        if (buyDate == null) {
            showToast(R.string.toast_please_choose_date_of_acquisition);
        } else if (TextUtils.isEmpty(textOf(productText))) {
            showToast(R.string.toast_please_set_product_name);
        } else if (TextUtils.isEmpty(numbers)) {
            showToast(R.string.toast_please_set_numbers);
        }
    }

    @Override
    public boolean canSubmit() {
        // All three fields are required in addition to the superclass's own conditions.
        return super.canSubmit() && buyDate != null && !TextUtils.isEmpty(textOf(productText)) && !TextUtils.isEmpty(numbers);
    }

    @Override
    public void onAmountChanged(double amount, double unitLimit, Currency currency) {
        super.onAmountChanged(amount, unitLimit, currency);
        this.amount = amount;
        this.unitLimit = unitLimit;
        // A missing count parses as 0, and a count of 0 keeps the over-standard flag false.
        double number = TextUtils.isEmpty(numbers) ? 0 : Double.valueOf(numbers);
        setMaxRatio(number);
        // Over when the price of one article passes the standard, e.g. 300 for 2 against 100.
        setOverStandard(unitLimit != 0 && number != 0 && amount / number > unitLimit);
    }
}
