/*
 * Security and privacy settings screen: it shows whether a gesture password is set, the login
 * phone number and the account-protection state, and opens the screens that change them. The
 * statuses are read again in every onResume, so changes made in those screens appear on return.
 * Accounts whose resourceFor matches the NEUCLOUD or RICH platform code get the phone row and the
 * change-password button disabled.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GestureLockHelper;

public class SecurityPrivacyActivity extends BaseActivity {
    @FieldIndex(index = R.id.tv_set_status)
    private TextView setStatusView;
    @FieldIndex(index = R.id.tv_tel)
    private TextView telView;
    @FieldIndex(index = R.id.tv_protect_status)
    private TextView protectStatusView;
    @FieldIndex(index = R.id.rl_login_tel)
    private LinearLayout loginTelLayout;
    @FieldIndex(index = R.id.btn_modify_password)
    private Button modifyPasswordButton;

    private GestureLockHelper gestureLockHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_privacy);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Taken in initViews because onClick and onResume both depend on it.
        gestureLockHelper = GestureLockHelper.getInstance(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_security_privacy);
        setBackText(R.string.back);

        int resourceFor = DaltazaApplication.getInstance().getCurrentUser().getResourceFor();
        if (resourceFor == CommonConstants.SaasPlatform.NEUCLOUD.getCode() ||
                resourceFor == CommonConstants.SaasPlatform.RICH.getCode()) {
            loginTelLayout.setEnabled(false);
            modifyPasswordButton.setEnabled(false);
        }
    }

    /**
     * Handles the row and button clicks by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_set_gesture_password:
                boolean isSet = gestureLockHelper.isSet();
                // An existing gesture is modified; otherwise a new one is set.
                GestureLockActivity.GestureMode mode = isSet ? GestureLockActivity.GestureMode.MODIFY : GestureLockActivity.GestureMode.SET;
                gestureLockHelper.startGestureLock(mode);
                break;
            case R.id.rl_account_protect:
                openActivity(AccountProtectActivity.class);
                break;
            case R.id.rl_login_tel:
                openActivity(TelActivity.class);
                break;
            case R.id.btn_modify_password:
                openActivity(ValidatePasswordActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setStatusView.setText(gestureLockHelper.isSet() ? R.string.lable_seted : R.string.lable_unset);
        // Read from the repository on each resume, rather than the application's current user used
        // in initData.
        User user = UserRepository.getInstance(context).getCurrentUser();
        telView.setText(user.getMobile());

        boolean isOn = user.isProtectOn();
        // The view's selected state mirrors the protection flag.
        protectStatusView.setSelected(isOn);
        protectStatusView.setText(isOn ? R.string.lable_protected : R.string.lable_unprotect);
    }
}
