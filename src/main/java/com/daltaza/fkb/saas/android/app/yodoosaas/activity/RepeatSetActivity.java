/*
 * Edits a schedule's repeat rule and sends it back as a result. initViews builds one week-day
 * CheckBox per R.array.weeks entry. initData relies on those boxes, fills every control from the
 * incoming Schedule, and then calls updateViews. Once bindListeners has run, each change of the
 * repeat box or either radio group goes through updateViews, which only shows or hides rows.
 * onRightBtnClick reads all controls, checks the interval and count, builds a Schedule and puts
 * its fields and the describe summary into the result; ScheduleDetailActivity calls describe too,
 * for its own repeat line.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sets how a schedule repeats: whether it does, the unit (day, week, month, year) and interval,
 * the week days of a weekly repeat (1 = Monday ... 7 = Sunday, the order of R.array.weeks) and
 * when it ends (never, after a count, on a date). Gets "schedule" (JSON with the repeat fields);
 * answers RESULT_OK with "repeat", "repeatType", "repeatHz", "repeatValue", "endType",
 * "endValue" (a count, or a fullDateTimeFormat date) and the summary "repaetSet".
 */
public class RepeatSetActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, DateTimeDialog.OnDateSetListener {

    /**
     * UNITS and UNIT_IDS are parallel arrays: the i-th enum constant goes with the i-th radio
     * button. The pairing holds only while RepeatUnit.values() lists its constants in the same
     * order as these four ids.
     */
    private static final CommonConstants.RepeatUnit[] UNITS = CommonConstants.RepeatUnit.values();
    private static final int[] UNIT_IDS = {R.id.rb_day, R.id.rb_week, R.id.rb_month, R.id.rb_year};

    @FieldIndex(index = R.id.cb_repeat)
    private CheckBox repeatCheck;
    @FieldIndex(index = R.id.ll_repeat_options)
    private View optionsLayout;
    @FieldIndex(index = R.id.rg_unit)
    private RadioGroup unitGroup;
    @FieldIndex(index = R.id.et_interval)
    private EditText intervalEdit;
    @FieldIndex(index = R.id.ll_week_days)
    private LinearLayout weekDaysLayout;
    @FieldIndex(index = R.id.rg_end)
    private RadioGroup endGroup;
    @FieldIndex(index = R.id.et_count)
    private EditText countEdit;
    @FieldIndex(index = R.id.tv_end_date)
    private TextView endDateText;

    /**
     * Filled in R.array.weeks order: the box at index i stands for day value i + 1 in repeatValue.
     */
    private final List<CheckBox> weekDayChecks = new ArrayList<>();
    private DateTimeDialog dateDialog;
    /**
     * Stays null until an end date is loaded or "on a date" is first chosen; setEndDate keeps it
     * and its label in step.
     */
    private Date endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_set);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        dateDialog = new DateTimeDialog(context);
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        // Width 0 with weight 1 makes the boxes share the row equally. The button drawable is
        // removed, so only the background and text color show the checked state.
        for (String day : getResources().getStringArray(R.array.weeks)) {
            CheckBox check = new CheckBox(this);
            check.setText(day);
            check.setButtonDrawable(null);
            check.setGravity(Gravity.CENTER);
            check.setBackgroundResource(R.drawable.bg_week_day);
            check.setTextColor(getResources().getColorStateList(R.color.text_week_day));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(2, 8, 2, 8);
            weekDaysLayout.addView(check, params);
            weekDayChecks.add(check);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_repeat_set);
        setBackText(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_sure);

        // If fromJson yields null, a blank Schedule is used, so every control still gets a default
        // below.
        Schedule schedule = JsonUtils.fromJson(getArgs().getString("schedule"), Schedule.class);
        if (schedule == null) {
            schedule = new Schedule();
        }
        repeatCheck.setChecked(schedule.isRepeat() == CommonConstants.RepeatFlag.REPEAT.getCode());
        // If no code matches, unit stays 0 and the first button is checked. When the last match is
        // at index 1, rb_week is checked.
        int unit = 0;
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].getCode() == schedule.getRepeatType()) {
                unit = i;
            }
        }
        unitGroup.check(UNIT_IDS[unit]);
        // An interval of 0 or less shows as 1.
        intervalEdit.setText(String.valueOf(Math.max(1, schedule.getRepeatHz())));
        String days = schedule.getRepeatValue();
        if (!TextUtils.isEmpty(days)) {
            // repeatValue "1,3" checks the boxes at index 0 and 2. Values outside 1..size are
            // skipped.
            for (String day : days.split(",")) {
                int index = Integer.valueOf(day.trim()) - 1;
                if (index >= 0 && index < weekDayChecks.size()) {
                    weekDayChecks.get(index).setChecked(true);
                }
            }
        }
        String endValue = schedule.getEndValue();
        if (schedule.getEndType() == CommonConstants.EndRule.COUNT.getCode()) {
            endGroup.check(R.id.rb_count);
            // An empty stored count shows as 1.
            countEdit.setText(TextUtils.isEmpty(endValue) ? "1" : endValue);
        } else if (schedule.getEndType() == CommonConstants.EndRule.DATE.getCode()) {
            endGroup.check(R.id.rb_date);
            // If endValue is null or does not parse, the end date falls back to the current
            // moment.
            try {
                setEndDate(CommonConstants.fullDateTimeFormat.parse(endValue));
            } catch (ParseException | NullPointerException e) {
                setEndDate(new Date());
            }
        } else {
            endGroup.check(R.id.rb_never);
        }
        // Applies the visibility for the state loaded above.
        updateViews();
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        repeatCheck.setOnCheckedChangeListener(this);
        unitGroup.setOnCheckedChangeListener(this);
        endGroup.setOnCheckedChangeListener(this);
        dateDialog.setOnDateSetListener(this);
    }

    /**
     * Only visibility changes here. Hidden controls keep their values, and onRightBtnClick still
     * reads them when repeat is off.
     */
    private void updateViews() {
        optionsLayout.setVisibility(repeatCheck.isChecked() ? View.VISIBLE : View.GONE);
        weekDaysLayout.setVisibility(unitGroup.getCheckedRadioButtonId() == R.id.rb_week ? View.VISIBLE : View.GONE);
        int end = endGroup.getCheckedRadioButtonId();
        countEdit.setVisibility(end == R.id.rb_count ? View.VISIBLE : View.GONE);
        endDateText.setVisibility(end == R.id.rb_date ? View.VISIBLE : View.GONE);
        // The first switch to "on a date" sets endDate to now, so onRightBtnClick has a date to
        // format.
        if (end == R.id.rb_date && endDate == null) {
            setEndDate(new Date());
        }
    }

    private void setEndDate(Date date) {
        endDate = date;
        // The label shows dateFormat, while the result stores fullDateTimeFormat.
        endDateText.setText(CommonConstants.dateFormat.format(date));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateViews();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateViews();
    }

    @Override
    public void onClick(View v) {
        // Opens the date picker at the current end date; the pick comes back through onDateSet.
        if (v.getId() == R.id.tv_end_date) {
            dateDialog.setDate(endDate);
            dateDialog.show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date time, String dateText, String timeText) {
        // Only the date argument is used; the time and text arguments are ignored.
        setEndDate(date);
    }

    /** Done: the settings go back to the schedule form. */
    @Override
    public void onRightBtnClick(View view) {
        Schedule result = new Schedule();
        boolean repeat = repeatCheck.isChecked();
        // With no radio checked, the id is not in UNIT_IDS, so indexOf returns 0 and the first
        // unit is used.
        CommonConstants.RepeatUnit unit = UNITS[indexOf(UNIT_IDS, unitGroup.getCheckedRadioButtonId())];
        // An empty or non-numeric interval becomes 0, which is rejected only when repeat is on.
        int interval = parse(intervalEdit, 0);
        if (repeat && interval < 1) {
            showToast(R.string.toast_please_input_repeat_interval);
            return;
        }
        StringBuilder days = new StringBuilder();
        // Days are collected only for a weekly unit. With the first and third boxes checked, days
        // becomes "1,3".
        if (unit == CommonConstants.RepeatUnit.A_WEEK) {
            for (int i = 0; i < weekDayChecks.size(); i++) {
                if (weekDayChecks.get(i).isChecked()) {
                    days.append(days.length() == 0 ? "" : ",").append(i + 1);
                }
            }
        }
        CommonConstants.EndRule endRule = CommonConstants.EndRule.NEVER;
        String endValue = "";
        int end = endGroup.getCheckedRadioButtonId();
        if (end == R.id.rb_count) {
            endRule = CommonConstants.EndRule.COUNT;
            int count = parse(countEdit, 0);
            // The count is enforced only when repeating. Otherwise the parsed count is stored as
            // is, and a bad entry is stored as 0.
            if (repeat && count < 1) {
                showToast(R.string.toast_please_input_repeat_count);
                return;
            }
            endValue = String.valueOf(count);
        } else if (end == R.id.rb_date) {
            endRule = CommonConstants.EndRule.DATE;
            endValue = CommonConstants.fullDateTimeFormat.format(endDate);
        }
        result.setRepeat((repeat ? CommonConstants.RepeatFlag.REPEAT : CommonConstants.RepeatFlag.NOT_REPEAT).getCode());
        result.setRepeatType(unit.getCode());
        // The stored interval is at least 1, even for a schedule that does not repeat.
        result.setRepeatHz(Math.max(1, interval));
        // No checked day gives null, not an empty string.
        result.setRepeatValue(days.length() == 0 ? null : days.toString());
        result.setEndType(endRule.getCode());
        result.setEndValue(endValue);

        Intent data = new Intent();
        // The enum constants go into the Intent as Serializable extras, while the Schedule holds
        // their codes. repeatHz and repeatValue are read back from result, so they carry the
        // clamping and null rules above.
        data.putExtra("repeat", repeat ? CommonConstants.RepeatFlag.REPEAT : CommonConstants.RepeatFlag.NOT_REPEAT);
        data.putExtra("repeatType", unit);
        data.putExtra("repeatHz", result.getRepeatHz());
        data.putExtra("repeatValue", result.getRepeatValue());
        data.putExtra("endType", endRule);
        data.putExtra("endValue", endValue);
        // The caller reads the summary under this exact key.
        data.putExtra("repaetSet", describe(this, result));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Linear search that returns 0 when the id is missing, so the first entry is the fallback.
     */
    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The text is trimmed before parsing. Empty, non-numeric or out-of-int-range text gives
     * defaultValue.
     */
    private static int parse(EditText edit, int defaultValue) {
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The repeat summary in the form the schedule form shows, e.g. "Every 1 week(s)，Mon、Wed，2
     * times"; the not-repeating label for a single schedule.
     */
    public static String describe(Context context, Schedule schedule) {
        if (schedule.isRepeat() != CommonConstants.RepeatFlag.REPEAT.getCode()) {
            return context.getString(R.string.lable_not_repeat);
        }
        String[] units = context.getResources().getStringArray(R.array.a_weeks);
        // Clamps repeatType into 1..units.length and makes it zero-based. A type of 0 gives index
        // 0; a type above the array size gives the last index.
        int unit = Math.min(Math.max(schedule.getRepeatType(), 1), units.length) - 1;
        // Each unit pattern takes the interval as its format argument.
        StringBuilder text = new StringBuilder(String.format(units[unit], schedule.getRepeatHz()));
        String days = schedule.getRepeatValue();
        if (schedule.getRepeatType() == CommonConstants.RepeatUnit.A_WEEK.getCode() && !TextUtils.isEmpty(days)) {
            String[] weekDays = context.getResources().getStringArray(R.array.weeks);
            String[] items = days.split(",");
            for (int i = 0; i < items.length; i++) {
                // The first day follows a full-width comma and each later day follows "、". For
                // example, "1,3" appends "，" + weeks[0] + "、" + weeks[2].
                text.append(i == 0 ? "，" : "、").append(weekDays[Integer.valueOf(items[i]) - 1]);
            }
        }
        String end;
        if (schedule.getEndType() == CommonConstants.EndRule.COUNT.getCode()) {
            // The count is passed to the string as the stored text.
            end = context.getString(R.string.lable_total_count, schedule.getEndValue());
        } else if (schedule.getEndType() == CommonConstants.EndRule.DATE.getCode()) {
            // If the end value is null or does not parse, the raw endValue stays as the end text.
            end = schedule.getEndValue();
            try {
                end = context.getString(R.string.lable_end_,
                        CommonConstants.minuteFormat.format(CommonConstants.fullDateTimeFormat.parse(end)));
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            end = context.getString(R.string.lable_never_end);
        }
        // The end part is always appended after a comma, so a repeating schedule's summary has at
        // least two parts.
        return text.append("，").append(end).toString();
    }
}
