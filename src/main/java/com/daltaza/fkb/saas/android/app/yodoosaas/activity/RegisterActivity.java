/*
 * Runs a two-step sign-up screen, and the current step is read from whether phoneInput is visible.
 * In the phone step, next validates the number and asks the server for an SMS code with this
 * activity as callback. Its success calls sendCaptcha, and captchaCallback then stores the
 * returned code, hides the phone field, shows captchaLayout and starts a 60-second countdown. The
 * next pre-draw pass builds four single-character boxes, and in the captcha step next checks their
 * joined text before opening SetPasswordActivity. Back from the captcha step undoes these changes
 * and returns to the phone step.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AgreementManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;

public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener, ViewTreeObserver.OnPreDrawListener, HttpRequest.HttpCallback {
    /**
     * Set in onCreate to the most recently created instance; nothing in this class clears it.
     */
    public static RegisterActivity instance;
    @FieldIndex(index = R.id.et_phone)
    private EditText phoneInput;
    @FieldIndex(index = R.id.et_captcha)
    private EditText captchaInput;
    @FieldIndex(index = R.id.btn_next)
    private Button nextButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptView;
    @FieldIndex(index = R.id.tv_send_prompt)
    private TextView sendPromptView;
    @FieldIndex(index = R.id.ll_captcha)
    private LinearLayout captchaLayout;
    /**
     * Starts true so onPreDraw does nothing until captchaCallback sets it false after a code
     * arrives; onPreDraw sets it back before building, so each arrival yields one set of boxes
     * although the listener runs on every pre-draw pass.
     */
    private boolean captchaBoxesReady = true;
    //发送的验证码
    private String sentCaptcha;
    /**
     * Kept so onBackPressed can rerun initView with the same bundle when rebuilding the phone
     * step.
     */
    private Bundle savedBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        savedBundle = savedInstanceState;
        setTitle(R.string.title_register);
        setLeftText(R.string.back);
        // The phone step hides the left back button and shows a login button on the right;
        // onCodeSent swaps these and onBackPressed swaps them back.
        getLeftButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_login);
        nextButton.setEnabled(false);
        promptView.setText(R.string.lable_register_phone_prompt);
        // LinkMovementMethod makes the clickable spans appended below respond to taps, and the
        // transparent highlight stops the pressed text from being tinted.
        promptView.setMovementMethod(LinkMovementMethod.getInstance());
        promptView.setHighlightColor(Color.TRANSPARENT);
        int linkColor = getResources().getColor(R.color.def_blue);
        //服务协议
        String serviceMark = getString(R.string.lable_service_agreement);
        // Each span covers the whole label, from 0 to its length, so a tap anywhere on it opens
        // the matching agreement through AgreementManager.
        SpannableString serviceString = NetworkUtils.createClickableSpan(serviceMark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementManager.getInstance(RegisterActivity.this).showServiceAgreement();
            }
        }, linkColor, 0, serviceMark.length());
        //隐私协议
        String privateMark = getString(R.string.lable_private_agreement);
        SpannableString privateString = NetworkUtils.createClickableSpan(privateMark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementManager.getInstance(RegisterActivity.this).showPrivacyAgreement();
            }
        }, linkColor, 0, privateMark.length());
        promptView.append(serviceString);
        promptView.append(privateString);
        sendPromptView.setText(R.string.lable_regoster_send_prompt);
        // Stays hidden until onCodeSent fills in the phone number.
        sendPromptView.setVisibility(View.GONE);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        phoneInput.addTextChangedListener(this);
        captchaInput.addTextChangedListener(this);
        //监听captchaLayout的监听器
        captchaLayout.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        // In the phone step the right button reads login, so it opens LoginActivity and closes
        // this screen.
        openActivity(LoginActivity.class);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        phoneInput.requestFocus();
    }


    public void next(View view) {
        // A visible phone field means the phone step; otherwise the captcha step is showing.
        if (phoneInput.getVisibility() == View.VISIBLE) {
            String phone = getInputText(phoneInput);
            if (!PhoneValidator.isValid(phone)) {
                showToast(R.string.toast_number_phone_format_error);
            } else {
                // Success arrives in onSuccess, which then requests the register code through
                // sendCaptcha.
                DaltazaApi.getInstance(context).sendSmsCode(phone, this);
            }
        } else {
            // CaptchaStore holds the code that onCodeSent saved for this number, so an entry
            // matching either that value or sentCaptcha is accepted.
            String storedCode = CaptchaStore.getCaptcha(this, getInputText(phoneInput));
            if (TextUtils.isEmpty(sentCaptcha) && TextUtils.isEmpty(storedCode)) {
                showToast(R.string.toast_first_captcha_error);
                return;
            }
            // Each box holds one character, so four filled boxes join into the four-character
            // entry; a match moves on with the phone number in the bundle under the key "phone".
            String captchaString = getCaptchaText(captchaLayout);
            if (!captchaString.equals(sentCaptcha)
                    && !captchaString.equals(storedCode)) {
                showToast(R.string.toast_captcha_error);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("phone", getInputText(phoneInput));
                openActivity(SetPasswordActivity.class, bundle);
            }
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The phone field and every captcha box share this watcher, so the step decides the check:
        // eleven characters for the number, four for the joined boxes. For example, ten typed
        // digits leave the button off until an eleventh arrives.
        if (phoneInput.getVisibility() == View.VISIBLE) {
            String phoneString = getInputText(phoneInput);
            nextButton.setEnabled(!TextUtils.isEmpty(phoneString)
                    && phoneString.length() == 11);
        } else {
            String captchaString = getCaptchaText(captchaLayout);
            nextButton.setEnabled(!TextUtils.isEmpty(captchaString)
                    && captchaString.length() == 4);
        }
        // Focus moves to the leftmost empty box so typing fills the boxes in order; with no boxes
        // present this does nothing.
        focusFirstEmpty(captchaLayout);
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In the phone step back behaves as usual; in the captcha step it stays on this screen and
        // restores the phone step instead.
        if (phoneInput.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            sentCaptcha = null;
            // Left true so the next pre-draw pass does not rebuild the boxes that were just
            // removed.
            captchaBoxesReady = true;
            captchaTimer.cancel();
            clearCaptchaBoxes(captchaLayout);
            captchaLayout.removeAllViews();
            captchaLayout.setVisibility(View.GONE);
            phoneInput.setVisibility(View.VISIBLE);
            initView(savedBundle);
            // Rerunning the watcher with the phone field visible sets the next button to match the
            // number still typed.
            afterTextChanged(phoneInput.getText());
            phoneInput.requestFocus();
            hideSoftInput();
            getLeftButton().setVisibility(View.GONE);
            getRightButton().setVisibility(View.VISIBLE);
        }
    }

    //根据captchaLayout的measure大小，设置验证码输入框的监听器
    @Override
    public boolean onPreDraw() {
        // Boxes are built here rather than when the code arrives because their size needs the
        // layout's measured width; returning true lets the draw go ahead.
        if (!captchaBoxesReady) {
            captchaBoxesReady = true;
            createCaptchaBoxes(captchaLayout, 4);
        }
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of delete is handled, so one press clears just the rightmost filled
        // box; returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            clearCaptchaBoxes(captchaLayout);
        }
        return false;
    }
    /**
     * 监听验证码失效的点击事件
     */
    public void onClick(View v) {
        // The prompt acts as a resend trigger only while the captcha step is showing; clicks
        // during the phone step are ignored.
        if (v.getId() == R.id.tv_prompt && captchaLayout.getVisibility() == View.VISIBLE) {
            sendCaptcha(getInputText(phoneInput));
        }
    }
    @Override
    public void onFailure(int errCode, String errMsg) {
        showToast(errMsg);
    }
    @Override
    public void onSuccess(Object obj) {
        String result=(String) obj;
        onPhoneSubmitted(result);
    }
    /**
     * 输入验证码，并发送验证码给用户
     */
    public void onPhoneSubmitted(String checkResult) {
        // Reached only after sendSmsCode succeeds. sendCaptcha shows a progress dialog that
        // captchaCallback dismisses on either outcome.
        nextButton.setEnabled(true);
        sendCaptcha(getInputText(phoneInput));
    }
    /**
     * 验证码失效倒计时
     */
    private CountDownTimer captchaTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        @SuppressLint("StringFormatMatches")
        public void onTick(long millisUntilFinished) {
            promptView.setText(getString(R.string.lable_register_captcha_prompt,
                    millisUntilFinished / 1000));
        }
        @Override
        public void onFinish() {
            String prompt = getString(R.string.lable_register_captcha_failure_prompt);
            int color = getResources().getColor(R.color.def_blue);
            NetworkUtils.setClickableText(prompt, getString(R.string.lable_resend_captcha), RegisterActivity.this, color, promptView);
        }
    };
    /**
     * 监听发送验证码的返回
     */
    private HttpRequest.HttpCallback<String> captchaCallback = new HttpRequest.HttpCallback() {
        @Override
        public void onSuccess(Object obj) {
            String captcha = (String) obj;
            onCodeSent(captcha);
        }

        public void onCodeSent(String code) {
            dismissProgressDialog();
            // The code is saved under the phone number so next can still match it through
            // CaptchaStore, while sentCaptcha keeps the copy held in this instance.
            CaptchaStore.saveCaptcha(RegisterActivity.this,
                    getInputText(phoneInput), code);
            sentCaptcha = code;
            phoneInput.setVisibility(View.GONE);
            captchaLayout.setVisibility(View.VISIBLE);
            // Clearing the flag makes the next pre-draw pass, once captchaLayout is visible and
            // measured, build the four boxes.
            captchaBoxesReady = false;
            getLeftButton().setVisibility(View.VISIBLE);
            getRightButton().setVisibility(View.GONE);
            sendPromptView.setText(Html.fromHtml(getString(R.string.lable_regoster_send_prompt, getInputText(phoneInput))));
            sendPromptView.setVisibility(View.VISIBLE);
            // Next stays off until four characters are entered; the countdown and the title mark
            // the captcha step.
            nextButton.setEnabled(false);
            captchaTimer.start();
            setTitle(R.string.title_input_captcha);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // On failure only the progress dialog is closed, and the phone step stays as it was.
            dismissProgressDialog();
        }


    };

    private void createCaptchaBoxes(LinearLayout captchaLayout, int count) {
        // The usable width is the measured width minus horizontal padding. For example, 400 px
        // with 20 px padding on each side gives 360, so each box is 90 px tall, while weight 1
        // with zero width splits the row's width equally.
        int width = captchaLayout.getMeasuredWidth()
                - captchaLayout.getPaddingLeft()
                - captchaLayout.getPaddingRight();
        // Existing boxes are removed first so a rebuild never doubles the count.
        captchaLayout.removeAllViews();
        //拦截验证码输入框的触摸事件，并隐藏软键盘
        View.OnTouchListener captchaTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return true;
            }
        };
        for (int i = 0; i < count; i++) {
            //添加验证码输入框的item
            EditText captchaItem = (EditText) View.inflate(context,
                    R.layout.item_register_captcha, null);
            int childWidth = width / count;
            captchaLayout.addView(captchaItem, new LinearLayout.LayoutParams(0,
                    childWidth, 1));
            if (i == 0) {
                // Focus starts on the first box so entry begins at the left.
                captchaItem.requestFocus();
            }
            //给验证码输入框的item绑定事件监听
            captchaItem.addTextChangedListener(this);
            captchaItem.setOnTouchListener(captchaTouchListener);
            //监听键盘点击事件，主要是拦截回退操作
            captchaItem.setOnKeyListener(this);
        }
    }
    /**
     * 获取验证码layout的文本
     */
    private String getCaptchaText(LinearLayout captchaLayout) {
        // Joins the boxes from left to right; with no boxes, as in the phone step, it returns an
        // empty string.
        int count = captchaLayout.getChildCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            EditText childView = (EditText) captchaLayout.getChildAt(i);
            sb.append(childView.getText());
        }
        return sb.toString();
    }
    /**
     * 设置验证码的焦点
     */
    private void focusFirstEmpty(LinearLayout captchaLayout) {
        int count = captchaLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText childView = (EditText) captchaLayout.getChildAt(i);
            if (TextUtils.isEmpty(childView.getText())) {
                childView.requestFocus();
                break;
            }
        }
    }
    /**
     * 删除输入字符
     */
    private void clearCaptchaBoxes(LinearLayout captchaLayout) {
        int count = captchaLayout.getChildCount();
        // Walks from the right, clears only the last non-empty box and focuses it so the next
        // character refills it; if every box is empty nothing changes.
        for (int i = count - 1; i >= 0; i--) {
            EditText captchaItem = (EditText) captchaLayout.getChildAt(i);
            if (!TextUtils.isEmpty(captchaItem.getText())) {
                captchaItem.setText(null);
                captchaItem.requestFocus();
                break;
            }
        }
    }
    /**
     * 把要发送的验证码传递给用户
     */
    private void sendCaptcha(String picCode) {
        // Callers pass the phone number as picCode. The dialog stays up until captchaCallback
        // dismisses it.
        createProgressDialog(context, R.string.Is_sending_a_request).show();
        DaltazaApi.getInstance(context).sendRegisterCode(picCode, captchaCallback);
    }
}
