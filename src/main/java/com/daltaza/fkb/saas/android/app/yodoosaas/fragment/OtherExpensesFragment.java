/*
 * Edits an "other expenses" cost entry (an expense type chosen from a menu, plus a start and an
 * end time) on top of the shared CostFormFragment form. On setup, expense standards are loaded;
 * those whose template code is above the oil-card recharge code fill the menu and a map from
 * orgBillProjectId to name. findProjectIdByName later turns the shown type name back into
 * orgBillProjectId through that map. One DateTimeDialog serves both time rows, and clickedView,
 * recorded in handleClick, tells onDateSet which row to update. onRefresh adds the project id and
 * type name to the request and saves it; canSubmit, checkInvoiceAmount and isSupported enforce the
 * required fields and the time order.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ExpensesStandardCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 其他报销费用
 */
public class OtherExpensesFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener, SelectListMenu.OnMenuItemSelectedListener {

    @FieldIndex(index = R.id.ll_expense_type)
    private View expenseTypeLayout;
    @FieldIndex(index = R.id.ll_starting_time)
    private View startingTimeLayout;
    @FieldIndex(index = R.id.ll_up_to_the_time)
    private View upToTimeLayout;
    @FieldIndex(index = R.id.tv_expense_type)
    private TextView expenseTypeText;
    @FieldIndex(index = R.id.tv_starting_time)
    private TextView startingTimeText;
    @FieldIndex(index = R.id.tv_up_to_the_time)
    private TextView upToTimeText;
    private DateTimeDialog dateTimeDialog;
    /**
     * Last row clicked; onDateSet reads it to decide whether the picked date is the start or the
     * end, so a date pick has to follow a handleClick that set it.
     */
    private View clickedView;
    /**
     * Single-choice, centred menu listing the expense type names that pass the filter in the
     * standards callback.
     */
    private SelectListMenu costTypeMenu;

    private Date startingTime;
    private Date upToTime;

    private ExpensesDetail expensesDetail;

    /**
     * Keeps every loaded standard, including the ones filtered out of the menu.
     */
    private List<ExpensesStandard> expenseStandards = new ArrayList<>();
    /**
     * Holds only the standards shown in the menu; a later standard with the same project id
     * replaces the earlier name.
     */
    private Map<Integer, String> standardNameById = new HashMap<>();
    /**
     * 0 means no type has been resolved; canSubmit and checkInvoiceAmount treat 0 as missing.
     */
    private int orgBillProjectId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_expenses, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
        costTypeMenu = new SelectListMenu(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        expenseTypeLayout.setClickable(isEditable());
        startingTimeLayout.setClickable(isEditable());
        upToTimeLayout.setClickable(isEditable());
        costTypeMenu.setMenuPosition(SelectListMenu.MenuPosition.CENTER);
        costTypeMenu.setSingleChoice(true);

        // Standards arrive through a callback, so until onSuccess runs the menu and the name map
        // are empty and any name lookup finds nothing.
        ExpensesStandardCache.getInstance(getBaseActivity()).loadExpensesStandards(new ApiBase.EmptyResponseCallback<List<ExpensesStandard>>() {
            @Override
            public void onSuccess(List<ExpensesStandard> data) {
                onStandardsLoaded(data);
            }

            public void onStandardsLoaded(List<ExpensesStandard> data) {
                // Clears before refilling so that a repeated load does not duplicate entries.
                expenseStandards.clear();
                expenseStandards.addAll(data);
                standardNameById.clear();
                List<String> names = new ArrayList<>();
                for (ExpensesStandard standard : data) {
                    // Standards whose template code equals the oil-card recharge code or is below
                    // it are left out of both the menu and the map.
                    if (standard.getTempCode() > CostCateManager.CostType.OIL_CARD_RECAHRGE.getCode()) {
                        names.add(standard.getTempName());
                        standardNameById.put(standard.getOrgBillProjectId(), standard.getTempName());
                    }
                }
                costTypeMenu.setItems(names);
            }
        });
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateTimeDialog.setOnDateSetListener(this);
        costTypeMenu.setOnMenuItemSelectedListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 21 writes the returned text into the type row; other codes, a non-OK result or a
        // null intent change nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 21:
                    expenseTypeText.setText(getResultText(data));
                    break;
            }
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.expensesDetail = detail;
        long startingTime = detail.getStartDate();
        long upTime = detail.getAbortDate();
        // A time of 0 or less counts as unset, leaving the field null and the row text untouched.
        if (startingTime > 0) {
            this.startingTime = new Date(startingTime);
            startingTimeText.setText(CommonConstants.minuteFormat.format(this.startingTime));
        }
        if (upTime > 0) {
            this.upToTime = new Date(upTime);
            upToTimeText.setText(CommonConstants.minuteFormat.format(this.upToTime));
        }
        String typeName = detail.getCostType();
        // Depending on NetworkUtils.shouldShowTempName, the row shows either the template name or
        // the cost type, yet the project id is looked up by the cost type; canSubmit repeats the
        // lookup using the shown text.
        if (NetworkUtils.shouldShowTempName(getActivity())) {
            expenseTypeText.setText(detail.getTempName());
        } else {
            expenseTypeText.setText(typeName);
        }
        findProjectIdByName(typeName);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        clickedView = v;
        switch (clickedView.getId()) {
            case R.id.ll_expense_type:
                costTypeMenu.show();
                break;
            case R.id.ll_starting_time:
                dateTimeDialog.setTitle(R.string.lable_starting_time);
                dateTimeDialog.setDate(startingTime);
                dateTimeDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                dateTimeDialog.setTitle(R.string.lable_up_to_the_time);
                // With no end time yet but a start time set, the picker opens on the start time;
                // otherwise it opens on the end time, which may be null.
                if (upToTime == null && startingTime != null) {
                    dateTimeDialog.setDate(startingTime);
                } else {
                    dateTimeDialog.setDate(upToTime);
                }
                dateTimeDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date1, Date date2, String formatTime1, String formatTime2) {
        String formatTime;
        // A date picked while clickedView is any other view is ignored.
        switch (clickedView.getId()) {
            case R.id.ll_starting_time:
                startingTime = date1;
                formatTime = CommonConstants.minuteFormat.format(startingTime);
                startingTimeText.setText(formatTime);
                break;
            case R.id.ll_up_to_the_time:
                upToTime = date1;
                formatTime = CommonConstants.minuteFormat.format(upToTime);
                upToTimeText.setText(formatTime);
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        JSONObject requestJson = buildRequestJson();
        try {
            // Failures while adding fields are caught and printed, and the request is still sent
            // with whatever was added.
            requestJson.put("orgBillProjectId", orgBillProjectId);
            requestJson.put("tempName", getText2(expenseTypeText));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Times are sent in milliseconds, with 0 meaning unset; only the start time is required by
        // canSubmit.
        long startingTime = 0;
        if (this.startingTime != null) {
            startingTime = this.startingTime.getTime();
        }
        long upTime = 0;
        if (this.upToTime != null) {
            upTime = this.upToTime.getTime();
        }

        showProgress(getBaseActivity()).show();
        // EDIT reads the id from expensesDetail, so fillDetail must run first; any other mode
        // sends nothing.
        if (getMode() == EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveCostBasebillDefault(
                    requestJson,
                    getText2(expenseTypeText),
                    startingTime,
                    upTime,
                    createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveCostBasebillDefault(
                    requestJson,
                    expensesDetail.getId(),
                    getText2(expenseTypeText),
                    startingTime,
                    upTime,
                    createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // The type counts as missing when its text is empty or no project id was resolved; only
        // the first gap is reported, type before start time.
        if (TextUtils.isEmpty(getText2(expenseTypeText)) || orgBillProjectId == 0) {
            showToast(R.string.toast_please_choose_expense_type);
        } else if (startingTime == null) {
            showToast(R.string.toast_please_choose_starting_time);
        }
    }

    @Override
    public boolean canSubmit() {
        // Re-resolves the project id from the shown text first, so a name set before the standards
        // arrived is matched now; if nothing matches, the earlier id is kept.
        findProjectIdByName(getText2(expenseTypeText));
        return super.canSubmit()
                && !TextUtils.isEmpty(getText2(expenseTypeText))
                && startingTime != null
                && orgBillProjectId != 0;
    }

    @Override
    public boolean isSupported() {
        // Rejects an end time that is not after the start: start and end both at 10:00 give the
        // toast and false. The check runs only when both times are set; otherwise the base check
        // decides.
        if (startingTime != null && upToTime != null && startingTime.getTime() >= upToTime.getTime()) {
            showToast(R.string.toast_starting_time_max_up_to_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onMenuItemSelected(SelectListMenu menu, int position) {
        // Shows the selected name and resolves its project id through the name map.
        expenseTypeText.setText(menu.getSelectedText());
        findProjectIdByName(menu.getSelectedText());
    }

    /**
     * 根据名称查找对应的projectId
     *
     * @param projectName 项目名称
     */
    private void findProjectIdByName(String projectName) {
        // A null or empty name, or one with no match, leaves orgBillProjectId unchanged. If two
        // ids share a name, HashMap iteration order decides which one is taken.
        if (!TextUtils.isEmpty(projectName)) {
            Set<Integer> keySet = standardNameById.keySet();
            for (Integer key : keySet) {
                if (projectName.equals(standardNameById.get(key))) {
                    orgBillProjectId = key;
                    break;
                }
            }
        }
    }

}
