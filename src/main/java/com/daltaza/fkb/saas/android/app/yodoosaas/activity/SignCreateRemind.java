/*
 * Edits one sign reminder (its time, its repeat days and its note) and hands the values back to
 * the caller when save is tapped. initData fills the screen from the caller's extras: the time
 * comes from "remarkTiem" or, if that is absent, the current hour and minute. The days are parsed
 * from the "weeks" label into the weeks list. The time is then changed through an in-place picker,
 * while the days and the note each come back from a child screen through onActivityResult. The
 * fields weeks and note hold the state between those replies and the save, which packs them into
 * the result intent.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Creates or edits a sign reminder: its time, the days it repeats on and a note. An edit gets the
 * reminder as "remarkTiem", "beizhu", "weeks" (the days' label), "id" and "num" (its row); "save"
 * returns "remarkTiem", "beizhu", "weeks" (day numbers), "id" and "lastNum".
 */
public class SignCreateRemind extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which child screen answered: the day picker (1) or
     * the note editor (2).
     */
    private static final int REQUEST_DAYS = 1;
    private static final int REQUEST_NOTE = 2;

    @FieldIndex(index = R.id.rl_remind_time)
    private RelativeLayout timeLayout;
    @FieldIndex(index = R.id.tv_remind_time)
    private TextView timeText;
    @FieldIndex(index = R.id.rl_remind_repeat)
    private RelativeLayout repeatLayout;
    @FieldIndex(index = R.id.tv_remind_repeat)
    private TextView repeatText;
    @FieldIndex(index = R.id.rl_remind_beizhu)
    private RelativeLayout noteLayout;
    @FieldIndex(index = R.id.tv_remind_beizhu)
    private TextView noteText;

    private Button saveButton;
    /**
     * The chosen day numbers, where an empty list means the reminder does not repeat; a reply from
     * the day picker replaces the whole list, and save sends it as it stands.
     */
    private ArrayList<Integer> weeks = new ArrayList<>();
    /**
     * May be null for a new reminder or after an empty reply; save turns null into "".
     */
    private String note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_create_remind);
        setTitle(R.string.sign_title_remind);
        setBackText(R.string.sign_cancle);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The title bar's right button serves as save; initListener relies on this having run
        // first, or saveButton would still be null there.
        saveButton = getRightButton();
        saveButton.setText(R.string.sign_save);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String time = intent.getStringExtra("remarkTiem");
        // With no "remarkTiem" extra, as for a new reminder, the screen starts at the current time
        // from SignUtils.
        timeText.setText(time == null ? SignUtils.currentTimeHourMinute() : time);
        note = intent.getStringExtra("beizhu");
        noteText.setText(note);
        // Null when creating a reminder; only a non-null result from toWeekNumbers is added to
        // weeks.
        String label = intent.getStringExtra("weeks");
        // A weekdays reminder is shown under its short label; its day list is read from the long one.
        if (getString(R.string.sign_lable_week_one2_five).equals(label)) {
            label = getString(R.string.sign_lable_week_one_two_five);
        }
        // Days are added to the existing empty list, so a null result leaves weeks empty and the
        // screen shows "not repeat".
        List<Integer> days = SignUtils.toWeekNumbers(this, label);
        if (days != null) {
            weeks.addAll(days);
        }
        showWeeks();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        timeLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void showWeeks() {
        // An empty list shows the "not repeat" text; otherwise SignUtils builds the label from the
        // day numbers.
        repeatText.setText(weeks.isEmpty() ? getString(R.string.lable_not_repeat) : SignUtils.formatWeekDays(this, weeks));
    }

    @Override
    public void onClick(View v) {
        if (v == timeLayout) {
            TimePickerView picker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
            // The picker opens at the current time, not at the time already shown.
            picker.setTime(new Date());
            picker.setCyclic(false);
            picker.setCancelable(true);
            picker.setTitle(getString(R.string.sign_lable_choose_remind_time));
            picker.show();
            picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // Formats in 24-hour form, so a pick of 9:05 pm shows "21:05".
                    timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date));
                }
            });
        } else if (v == repeatLayout) {
            Bundle bundle = new Bundle();
            // The current days go to the day picker under "choice".
            bundle.putIntegerArrayList("choice", weeks);
            openActivityForResult(SignAddWorkDayActivity.class, bundle, REQUEST_DAYS);
        } else if (v == noteLayout) {
            Bundle bundle = new Bundle();
            bundle.putString("beizhu", note);
            openActivityForResult(SignRemarkBeiZhuActiviy.class, bundle, REQUEST_NOTE);
        } else if (v == saveButton) {
            Intent data = new Intent();
            data.putExtra("remarkTiem", timeText.getText().toString());
            // A reminder with no note is returned with "" under "beizhu", never null.
            data.putExtra("beizhu", note == null ? "" : note);
            data.putIntegerArrayListExtra("weeks", weeks);
            // Both values echo the caller's "id" and "num" extras, and each falls back to -1 when
            // the extra is absent, as for a new reminder.
            data.putExtra("id", getIntent().getIntExtra("id", -1));
            data.putExtra("lastNum", getIntent().getIntExtra("num", -1));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that closes without data leaves the days and the note as they were.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_DAYS) {
            ArrayList<Integer> days = data.getIntegerArrayListExtra("weekDays");
            // A reply without "weekDays" clears the days, so the label switches to "not repeat".
            weeks = days == null ? new ArrayList<Integer>() : days;
            showWeeks();
        } else if (requestCode == REQUEST_NOTE) {
            // The note becomes whatever "beizhu" holds, including null.
            note = data.getStringExtra("beizhu");
            noteText.setText(note);
        }
    }
}
