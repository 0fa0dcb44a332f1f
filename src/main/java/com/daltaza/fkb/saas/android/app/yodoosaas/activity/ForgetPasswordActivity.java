/*
 * Handles the first step of a password reset: the user enters a phone number, requests a reset
 * code and submits it. When the code checks out, the flow opens ResetPasswordActivity in RESET
 * mode with the number. The activity is its own text watcher, enabling the two buttons from the
 * field contents and the counting flag. It is also the callback for sendResetCode, whose success
 * starts a 60-second countdown that blocks resending. Both the code button and next first call
 * sendSmsCodeWithFlag; error 1014 lets them continue, while success means the number is not
 * registered.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;

public class ForgetPasswordActivity extends BaseActivity implements TextWatcher, HttpRequest.HttpCallback<String> {
    @FieldIndex(index = R.id.et_phone) private EditText phoneEdit;//无预输入手机号时,输入手机号
    @FieldIndex(index = R.id.et_captcha) private EditText captchaEdit;//输入的验证码,与手机号关联
    @FieldIndex(index = R.id.btn_captcha) private Button captchaButton;//发送验证码
    @FieldIndex(index = R.id.btn_next) private Button nextButton;//下一步

    /**
     * resetSignature and checkedSignature hold the two strings that next compares. Both are
     * written only inside next's nested callbacks.
     */
    private String resetSignature;
    private String checkedSignature;
    /**
     * counting is true from startCountdown until the timer finishes. While it is true,
     * afterTextChanged keeps captchaButton disabled.
     */
    private boolean counting;
    /**
     * Static handle to the live screen, set in onCreate. onDestroy clears it only if it still
     * points here, so destroying an older screen leaves a newer screen's handle in place.
     */
    public static ForgetPasswordActivity instance;


    /**
     * Runs for sixty seconds in one-second steps. Each tick shows the whole seconds left,
     * truncated, so 59,999 ms displays 59.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setText(getString(R.string.lable_reget_captcha_prompt, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When time is up, the button comes back only for a non-empty, valid mobile number, so
            // a number edited into an invalid one keeps it off.
            String phone = getInputText(phoneEdit);
            captchaButton.setEnabled(!TextUtils.isEmpty(phone)&&PhoneValidator.isValidMobile(phone));
            captchaButton.setText(R.string.lable_resend_captcha);
            counting = false;
        }
    };

    /**
     * Reply to sendResetCode: a success starts the resend countdown.
     */
    @Override
    public void onSuccess(String uuid) {
        startCountdown(uuid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching the buttons after the
        // screen is gone.
        countDownTimer.cancel();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        // The watcher is attached before the prefilled number is set, so setText runs
        // afterTextChanged and the buttons start in the right state. The cursor then moves to the
        // end of the number.
        phoneEdit.addTextChangedListener(this);
        captchaEdit.addTextChangedListener(this);
        String mobileNo = getExtras().getString("phone");
        phoneEdit.setText(mobileNo);
        if(!TextUtils.isEmpty(mobileNo)) {
            phoneEdit.setSelection(mobileNo.length());
        }
    }

    public void onClick(View v) {
        final String phone = getInputText(phoneEdit);
        switch (v.getId()){
            case R.id.btn_captcha:
                // The number is checked on the device before any request is sent. A bad number
                // only shows a toast.
                if (!PhoneValidator.isValidMobile(phone)){
                    Toast(R.string.toast_mobile_numer_error);
                }else {
                    final DaltazaApi daltazaApi = DaltazaApi.getInstance(context);
                   daltazaApi.sendSmsCodeWithFlag(phone, false, new HttpRequest.HttpCallback<String>() {
                       @Override
                       public void onSuccess(String result) {
                           Toast(R.string.toast_phone_unregister);
                       }

                       @Override
                       public void onFailure(int errorCode, String msg) {
                           //1014 表示手机号已注册，可发送重置验证码
                           if (errorCode == 1014){
                               // The button stays disabled while the reset code is sent. This
                               // activity's onFailure re-enables it, and onSuccess starts the
                               // countdown, whose end re-enables it.
                               captchaButton.setEnabled(false);
                               daltazaApi.sendResetCode(phone, ForgetPasswordActivity.this);
                           }else {
                               // Other codes are mapped to a message by BaseConfig. An empty
                               // result falls back to the generic network toast.
                               String message = BaseConfig.ErrorMessages.onErrorCode(errorCode);
                               if(TextUtils.isEmpty(message)) {
                                   Toast(R.string.izhuo_toast_net_exception);
                               } else {
                                   Toast(message);
                               }
                           }

                       }
                   });
                }
                break;
            case R.id.btn_next:
                if (!PhoneValidator.isValidMobile(phone)){
                    Toast(R.string.toast_mobile_numer_error);
                }else {
                    next(phone);                 //执行下一步操作，跳转到重设密码界面
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a change to the phone field clears the code, because a code belongs to the number
        // it was sent to. Clearing fires this method again for captchaEdit, which recomputes the
        // same button states.
        if(s == phoneEdit.getEditableText()) {
            captchaEdit.setText(null);
        }
        String phone = getInputText(phoneEdit);
        String captcha = getInputText(captchaEdit);
        // The code button needs a non-empty phone and no running countdown, and next needs both
        // fields non-empty. Whether the number is valid is checked later, on click.
        captchaButton.setEnabled(!counting && !TextUtils.isEmpty(phone));
        nextButton.setEnabled(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(captcha));
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        setTitle(R.string.title_forget_password);
        setLeftButtonText(R.string.back);
    }

    public void startCountdown(String uuid) {
        // counting is set before the timer starts, so any text change during the countdown keeps
        // the code button off.
        counting = true;
        countDownTimer.start();
    }

    @Override
    public void onFailure(int code, String message) {
        // A failed reset-code request makes the button usable again at once, with no countdown.
        captchaButton.setEnabled(true);
    }


    /**
     * Re-checks registration with the same request the code button uses, then requires a non-empty
     * code, then runs getResetSignature and checkSentCode in sequence.
     */
    private void next(final String phone){
        final DaltazaApi daltazaApi = DaltazaApi.getInstance(context);
        daltazaApi.sendSmsCodeWithFlag(phone, false, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast(R.string.toast_phone_unregister);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (errorCode == 1014){
                    // An empty code stops here with a toast, and no further request is sent.
                    if (TextUtils.isEmpty(getInputText(captchaEdit))){
                        Toast(R.string.toast_first_captcha_error);
                    }else {
                        //第一步校验验证码是否正确
                        final String captchaCode = getInputText(captchaEdit);
                        daltazaApi.getResetSignature(phone, captchaCode, new HttpRequest.HttpCallback<String>() {
                            @Override
                            public void onSuccess(String signature) {
                                resetSignature = signature;
                                //第二步验证码是否正确
                                daltazaApi.checkSentCode(phone, captchaCode, new HttpRequest.HttpCallback<String>() {
                                    @Override
                                    public void onSuccess(String checkResult) {
                                        checkedSignature = checkResult;
                                        // The user moves on only when both requests return equal
                                        // strings. resetSignature is always set by then, because
                                        // this call is nested in the first success.
                                        if (resetSignature.equals(checkedSignature)){
                                            //确定验证码正确，跳转到下一个界面重设密码
                                            Bundle bundle = new Bundle();
                                            // ResetPasswordActivity receives the RESET type under
                                            // setPasswordType and the phone number under mobile.
                                            bundle.putSerializable("setPasswordType", ResetPasswordActivity.PasswordSetType.RESET);
                                            bundle.putString("mobile", phone);
                                            openActivity(ResetPasswordActivity.class,bundle);
                                        }else {
                                            Toast(R.string.toast_captcha_error);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String msg) {
                                        // A failure in the second check shows the server's message
                                        // as it is.
                                        Toast(msg);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // A failure in the signature request also shows the server's
                                // message, and checkSentCode is never called.
                                Toast(msg);
                            }
                        });
                    }
                }else {
                    String message = BaseConfig.ErrorMessages.onErrorCode(errorCode);
                    if(TextUtils.isEmpty(message)) {
                        Toast(R.string.izhuo_toast_net_exception);
                    } else {
                        Toast(message);
                    }
                }

            }
        });
    }

}
