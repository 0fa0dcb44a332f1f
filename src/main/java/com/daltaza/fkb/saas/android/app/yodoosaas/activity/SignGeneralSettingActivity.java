package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * The attendance rules as a member sees them (the sign screen passes the company's setting in the
 * extras): the sign-in range, location fine-tuning, the punch window and who is reported to. From
 * here the member picks his own work location and sets his sign reminders.
 */
public class SignGeneralSettingActivity extends BaseActivity implements View.OnClickListener {

    @FieldIndex(index = R.id.tv_general_attendance_scope)
    private TextView attendanceScopeText;
    @FieldIndex(index = R.id.tv_general_fine_tuning)
    private TextView fineTuningText;
    @FieldIndex(index = R.id.tv_general_work_time)
    private TextView workTimeText;
    @FieldIndex(index = R.id.tv_general_nominator)
    private TextView nominatorText;
    @FieldIndex(index = R.id.rl_general_work_location)
    private RelativeLayout workLocationLayout;
    @FieldIndex(index = R.id.rl_general_remind)
    private RelativeLayout remindLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_general_setting);
        setTitle(R.string.sign_title_sign_setting);
        setBackText(R.string.sign_btn_back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getBundle();
        String metre = getString(R.string.sign_lable_metre);
        attendanceScopeText.setText(bundle.getString("attendanceScope", "") + metre);
        // Fine-tuning is on when the flag is 1, as on the admin's setting screen.
        fineTuningText.setText(bundle.getInt("fineTuning") == 1
                ? bundle.getString("fineTuningScope", "") + metre : getString(R.string.sign_lable_closed));
        workTimeText.setText(getString(R.string.sign_lable_punch_window,
                bundle.getFloat("goWorkAheadTime"), bundle.getFloat("offWorkLaterTime")));
        String nominator = bundle.getString("nominator");
        nominatorText.setText(TextUtils.isEmpty(nominator) ? getString(R.string.hint_unsetting) : nominator);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        workLocationLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == workLocationLayout) {
            Bundle bundle = new Bundle();
            bundle.putString("settingId", getBundle().getString("settingId"));
            bundle.putString("fromSignCeneralSetting", "fromSignCeneralSetting");
            openActivity(SignWorkLocationActivity.class, bundle);
        } else {
            openActivity(SignRemarkActivity.class);
        }
    }
}
