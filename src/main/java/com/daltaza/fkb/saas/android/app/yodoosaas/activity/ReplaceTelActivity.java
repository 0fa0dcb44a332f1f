/*
 * Changes the login phone number in two steps that share sentCode and sentPhone. The captcha
 * button runs two chained requests. The first succeeds only for an unregistered number. The second
 * returns the code, which is kept with the number it was sent to, and then the 60-second countdown
 * starts. The complete button compares the typed code with sentCode on the device. It accepts the
 * code only for the same number, then saves the profile with the new phone through updateUserInfo.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;

/**
 * 更换手机号: a new, not yet registered number gets a code by SMS; with the right code it becomes
 * the user's login number.
 */
public class ReplaceTelActivity extends BaseActivity {
    @FieldIndex(index = R.id.et_phone)
    private EditText phoneEdit;
    @FieldIndex(index = R.id.et_captcha)
    private EditText captchaEdit;
    @FieldIndex(index = R.id.btn_captcha)
    private Button captchaButton;

    /** The code sent, and the number it was sent to. */
    private String sentCode, sentPhone;

    /**
     * Counts down 60 s in 1 s ticks; 59000 ms left shows as 59. The button stays disabled until
     * onFinish re-enables it.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setText(getString(R.string.lable_reget_captcha_prompt, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            captchaButton.setEnabled(true);
            captchaButton.setText(R.string.lable_resend_captcha);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_tel);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_tel);
        setBackText(R.string.back);
    }

    /**
     * Both buttons validate the phone field first, so an invalid number blocks either action with
     * the same toast.
     */
    public void onClick(View v) {
        final String phone = getInputText(phoneEdit);
        if (!PhoneValidator.isValidMobile(phone)) {
            showToast(R.string.toast_mobile_numer_error);
            return;
        }
        final DaltazaApi api = DaltazaApi.getInstance(context);
        switch (v.getId()) {
            case R.id.btn_captcha:
                // Disabled before sending so that repeated taps do not send again while waiting;
                // failed turns it back on.
                captchaButton.setEnabled(false);
                // Succeeds only for a number that is not registered yet.
                api.sendSmsCodeWithFlag(phone, false, new HttpRequest.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The code is requested only after the first request succeeds.
                        api.sendRegisterCode(phone, new HttpRequest.HttpCallback<String>() {
                            @Override
                            public void onSuccess(String code) {
                                sentCode = code;
                                sentPhone = phone;
                                countDownTimer.start();
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                failed(message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        failed(message);
                    }
                });
                break;
            case R.id.btn_complete:
                // Editing the number after receiving a code requires a new code for that number.
                if (sentCode == null || !phone.equals(sentPhone)) {
                    showToast(R.string.toast_first_captcha_error);
                    return;
                }
                if (!sentCode.equals(getInputText(captchaEdit))) {
                    showToast(R.string.toast_captcha_error);
                    return;
                }
                User user = UserRepository.getInstance(context).getCurrentUser();
                // Nickname and email are sent again from the stored user, together with the new
                // phone.
                api.updateUserInfo(user.getNickname(), null, user.getEmail(), phone, new HttpRequest.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        showToast(R.string.toast_modify_success);
                        // Requests a user-info refresh with no callback, then closes at once.
                        DaltazaApi.getInstance(context).refreshUserInfo(null);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        failed(message);
                    }
                });
                break;
        }
    }

    /**
     * Re-enables the captcha button on any failure, including the final update, so the user can
     * retry.
     */
    private void failed(String message) {
        captchaButton.setEnabled(true);
        showError(message);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that no tick touches the button after the screen is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
