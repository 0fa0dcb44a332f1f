/*
 * Collects training expense fields (project, organization, place, participants' department, and a
 * start and end date-time) on the shared cost form, and saves them through
 * saveTrainingBasebillDefault. The text rows open input dialogs with request codes 38, 247, 248
 * and 250, and their results return in onActivityResult. Both time rows share one DateTimeDialog;
 * clickedView records which row opened it so that onDateSet knows which date to set.
 * checkInvoiceAmount and canSubmit require the project, the department and the start time, and
 * isSupported rejects a start that is not before the end. The over-standard check compares the
 * whole amount with the limit, with no per-head division.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 培训费fragment
 */

public class TrainingExpenseFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {
    /**
     * 培训项目
     */
    @FieldIndex(index = R.id.ll_training_project)
    private View trainingProjectLayout;
    /**
     * Filled from request code 247 or by fillDetail.
     */
    @FieldIndex(index = R.id.tv_training_project)
    private TextView projectText;
    /**
     * 培训机构
     */
    @FieldIndex(index = R.id.ll_training_organization)
    private View organizationLayout;
    /**
     * Filled from request code 248 or by fillDetail.
     */
    @FieldIndex(index = R.id.tv_training_organization)
    private TextView organizationText;
    /**
     * 培训地点
     */
    @FieldIndex(index = R.id.ll_training_place)
    private View placeLayout;
    /**
     * Filled from the request code 38 text input, a request code 249 address result, or
     * fillDetail.
     */
    @FieldIndex(index = R.id.tv_training_place)
    private TextView placeText;
    /**
     * 参加人员所在部门
     */
    @FieldIndex(index = R.id.ll_to_participate_in_personnel_department)
    private View participantDeptLayout;
    /**
     * Filled from request code 250 or by fillDetail.
     */
    @FieldIndex(index = R.id.tv_to_participate_in_personnel_department)
    private TextView participantDeptText;
    /**
     * 起始时间
     */
    @FieldIndex(index = R.id.ll_starting_time)
    private View startTimeLayout;
    /**
     * Shows startDate formatted with minuteFormat.
     */
    @FieldIndex(index = R.id.tv_starting_time)
    private TextView startTimeText;
    /**
     * 截至时间
     */
    @FieldIndex(index = R.id.ll_up_to_the_time)
    private View endTimeLayout;
    /**
     * Shows endDate formatted with minuteFormat.
     */
    @FieldIndex(index = R.id.tv_up_to_the_time)
    private TextView endTimeText;
    /**
     * The last row clicked in handleClick; onDateSet reads its id to route the picked date, so it
     * must be set before the dialog is shown.
     */
    private View clickedView;
    /**
     * One dialog serves both the start row and the end row.
     */
    private DateTimeDialog dateTimeDialog;
    /**
     * Null until a time is chosen or loaded; onRefresh sends 0 in that case, and canSubmit refuses
     * while it is null.
     */
    private Date startDate;
    /**
     * Optional; it is only compared with startDate when both are set.
     */
    private Date endDate;
    /**
     * Set in fillDetail; the EDIT save path reads its id.
     */
    private ExpensesDetail detail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training_expense, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Needs the host activity, so it is built here and not when the field is declared.
        dateTimeDialog = new DateTimeDialog(getBaseActivity());

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // DATE_TIME gives minute-level times, matching the minuteFormat text.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Every row here is clickable only when the form is editable.
        trainingProjectLayout.setClickable(isEditable());
        organizationLayout.setClickable(isEditable());
        placeLayout.setClickable(isEditable());
        participantDeptLayout.setClickable(isEditable());
        startTimeLayout.setClickable(isEditable());
        endTimeLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // The result carries a ServerAddress under "commonAddress", and its display address
            // becomes the place text.
            case 249:
                ServerAddress city = (ServerAddress) data.getSerializableExtra("commonAddress");
                placeText.setText(city.getShowAddress());
                break;
            // Free-text place entered through the dialog that handleClick opens with code 38.
            case 38:
                String place = getResultText(data);
                placeText.setText(place);
                break;
            case 247:
                projectText.setText(getResultText(data));
                break;
            case 248:
                organizationText.setText(getResultText(data));
                break;
            case 250:
                participantDeptText.setText(getResultText(data));
                break;

        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.detail = detail;
        // The place text is taken as-is from getTcTrainAddressId.
        placeText.setText(detail.getTcTrainAddressId());//地点
        long startDateL = detail.getStartDate();
        long endDateL = detail.getAbortDate();
        // Values of 0 or less mean no time, so the date stays null and the text stays empty.
        if (startDateL > 0) {
            startDate = new Date(startDateL);
            startTimeText.setText(CommonConstants.minuteFormat.format(startDate));
        }
        if (endDateL > 0) {
            endDate = new Date(endDateL);
            endTimeText.setText(CommonConstants.minuteFormat.format(endDate));
        }
        projectText.setText(detail.getTcTrainName());//培训项目
        organizationText.setText(detail.getTcTrainCompany());//培训机构
        participantDeptText.setText(detail.getTcJoinPersons());//参加人员所在部门
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Recorded for every click, before the switch, so onDateSet can tell the start row from
        // the end row.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_training_place:
                showTipDialog(R.string.lable_training_place, R.string.hint_please_input_training_place, getViewText(placeText), null, 38);
                break;
            case R.id.ll_training_project:
                showTipDialog(R.string.lable_training_project, R.string.hint_please_input_training_project, getViewText(projectText), null, 247);
                break;
            case R.id.ll_training_organization:
                showTipDialog(R.string.lable_training_organization, R.string.hint_please_input_training_organization, getViewText(organizationText), null, 248);
                break;
            case R.id.ll_to_participate_in_personnel_department:
                showTipDialog(R.string.lable_to_participate_in_personnel_department, R.string.hint_please_input_to_participate_in_personnel_department,
                        getViewText(participantDeptText), null, 250);
                break;
            case R.id.ll_up_to_the_time:
                dateTimeDialog.setTitle(R.string.lable_up_to_the_time);
                // When only the start is set, the end picker opens at the start time; for example
                // a start of 09:00 opens the end picker at 09:00 the same day. Otherwise it opens
                // at endDate, which may be null.
                if (endDate == null && startDate != null) {
                    dateTimeDialog.setDate(startDate);
                } else {
                    dateTimeDialog.setDate(endDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_starting_time:
                dateTimeDialog.setTitle(R.string.lable_starting_time);
                dateTimeDialog.setDate(startDate);
                dateTimeDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date selectedDate, Date minDate, String unitTitle, String rightTitle) {
        // Formatted once and used by whichever branch matches.
        String dateStr = CommonConstants.minuteFormat.format(selectedDate);
        // A date arriving while clickedView is some other row changes nothing.
        switch (clickedView.getId()) {
            case R.id.ll_up_to_the_time:
                endDate = selectedDate;
                endTimeText.setText(dateStr);
                break;
            case R.id.ll_starting_time:
                startDate = selectedDate;
                startTimeText.setText(dateStr);
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        String trainAddress = getViewText(placeText);
        // These locals shadow the fields; a null date becomes 0.
        long startDate = this.startDate != null ? this.startDate.getTime(): 0;
        long endDate = this.endDate != null ? this.endDate.getTime(): 0;

        getLoadingDialog(getBaseActivity()).show();
        // Only CREATE and EDIT send a save request.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveTrainingBasebillDefault(buildRequestJson(), getViewText(projectText), getViewText(organizationText), trainAddress, getViewText(participantDeptText), startDate, endDate,
                    createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            // detail.getId() comes from fillDetail, which must have run for an edit.
            DaltazaSaasApi.getInstance(getBaseActivity()).saveTrainingBasebillDefault(buildRequestJson(), detail.getId(), getViewText(projectText), getViewText(organizationText), trainAddress, getViewText(participantDeptText), startDate, endDate,
                    createExpensesListCallback());
        }
    }

    /**
     * 校验必填项并提示
     */
    @Override
    public void checkInvoiceAmount() {
        // Only the first missing field gets a toast, in the order project, department, start time;
        // the end time is never demanded.
        super.checkInvoiceAmount();
        if (TextUtils.isEmpty(getViewText(projectText))) {
            showToast(R.string.hint_please_input_training_project);
        } else if (TextUtils.isEmpty(getViewText(participantDeptText))) {
            showToast(R.string.toast_please_set_join_member_department);
        } else if (startDate == null) {
            showToast(R.string.toast_please_choose_starting_time);
        }
    }

    /**
     * 判断是否可提交
     */
    @Override
    public boolean canSubmit() {
        // The end time is optional for submitting.
        return super.canSubmit() && startDate != null
                && !TextUtils.isEmpty(getViewText(projectText))
                && !TextUtils.isEmpty(getViewText(participantDeptText));
    }

    @Override
    public boolean isSupported() {
        // Checked only when both times are set; equal times also fail, so a start of 10:00 with an
        // end of 10:00 shows the toast and returns false.
        if (startDate != null && endDate != null) {
            if (startDate.getTime() >= endDate.getTime()) {
                showToast(R.string.toast_starting_time_max_up_to_time);
                return false;
            }

        }
        return super.isSupported();
    }

    /**
     * 设置单据是否超标
     */
    @Override
    public void onAmountChanged(double totalAmount, double perPersonLimit, Currency currency) {
        super.onAmountChanged(totalAmount, perPersonLimit, currency);
        // Compares the whole amount with the limit; for example 3000 against a limit of 2500 is
        // over, and a limit of 0 never flags.
        setOverStandard(perPersonLimit != 0 && totalAmount > perPersonLimit);
    }
}
