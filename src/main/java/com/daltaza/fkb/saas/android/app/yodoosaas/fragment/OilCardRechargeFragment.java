/*
 * Edits an oil-card recharge cost entry (recharge date, prepaid card number, card holder and bound
 * license plate) on top of the common cost form of CostFormFragment. Each text row opens an input
 * dialog tagged with request code 18, 19 or 20, and onActivityResult writes the returned text back
 * into the matching row. The date row opens a shared DateTimeDialog whose callback sets
 * rechargeDate. fillDetail loads a saved entry, and onRefresh sends the form to the server,
 * passing the entry id only in edit mode. canSubmit and checkInvoiceAmount check the same three
 * required fields, so the license plate stays optional.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;

import java.util.Date;

/**
 * 油卡充值
 */
public class OilCardRechargeFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    /**
     * Row containers; their ids are the cases handleClick switches on, while the TextViews below
     * hold the values read back on submit.
     */
    @FieldIndex(index = R.id.ll_recharge_date)
    private View rechargeDateLayout;
    @FieldIndex(index = R.id.ll_prepaid_card_number)
    private View prepaidCardNumberLayout;
    @FieldIndex(index = R.id.ll_card_holder)
    private View cardHolderLayout;
    @FieldIndex(index = R.id.ll_bind_license_plate_number)
    private View licensePlateLayout;
    @FieldIndex(index = R.id.tv_recharge_date)
    private TextView rechargeDateText;
    @FieldIndex(index = R.id.tv_prepaid_card_number)
    private TextView prepaidCardNumberText;
    @FieldIndex(index = R.id.tv_card_holder)
    private TextView cardHolderText;
    @FieldIndex(index = R.id.tv_bind_license_plate_number)
    private TextView licensePlateText;
    /**
     * Created in initData and reused for every date pick; its listener is attached in initStatus,
     * so onDateSet can only fire after that step.
     */
    private DateTimeDialog dateTimeDialog;

    /**
     * Null until a date is picked or loaded; while null it blocks canSubmit, and onRefresh sends 0
     * in its place.
     */
    private Date rechargeDate;
    /**
     * Set only by fillDetail; onRefresh reads its id in edit mode, so an edit must be preceded by
     * fillDetail.
     */
    private ExpensesDetail expensesDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oil_card_recharge, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Pre-fills the card holder with the current user's remark; with no user the row stays
        // empty and canSubmit fails until it is filled.
        User user = UserRepository.getInstance(getBaseActivity()).getCurrentUser();
        if (user != null) {
            cardHolderText.setText(user.getRemark());
        }
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Rows accept clicks only when the form is editable, so a read-only form never opens the
        // dialogs.
        rechargeDateLayout.setClickable(isEditable());
        prepaidCardNumberLayout.setClickable(isEditable());
        cardHolderLayout.setClickable(isEditable());
        licensePlateLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog or a missing intent leaves the row unchanged. The cases match the
        // codes handed to showTipDialog in handleClick: 18 is the prepaid card number, 19 the card
        // holder and 20 the license plate.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 18:
                    prepaidCardNumberText.setText(getResultText(data));
                    break;
                case 19:
                    cardHolderText.setText(getResultText(data));
                    break;
                case 20:
                    licensePlateText.setText(getResultText(data));
                    break;
            }
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.expensesDetail = detail;
        long date = detail.getGcrRechargeDate();
        // A stored date of 0 or less counts as unset, so rechargeDate stays null and the row keeps
        // its current text.
        if (date > 0) {
            rechargeDate = new Date(date);
            rechargeDateText.setText(CommonConstants.minuteFormat.format(rechargeDate));
        }
        prepaidCardNumberText.setText(detail.getGcrCardNo());
        cardHolderText.setText(detail.getGcrCardUser());
        licensePlateText.setText(detail.getCarNo());
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        switch (v.getId()) {
            case R.id.ll_bind_license_plate_number:
                showTipDialog(R.string.lable_bind_license_plate_number, R.string.hint_please_input_bind_license_plate_number, getText2(licensePlateText), null, 20);
                break;
            case R.id.ll_card_holder:
                showTipDialog(R.string.lable_card_holder, R.string.hint_please_input_card_holder, getText2(cardHolderText), null, 19);
                break;
            case R.id.ll_prepaid_card_number:
                showTipDialog(R.string.lable_prepaid_card_number, R.string.hint_please_input_prepaid_card_number, getText2(prepaidCardNumberText), null, 18);
                break;
            case R.id.ll_recharge_date:
                dateTimeDialog.setTitle(R.string.lable_recharge_date);
                // Passes the current choice, which is null before any date has been picked or
                // loaded.
                dateTimeDialog.setDate(rechargeDate);
                dateTimeDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date1, Date date2, String formatTime1, String formatTime2) {
        // Only the first date is used; date2 and the preformatted strings are ignored, and the row
        // uses the same minute format as fillDetail.
        rechargeDate = date1;
        rechargeDateText.setText(CommonConstants.minuteFormat.format(date1));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Local millisecond copy of the field, left at 0 when no date has been chosen.
        long rechargeDate = 0;
        if (this.rechargeDate != null) {
            rechargeDate = this.rechargeDate.getTime();
        }
        showProgress(getBaseActivity()).show();
        // In a mode other than CREATE or EDIT no save request is made.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveGasCardRechargeBasebillDefault(
                    buildRequestJson(),
                    rechargeDate,
                    getText2(prepaidCardNumberText),
                    getText2(cardHolderText),
                    getText2(licensePlateText),
                    createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveGasCardRechargeBasebillDefault(
                    buildRequestJson(),
                    expensesDetail.getId(),
                    rechargeDate,
                    getText2(prepaidCardNumberText),
                    getText2(cardHolderText),
                    getText2(licensePlateText),
                    createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Reports only the first missing field, in the same order canSubmit checks them: date,
        // then card number, then card holder.
        if (rechargeDate == null) {
            showToast(R.string.toast_please_choose_recharge_date);
        } else if (TextUtils.isEmpty(getText2(prepaidCardNumberText))) {
            showToast(R.string.toast_please_set_prepaid_card_number);
        } else if (TextUtils.isEmpty(getText2(cardHolderText))) {
            showToast(R.string.toast_please_set_card_holder);
        }
    }

    @Override
    public boolean canSubmit() {
        // The license plate is not part of this check, so it may be left empty.
        return super.canSubmit()
                && rechargeDate != null
                && !TextUtils.isEmpty(getText2(prepaidCardNumberText))
                && !TextUtils.isEmpty(getText2(cardHolderText));
    }

    @Override
    public void onAmountChanged(double invoiceTaxFreeAmount, double flagAmount, Currency currency) {
        super.onAmountChanged(invoiceTaxFreeAmount, flagAmount, currency);
        // Marks the entry over standard only when flagAmount is non-zero and the tax-free amount
        // exceeds it: flagAmount 500 with amount 600 gives true, amount 500 gives false, and
        // flagAmount 0 gives false for any amount.
        setOverStandard(flagAmount != 0 && invoiceTaxFreeAmount > flagAmount);
    }

}
