/*
 * Collects a team-building expense line's date, head count and participant text on top of the
 * shared cost form, and flags the line as over standard when the amount per person exceeds the
 * per-person limit. Row clicks open a date dialog or text-input dialogs, and their results come
 * back through onDateSet and onActivityResult, with request code 0 for the participant and 65535
 * for the head count. The date, the last amount and the last limit are kept in fields so that a
 * new head count can rerun the over-standard check. onRefresh sends the fields to
 * saveConstructionBasebill and picks the create or edit overload by getMode(); the edit path needs
 * fillDetail to have stored the detail first.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 团建费fragment
 */

public class TeamBuildingFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    /**
     * Opens the date dialog; initListener makes it clickable only when the form is editable.
     */
    @FieldIndex(index = R.id.ll_date)
    private View dateLayout;
    @FieldIndex(index = R.id.tv_date)
    private TextView dateText;
    /**
     * Opens the numeric head-count input with request code 65535.
     */
    @FieldIndex(index = R.id.ll_total_people)
    private View totalPeopleLayout;
    @FieldIndex(index = R.id.tv_total_people)
    private TextView totalPeopleText;
    /**
     * Clickable even in read-only mode, so the participant text can still be opened.
     */
    @FieldIndex(index = R.id.ll_participant)
    private View participantLayout;
    @FieldIndex(index = R.id.tv_participant)
    private TextView participantText;

    /**
     * Built in initData; initListener and initStatus both dereference it, so initData must run
     * before them.
     */
    private DateTimeDialog dateDialog;
    /**
     * Stays null until a date is picked or loaded; while null it blocks canSubmit, and onRefresh
     * sends 0 as the date.
     */
    private Date date;
    /**
     * Set by fillDetail; the EDIT save path reads its id.
     */
    private ExpensesDetail detail;
    //标准
    private double perPersonLimit;
    //总金额
    private double totalAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_building_fee, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Needs the host activity, so it is built here and not when the field is declared.
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // DATE type picks only a day, which onDateSet formats with dateFormat.
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        dateLayout.setClickable(isEditable());
        totalPeopleLayout.setClickable(isEditable());
        participantLayout.setClickable(true);//参与者始终可点击
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one with no data leaves the fields untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                String participant = getResultText(data);
                participantText.setText(participant);
                break;
            case 65535:
                String totalPeople = getResultText(data);
                // A head count of zero is refused with a toast and the old value is kept; for
                // example "0" parses to 0.0 and is refused, while "3" is shown and the
                // over-standard check runs again.
                if (!TextUtils.isEmpty(totalPeople) && Double.valueOf(totalPeople) == 0) {
                    showToast(R.string.toast_total_people_is_0);
                } else {
                    totalPeopleText.setText(totalPeople);
                    // Reuses the stored amount and limit, with a null currency, so the check uses
                    // the new head count.
                    onAmountChanged(totalAmount, perPersonLimit, null);
                }
                break;
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.detail = detail;
        long dateL = detail.getTcConstructionDate();
        // A stored date of 0 or less means no date, so date stays null and the text stays empty.
        if (dateL > 0) {
            date = new Date(dateL);
            String dateStr = CommonConstants.dateFormat.format(date);
            dateText.setText(dateStr);
        }
        // The count is shown as received, including 0.
        totalPeopleText.setText(String.valueOf(detail.getTcConstructionUserCount()));
        participantText.setText(detail.getTcConstructionParticipant());
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        switch (v.getId()) {
            case R.id.ll_date:
                dateDialog.setTitle(R.string.title_choose_date);
                dateDialog.setDate(date);
                dateDialog.show();
                break;
            case R.id.ll_total_people:
                showTipDialog(R.string.title_total_people, R.string.hint_please_input_total_people, getViewText(totalPeopleText), InputType.TYPE_CLASS_NUMBER, 65535);
                break;
            case R.id.ll_participant:
                // When editable, the participant is edited in a dialog with request code 0;
                // otherwise EditActivityLauncher is given the current text.
                if (isEditable()) {
                    showTipDialog(R.string.title_participant, R.string.hint_please_input_participant, getViewText(participantText), null, 0);
                } else {
                    EditActivityLauncher.startEdit(getBaseActivity(), R.string.title_participant, R.string.hint_please_input_participant, getViewText(participantText));
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        String numPeople = getViewText(totalPeopleText);
        String teamBuildingParticipant = getViewText(participantText);
        // A missing date is sent as 0.
        long tcConstructionDate = date != null ? date.getTime() : 0;
        getLoadingDialog(getBaseActivity()).show();
        // Only CREATE and EDIT send a save request.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveConstructionBasebill(buildRequestJson(), numPeople, tcConstructionDate, teamBuildingParticipant, createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            // Passes detail.getId() so the existing line is saved; fillDetail must have run first.
            DaltazaSaasApi.getInstance(getBaseActivity()).saveConstructionBasebill(buildRequestJson(), detail.getId(), numPeople, tcConstructionDate, teamBuildingParticipant, createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        String totalPeople = getViewText(totalPeopleText);
        // Only the first missing field gets a toast, and the date is checked before the head
        // count.
        if (date == null) {
            showToast(R.string.toast_please_choose_date);
        } else if (TextUtils.isEmpty(totalPeople)) {
            showToast(R.string.toast_please_set_total_people);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date selectedDate, Date minDate, String unitTitle, String rightTitle) {
        date = selectedDate;
        dateText.setText(CommonConstants.dateFormat.format(date));
    }

    @Override
    public boolean canSubmit() {
        String numPeople = getViewText(totalPeopleText);
        // Submitting needs the base checks, a chosen date and a non-empty head count.
        return super.canSubmit() && date != null
                && !TextUtils.isEmpty(numPeople);
    }

    @Override
    public void onAmountChanged(double totalAmount, double perPersonLimit, Currency currency) {
        super.onAmountChanged(totalAmount, perPersonLimit, currency);
        // Stored so that a later head-count change in onActivityResult can redo this check.
        this.perPersonLimit = perPersonLimit;
        this.totalAmount = totalAmount;
        String totalPeople = getViewText(totalPeopleText);
        // An empty head count is treated as 0.
        double num = TextUtils.isEmpty(totalPeople) ? 0 : Double.valueOf(totalPeople);
        setMaxRatio(num);
        // Over only when both the limit and the head count are nonzero and the amount per head
        // exceeds the limit; for example 1000 over 4 people is 250, above a limit of 200, so over
        // is true; a limit of 0 never flags.
        boolean over = perPersonLimit != 0 && num != 0 && totalAmount / num > perPersonLimit;
        setOverStandard(over);
    }

}
