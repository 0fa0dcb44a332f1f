/*
 * Takes the new account's password twice, checks it and sends it, with the phone from the "phone"
 * extra, through loginWithPassword. The complete button is enabled only while both fields hold at
 * least 8 characters. complete then checks that the fields match, that the length is 8 to 20 and
 * that the password is not digits only, before showing a progress dialog and calling the server.
 * On success the returned user, with phone and password set, goes as JSON in the "user" extra to
 * CreateJoinCompanyActivity. On failure the error is shown.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

/**
 * Last step of the registration: the password of the new account for the phone in the "phone"
 * extra (entered twice, the same rules as ResetPasswordActivity). The account is created on the
 * server, then the user creates or joins a company (CreateJoinCompanyActivity, "user" extra).
 */
public class SetPasswordActivity extends BaseActivity implements TextWatcher, HttpRequest.HttpCallback<User> {
    /** The open registration screen, finished once the user is in a company. */
    public static SetPasswordActivity instance;

    /**
     * These fields are filled from the view ids in FieldIndex before initViews runs, which uses
     * completeButton without looking it up.
     */
    @FieldIndex(index = R.id.et_new_password)
    private EditText passwordEdit;
    @FieldIndex(index = R.id.et_sure_password)
    private EditText confirmPasswordEdit;
    @FieldIndex(index = R.id.btn_complete)
    private Button completeButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_set_password);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_set_password);
        setBackText(R.string.back);
        // Stays disabled until afterTextChanged sees at least 8 characters in both fields.
        completeButton.setEnabled(false);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
    }

    public void complete(View view) {
        String password = getInputText(passwordEdit);
        // A mismatch shows the prompt and stops; the prompt is hidden again once the fields match.
        if (!TextUtils.equals(password, getInputText(confirmPasswordEdit))) {
            promptText.setVisibility(View.VISIBLE);
            return;
        }
        promptText.setVisibility(View.GONE);
        // Examples: "abc12345" passes (8 characters, not all digits), while "12345678" reaches the
        // digits-only check and is refused.
        if (password.length() < 8) {
            showTextToast(getString(R.string.toast_password_min_length, 8));
            return;
        }
        if (password.length() > 20) {
            showTextToast(getString(R.string.toast_password_max_length, 20));
            return;
        }
        if (NetworkUtils.isNumericOnly(password)) {
            showToast(R.string.toast_pwd_num);
            return;
        }
        // The progress dialog is dismissed in onSuccess or onFailure.
        createProgressDialog(context, R.string.Is_sending_a_request).show();
        DaltazaApi.getInstance(context).loginWithPassword(getIntentBundle().getString("phone"), password, this);
    }

    @Override
    public void onSuccess(User user) {
        dismissProgressDialog();
        // The phone and password are read again from the extra and the field, so the user passed
        // on carries both in its JSON.
        user.setMobile(getIntentBundle().getString("phone"));
        user.setPassword(getInputText(passwordEdit));
        Bundle bundle = new Bundle();
        bundle.putString("user", JsonUtils.toJson(user));
        openActivity(CreateJoinCompanyActivity.class, bundle);
    }

    @Override
    public void onFailure(int code, String message) {
        dismissProgressDialog();
        showError(code, message);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String password = getInputText(passwordEdit);
        String confirm = getInputText(confirmPasswordEdit);
        // Only the lengths are checked here; the match and the other rules wait for complete.
        completeButton.setEnabled(password.length() >= 8 && confirm.length() >= 8);
    }
}
