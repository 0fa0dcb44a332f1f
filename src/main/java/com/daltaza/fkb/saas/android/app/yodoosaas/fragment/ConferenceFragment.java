/*
 * Drives the meeting expense form on top of CostFormFragment. initData creates the single date
 * dialog, initListener sets each row's clickability from isEditable, and initStatus registers this
 * fragment as the dialog's listener, so the dialog must exist before those two run. Name, place
 * and participants are typed in prompts whose results come back through onActivityResult by
 * request code, and the two times come from the date dialog through onDateSet. fillDetail loads a
 * saved detail, and onRefresh sends everything through saveMeetingBasebillDefault, passing the
 * detail id only when editing.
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
 * 会议费: meeting name, place, the attending people or departments and the start and end time,
 * saved through saveMeetingBasebillDefault (type 16).
 */
public class ConferenceFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    @FieldIndex(index = R.id.ll_meeting_name)
    private View nameLayout;
    @FieldIndex(index = R.id.tv_meeting_name)
    private TextView nameText;
    @FieldIndex(index = R.id.ll_meeting_place)
    private View placeLayout;
    @FieldIndex(index = R.id.tv_meeting_place)
    private TextView placeText;
    @FieldIndex(index = R.id.ll_meeting_participants)
    private View participantsLayout;
    @FieldIndex(index = R.id.tv_meeting_participants)
    private TextView participantsText;
    @FieldIndex(index = R.id.ll_starting_time)
    private View startTimeLayout;
    @FieldIndex(index = R.id.tv_starting_time)
    private TextView startTimeText;
    @FieldIndex(index = R.id.ll_up_to_the_time)
    private View endTimeLayout;
    @FieldIndex(index = R.id.tv_up_to_the_time)
    private TextView endTimeText;

    /**
     * Shared by the start and end rows, and clickedView tells onDateSet which one opened it.
     */
    private DateTimeDialog dateDialog;
    /** The row that opened the shared date dialog. */
    private View clickedView;
    private Date startDate;
    private Date endDate;
    private ExpensesDetail detail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conference, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // DATE_TIME lets the user pick a time of day as well as a date, which the labels show to
        // the minute.
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Clickability of each row follows isEditable(), and is set once when the listeners are
        // set up.
        nameLayout.setClickable(isEditable());
        placeLayout.setClickable(isEditable());
        participantsLayout.setClickable(isEditable());
        startTimeLayout.setClickable(isEditable());
        endTimeLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateDialog.setOnDateSetListener(this);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Stored before the switch on every tap, so the later onDateSet callback can tell the
        // start row from the end row.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_meeting_name:
                // Request codes 251, 252 and 253 tie the name, place and participants prompts to
                // their labels in onActivityResult; the current text is passed in as the starting
                // value.
                showTipDialog(R.string.lable_meeting_name, R.string.hint_please_input_meeting_name, textOf(nameText), null, 251);
                break;
            case R.id.ll_meeting_place:
                showTipDialog(R.string.lable_meeting_place, R.string.hint_please_input_meeting_place, textOf(placeText), null, 252);
                break;
            case R.id.ll_meeting_participants:
                showTipDialog(R.string.lable_meeting_participants, R.string.hint_please_input_meeting_participants, textOf(participantsText), null, 253);
                break;
            case R.id.ll_starting_time:
                dateDialog.setTitle(R.string.lable_starting_time);
                dateDialog.setDate(startDate);
                dateDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                dateDialog.setTitle(R.string.lable_up_to_the_time);
                // With no end chosen yet the picker opens at the start time; with neither set it
                // is given null.
                dateDialog.setDate(endDate != null ? endDate : startDate);
                dateDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date date, Date time, String dateText, String timeText) {
        // The picked date goes into the field and label of the row that opened the dialog; any
        // other row changes nothing.
        if (clickedView.getId() == R.id.ll_starting_time) {
            startDate = date;
            startTimeText.setText(CommonConstants.minuteFormat.format(date));
        } else if (clickedView.getId() == R.id.ll_up_to_the_time) {
            endDate = date;
            endTimeText.setText(CommonConstants.minuteFormat.format(date));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled prompt, or one with no data, leaves all three texts as they were.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Codes other than 251 to 253 are left to the base class, which already saw them in the
        // super call.
        switch (requestCode) {
            case 251:
                nameText.setText(getResultText(data));
                break;
            case 252:
                placeText.setText(getResultText(data));
                break;
            case 253:
                participantsText.setText(getResultText(data));
                break;
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.detail = detail;
        nameText.setText(detail.getMcMeetingName());
        placeText.setText(detail.getMcMeetingAddressId());
        participantsText.setText(detail.getMcJoinPersonOrDeps());
        // Only positive timestamps count as set; a 0 leaves the field as it was, which is null on
        // a fresh form.
        if (detail.getStartDate() > 0) {
            startDate = new Date(detail.getStartDate());
            startTimeText.setText(CommonConstants.minuteFormat.format(startDate));
        }
        if (detail.getAbortDate() > 0) {
            endDate = new Date(detail.getAbortDate());
            endTimeText.setText(CommonConstants.minuteFormat.format(endDate));
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        long start = startDate != null ? startDate.getTime() : 0;
        long end = endDate != null ? endDate.getTime() : 0;
        getLoadingDialog(getBaseActivity()).show();
        // CREATE sends no id, while EDIT uses detail.getId(), so editing relies on fillDetail
        // having stored the detail; unset times go out as 0.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveMeetingBasebillDefault(buildRequestJson(), textOf(nameText),
                    textOf(placeText), textOf(participantsText), start, end, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveMeetingBasebillDefault(buildRequestJson(), detail.getId(), textOf(nameText),
                    textOf(placeText), textOf(participantsText), start, end, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Reports the first missing required field, the name before the start time, matching
        // canSubmit.
        if (TextUtils.isEmpty(textOf(nameText))) {
            showToast(R.string.hint_please_input_meeting_name);
        } else if (startDate == null) {
            showToast(R.string.toast_please_choose_starting_time);
        }
    }

    @Override
    public boolean canSubmit() {
        // Name and start time are required, while place, participants and end may stay empty;
        // TextUtils.isEmpty counts only null or "" as empty, so a name of a single space passes.
        return super.canSubmit() && startDate != null && !TextUtils.isEmpty(textOf(nameText));
    }

    @Override
    public boolean isSupported() {
        if (startDate != null && endDate != null && startDate.getTime() >= endDate.getTime()) {
            // A start of 14:00 with an end of 14:00 is rejected, because equal times fail; an end
            // of 14:30 passes on to the base checks.
            showToast(R.string.toast_starting_time_max_up_to_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double standard, Currency currency) {
        super.onAmountChanged(amount, standard, currency);
        // A standard of 0 means there is none, so the item is never flagged; an amount of 120
        // against a standard of 100 is flagged, and 100 against 100 is not.
        setOverStandard(standard != 0 && amount > standard);
    }
}
