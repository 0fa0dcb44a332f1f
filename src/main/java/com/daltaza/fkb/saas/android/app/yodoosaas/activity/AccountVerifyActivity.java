/*
 * Checks a phone in two steps. The send button asks the server to text a code to the phone from
 * the extras, and once the server accepts, the button stays disabled through a 60-second
 * countdown. The next button is enabled only while the code field has text. It first asks the
 * server for a signature of the phone and code, then for the server's check of the same pair, and
 * finishes with RESULT_OK only when the two strings are equal. The check starts only after the
 * signature arrives, and one progress dialog stays up across both requests.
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
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * Verifies the phone of an account that the server reports as unverified (login status 1003): a
 * code is texted to the phone given in the "phone" extra and checked with the server. Answers
 * RESULT_OK once the code was accepted (the caller then logs in again), RESULT_CANCELED when left.
 */
public class AccountVerifyActivity extends BaseActivity implements TextWatcher {
    @FieldIndex(index = R.id.tv_phone)
    private TextView phoneView;
    @FieldIndex(index = R.id.et_captcha)
    private EditText captchaEdit;
    @FieldIndex(index = R.id.btn_captcha)
    private Button captchaButton;
    @FieldIndex(index = R.id.btn_next)
    private Button nextButton;

    /**
     * Phone from the "phone" extra, used both for sending and for verifying. It is null when the
     * extra is absent.
     */
    private String phone;

    /**
     * Ticks every second for 60 s. The label shows the seconds left as millisUntilFinished / 1000,
     * so 59500 ms shows 59. When the time is up, the button is enabled again.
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
        setContentView(R.layout.activity_account_verify);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_account_verify);
        setBackText(R.string.back);
        phone = getIntentBundle().getString("phone");
        phoneView.setText(phone);
        nextButton.setEnabled(false);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        captchaEdit.addTextChangedListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_captcha:
                // The button is disabled before the request so a second tap cannot send again. It
                // is enabled again on failure or when the countdown ends.
                captchaButton.setEnabled(false);
                DaltazaApi.getInstance(context).sendResetCode(phone, new HttpRequest.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String uuid) {
                        // The countdown starts only after the server accepted the send. The
                        // returned uuid is not used.
                        countDownTimer.start();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        captchaButton.setEnabled(true);
                        showError(message);
                    }
                });
                break;
            case R.id.btn_next:
                verify(getInputText(captchaEdit));
                break;
        }
    }

    /** The code is right when the server's signature of it and its check of it agree. */
    private void verify(final String code) {
        final DaltazaApi api = DaltazaApi.getInstance(context);
        // One progress dialog covers both requests, and every outcome below dismisses it.
        createProgressDialog(context, R.string.Is_sending_a_request).show();
        api.getResetSignature(phone, code, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(final String signature) {
                // The check is nested in the signature callback, so both results belong to the
                // same phone and code.
                api.checkSentCode(phone, code, new HttpRequest.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String checked) {
                        dismissProgressDialog();
                        // Equal strings accept the code. A mismatch only shows a toast and leaves
                        // the screen open for another try.
                        if (signature.equals(checked)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(R.string.toast_captcha_error);
                        }
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        dismissProgressDialog();
                        showError(message);
                    }
                });
            }

            @Override
            public void onFailure(int status, String message) {
                dismissProgressDialog();
                showError(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so that no tick touches the button after the screen is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed after every edit, so clearing the field disables the next button again.
        nextButton.setEnabled(!TextUtils.isEmpty(getInputText(captchaEdit)));
    }
}
