/*
 * Shows a filter screen for bills and returns the chosen filter to the activity that opened it.
 * initIntentData reads the current filter from the "intent_bundle" extra: comma-joined type codes,
 * a keyword, member ids, and start and end millis. onClick then edits that state through the check
 * views, a member picker and one shared date dialog. billTypes holds the selected type codes, and
 * members holds user ids whose nicknames are looked up through UserRepository. On confirm the same
 * keys are written into a new "intent_bundle", which is set as the RESULT_OK result before the
 * activity finishes.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.view.ClearEditText;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click and date listener, so onClick and onDateSet both dispatch on view
 * ids.
 */
public class BillFilterActivity extends AppCompatActivity implements View.OnClickListener, DateTimeDialog.OnDateSetListener {


    private LinearLayout dismissLayout;
    private CheckedTextView ccsqCheck;
    private CheckedTextView cashAdvanceCheck;
    private CheckedTextView travelApplyCheck;
    private CheckedTextView dailyApplyCheck;
    private CheckedTextView dailyRequestCheck;
    private CheckedTextView askCheck;
    private CheckedTextView otCheck;

    private LinearLayout personLayout;
    private ImageView cleanImage;
    private TextView personText;
    private ClearEditText antistopEdit;
    private Button resetButton;
    private Button confirmButton;
    /**
     * User ids of the chosen members; null means no member filter, and it is sent back as is on
     * confirm.
     */
    private String[] members;

    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Both dates stay null when the intent carries no bundle; after a reset they hold epoch 0,
     * which the time clicks and the reopened screen treat as "no date".
     */
    private Date startTime;
    private Date endTime;

    /**
     * Id of the last clicked view, read later by onDateSet.
     */
    private int clickedViewId;
    private DateTimeDialog dateTimeDialog;
    /**
     * Type codes as strings, in the order they were checked; confirm joins them with commas, the
     * same format initIntentData splits.
     */
    private List<String> billTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_filter);
        initViews();

    }

    private void initViews() {
        dismissLayout = (LinearLayout) findViewById(R.id.lay_dismiss);

        ccsqCheck = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ccsq);
        cashAdvanceCheck = (CheckedTextView) findViewById(R.id.ctv_bill_filter_cash_advance);
        travelApplyCheck = (CheckedTextView) findViewById(R.id.ctv_bill_filter_travel_apply);
        dailyApplyCheck = (CheckedTextView) findViewById(R.id.ctv_bill_filter_daily_apply);
        dailyRequestCheck = (CheckedTextView) findViewById(R.id.ctv_bill_filter_daily_request);
        askCheck = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ask);
        otCheck = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ot);
        personLayout = (LinearLayout) findViewById(R.id.lay_bill_flter_person);
        cleanImage = (ImageView) findViewById(R.id.img_bill_filter_sub_clean);
        personText = (TextView) findViewById(R.id.tv_bill_filter_sub_person);
        antistopEdit = (ClearEditText) findViewById(R.id.edit_bill_filter_antistop);
        resetButton = (Button) findViewById(R.id.btn_bill_filter_reset);
        confirmButton = (Button) findViewById(R.id.btn_bill_filter_confirm);

        startTimeText = (TextView) findViewById(R.id.bill_filter_strat_time);
        endTimeText = (TextView) findViewById(R.id.bill_filter_end_time);

        personLayout.setOnClickListener(this);


        // The system-bar-backgrounds flag has to be added before setStatusBarColor takes effect,
        // and tinting is only attempted when the helper reports support.
        if (NetworkUtils.supportsStatusBarColor()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.def_blue));
        }

        // Runs after every findViewById above, because it writes into the text and check views.
        initIntentData();

    }

    private void initIntentData() {

        // The dialog is built before any bundle check, so the time fields can open it even when no
        // filter was passed in.
        dateTimeDialog = new DateTimeDialog(this);
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        dateTimeDialog.setOnDateSetListener(this);


        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("intent_bundle");
            if (bundle != null) {
                String billTypeStr = bundle.getString("billTypes");
                // For example, "0,3,7" becomes ["0","3","7"]; a missing or empty string leaves the
                // list empty, so every type shows unchecked.
                if (!TextUtils.isEmpty(billTypeStr)) {
                    String[] billTypeArr = billTypeStr.split(",");
                    billTypes.addAll(Arrays.asList(billTypeArr));
                }
                syncTypeCheckStates();
                String anistopStr = bundle.getString("antistop");
                if (!TextUtils.isEmpty(anistopStr)) {
                    antistopEdit.setText(anistopStr);
                }
                members = bundle.getStringArray("newmembers");
                refreshMemberNames();
                // getLong returns 0 for a missing key, and 0 is treated below the same as "not
                // set".
                long startTimeMill = bundle.getLong("startTime");
                long endTimeMill = bundle.getLong("endtime");


                if (endTimeMill > 0) {
                    endTime = new Date(endTimeMill);
                } else {
                    endTime = new Date();
                }
                String endTimeStr = CommonConstants.dateFormat.format(endTime);
                endTimeText.setText(endTimeStr);

                if (startTimeMill > 0) {
                    startTime = new Date(startTimeMill);
                } else {
                    // default range: one week before the end time
                    long trueStartTime = endTime.getTime() - 7 * 24 * 3600 * 1000L;
                    // 7*24*3600 is 604800 as an int; multiplying by 1000L widens it to long,
                    // giving 604,800,000 ms without int overflow.
                    startTime = new Date(trueStartTime);
                }
                String startTimeStr = CommonConstants.dateFormat.format(startTime);
                startTimeText.setText(startTimeStr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The date dialog is shared by both time fields, so the id of the last click is kept for
        // onDateSet to know which field the picked date belongs to.
        clickedViewId = v.getId();
        switch (v.getId()) {
            case R.id.lay_dismiss:
                onBackPressed();
                break;
            case R.id.ctv_bill_filter_ccsq:
                //出差申请
                setTypeChecked(ccsqCheck, false, 0);
                break;
            case R.id.ctv_bill_filter_cash_advance:
                //备用金业务
                setTypeChecked(cashAdvanceCheck, false, 1);
                break;
            case R.id.ctv_bill_filter_travel_apply:
                //出差申请业务
                setTypeChecked(travelApplyCheck, false, 3);
                break;
            case R.id.ctv_bill_filter_daily_apply:
                //日常申请业务
                setTypeChecked(dailyApplyCheck, false, 4);
                break;
            case R.id.ctv_bill_filter_daily_request:
                //日常请示业务
                setTypeChecked(dailyRequestCheck, false, 5);
                break;
            case R.id.ctv_bill_filter_ask:
                //请示
                setTypeChecked(askCheck, false, 6);
                break;
            case R.id.ctv_bill_filter_ot:
                //OT
                setTypeChecked(otCheck, false, 7);
                break;
            case R.id.img_bill_filter_sub_clean:
                personText.setText("");
                cleanImage.setVisibility(View.GONE);
                members = null;
                break;
            case R.id.btn_bill_filter_reset:
                antistopEdit.setText(null);
                // Passing true always leaves the view unchecked and removes its code, whatever its
                // current state.
                setTypeChecked(ccsqCheck, true, 0);
                setTypeChecked(cashAdvanceCheck, true, 1);
                setTypeChecked(travelApplyCheck, true, 3);
                setTypeChecked(dailyApplyCheck, true, 4);
                setTypeChecked(dailyRequestCheck, true, 5);
                setTypeChecked(askCheck, true, 6);
                setTypeChecked(otCheck, true, 7);
                personText.setText(null);
                cleanImage.setVisibility(View.GONE);
                members = null;
                // Epoch 0 is sent back on confirm; when the screen reopens, 0 fails the "> 0"
                // test, so the end date becomes today and the start date a week earlier.
                startTime = new Date(0);
                endTime = new Date(0);
                startTimeText.setText(null);
                endTimeText.setText(null);

                break;
            case R.id.btn_bill_filter_confirm:
                // On an invalid range the screen stays open and no result is set.
                if (!isTimeRangeValid()) {
                    return;
                }
                String antistopStr = antistopEdit.getText().toString();
                int count = billTypes.size();
                StringBuilder sb = new StringBuilder();
                // For example, billTypes ["0","3"] produces "0,3".
                for (int i = 0; i < count; i++) {
                    if (i != 0) {
                        sb.append(",");
                    }
                    sb.append(billTypes.get(i));
                }
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("antistop", antistopStr);
                bundle.putStringArray("newmembers", members);
                bundle.putString("billTypes", sb.toString());
                // The time keys are only written when a date exists, so a missing key reads back
                // as 0 on the next open.
                if (startTime != null) {
                    bundle.putLong("startTime", startTime.getTime());
                }
                if (endTime != null) {
                    bundle.putLong("endtime", endTime.getTime());
                }
                intent.putExtra("intent_bundle", bundle);
                // The result is set before onBackPressed calls finish, so the caller receives it.
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            case R.id.lay_bill_flter_person:
                bundle = new Bundle();
                if (members != null) {
                    bundle.putStringArray("newmembers", members);
                }
                intent = new Intent();
                intent.putExtra("intent_bundle", bundle);
                intent.setClass(this, ChooseUserActivity.class);
                // Request code 63 is the one that onActivityResult matches to read the picked
                // members.
                startActivityForResult(intent, 63);
                break;


            case R.id.bill_filter_strat_time:
                if (startTime != null) {
                    // A cleared date (epoch 0) opens the dialog on today rather than 1970.
                    if (startTime.getTime() == 0) {
                        dateTimeDialog.setDate(new Date());
                    } else {
                        dateTimeDialog.setDate(startTime);
                    }
                }
                // When the date is null, setDate is skipped and the dialog shows whatever date it
                // already holds.
                dateTimeDialog.show();
                break;

            case R.id.bill_filter_end_time:
                if (endTime != null) {
                    if (endTime.getTime() == 0) {
                        dateTimeDialog.setDate(new Date());
                    } else {
                        dateTimeDialog.setDate(endTime);
                    }
                }
                dateTimeDialog.show();
                break;
        }
    }


    /**
     * Sets the check state, the text colour (white when checked) and the billTypes entry for one
     * type in a single step, so the three never drift apart.
     */
    private void setTypeChecked(CheckedTextView ctv, boolean forceCancel, int type) {
        ctv.setChecked(!forceCancel && !ctv.isChecked());
        ctv.setTextColor(ctv.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
        if (ctv.isChecked()) {
            billTypes.add(String.valueOf(type));
        } else {
            // remove(Object) drops only the first equal string, so one uncheck removes one
            // occurrence.
            billTypes.remove(String.valueOf(type));
        }
    }

    /**
     * Applies billTypes to the views and colours without changing the list itself, unlike
     * setTypeChecked, which also adds and removes codes.
     */
    private void syncTypeCheckStates() {

        ccsqCheck.setChecked(billTypes.contains("0"));
        cashAdvanceCheck.setChecked(billTypes.contains("1"));
        travelApplyCheck.setChecked(billTypes.contains("3"));
        dailyApplyCheck.setChecked(billTypes.contains("4"));
        dailyRequestCheck.setChecked(billTypes.contains("5"));
        askCheck.setChecked(billTypes.contains("6"));
        otCheck.setChecked(billTypes.contains("7"));

        ccsqCheck.setTextColor(ccsqCheck.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
        cashAdvanceCheck.setTextColor(cashAdvanceCheck.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
        travelApplyCheck.setTextColor(travelApplyCheck.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
        dailyApplyCheck.setTextColor(dailyApplyCheck.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
        dailyRequestCheck.setTextColor(dailyRequestCheck.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
        askCheck.setTextColor(askCheck.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
        otCheck.setTextColor(otCheck.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));

    }

    @Override
    public void onBackPressed() {
        // The transition is overridden right after finish so the closing animation slides.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no intent, the current members and the displayed names are kept.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 63:
                // The returned array replaces the old selection completely rather than merging
                // with it.
                members = data.getStringArrayExtra("newmembers");
                refreshMemberNames();
                break;
            default:
                break;
        }
    }

    /**
     * Joins the members' nicknames with commas in array order and shows the clear icon; when
     * members is null, the text and icon are left unchanged.
     */
    private void refreshMemberNames() {
        if (members != null) {
            UserRepository userDB = UserRepository.getInstance(this);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < members.length; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(userDB.getUser(members[i]).getNickname());
            }
            personText.setText(sb.toString());
            cleanImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order check only applies when both date texts are non-empty, so after a reset (both
     * texts cleared) confirm always passes.
     */
    private boolean isTimeRangeValid() {
        //如果开始和结束时间都有,那么开始时间必须<=结束时间
        if (!TextUtils.isEmpty(startTimeText.getText()) && !TextUtils.isEmpty(endTimeText.getText())) {
            if (startTime != null && endTime != null && startTime.getTime() > endTime.getTime()) {
                Toast.makeText(this, R.string.toast_starttime_max_endtime_2, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date date, Date maxDate, String dateText, String timeText) {
        switch (clickedViewId) {
            case R.id.bill_filter_strat_time:
                // The dialog is set to date only, so date alone carries the chosen day for
                // either field.
                String startDate = CommonConstants.dateFormat.format(date);
                startTimeText.setText(startDate);
                startTime = date;
                break;
            case R.id.bill_filter_end_time:
                String endDate = CommonConstants.dateFormat.format(date);
                endTimeText.setText(endDate);
                endTime = date;
                break;
        }
    }
}
