/*
 * Lets the user choose a new password for the mobile number given in the extras. complete checks
 * the input and calls resetPassword with this activity as callback. For MODIFY, a successful reset
 * stores the password locally and closes the screen. For RESET, the default, it logs in with the
 * new password through loginCallback. A successful login opens MainActivity and closes the
 * forgot-password and login screens. A failed login is routed by error code: to company creation,
 * to account verification (whose result returns to onActivityResult under request 60), or back to
 * login.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class ResetPasswordActivity extends BaseActivity implements TextWatcher, HttpRequest.HttpCallback<String> {

    @FieldIndex(index = R.id.et_new_password)
    private EditText newPasswordEdit;

    @FieldIndex(index = R.id.et_sure_password)
    private EditText confirmPasswordEdit;

    @FieldIndex(index = R.id.btn_complete)
    private Button completeButton;

    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;

    /**
     * Read from the "setPasswordType" extra, and defaults to RESET when the extra is absent.
     */
    private PasswordSetType passwordSetType;

    public static enum PasswordSetType {
        RESET, MODIFY
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackButtonText(R.string.back);
        // Uses the "title" extra if present, otherwise the reset-password title.
        setTitle(getExtras().getString("title", getString(R.string.title_reset_password)));
        passwordSetType = (PasswordSetType)getExtras().getSerializable("setPasswordType");
        if(passwordSetType == null) {
            passwordSetType = PasswordSetType.RESET;
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        newPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 手机号验证返回
        if (requestCode == 60) {
            dismissProgressDialog();
            // Request 60 comes from the 1003 branch of handleLoginError. A failed verification
            // logs out of the chat SDK and closes the screen. A successful one retries the login
            // with the confirmed password.
            if (resultCode != RESULT_OK) {
                // 验证未通过，退出登录
                EasemobController.getInstance().logout((EMCallBack) null);
                finish();
            } else {
                // 验证成功，使用新密码自动登录
                DaltazaApi.getInstance(context).login(getExtras().getString("mobile"), getInputText(confirmPasswordEdit), loginCallback);
            }
        }
    }

    public void complete(View view) {
        String newPassword = getInputText(newPasswordEdit);
        // 确认密码
        String surePassword = getInputText(confirmPasswordEdit);
        // 密码不一致
        if (!TextUtils.equals(newPassword, surePassword)) {
            // A mismatch only shows the prompt text; nothing is sent.
            promptText.setVisibility(View.VISIBLE);
            return;
        }
        promptText.setVisibility(View.GONE);

        // Length must be 8 to 20 characters, so a 7- or 21-character password is rejected with a
        // toast.
        if(newPassword.length() < 8) {
            showTextToast(getString(R.string.toast_password_min_length, 8));
            return;
        }

        if(newPassword.length() > 20) {
            showTextToast(getString(R.string.toast_password_max_length, 20));
            return;
        }
        // A password of digits only, such as "12345678", is rejected.
        if (NetworkUtils.isNumericOnly(newPassword)) {
            showToast(R.string.toast_pwd_num);
            return;
        }
        createProgressDialog(context, R.string.Is_sending_a_request).show();
        // Sends the confirm field's text, which equals the new password once the match check has
        // passed.
        DaltazaApi.getInstance(context).resetPassword(getExtras().getString("mobile"), getInputText(confirmPasswordEdit), this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Editing the new password clears the confirmation, so the user must retype it to match.
        if (s == newPasswordEdit.getEditableText()) {
            confirmPasswordEdit.setText(null);
        }
        String newPassword = getInputText(newPasswordEdit);
        String surePassword = getInputText(confirmPasswordEdit);

        // Enables the button only when both fields have at least 8 characters. For example,
        // "abcd1234" in both enables it. The upper limit and the match are checked only in
        // complete.
        boolean enable = !TextUtils.isEmpty(newPassword) && newPassword.length() >= 8 && !TextUtils.isEmpty(surePassword)
                && surePassword.length() >= 8;
        completeButton.setEnabled(enable);
    }

    @Override
    public void onSuccess(String result) {
        handleModifySuccess(result);
    }

    public void handleModifySuccess(String result) {
        dismissProgressDialog();
        // MODIFY stores the new password in the application and on the current user, closes the
        // still-open ValidatePasswordActivity, and ends here without logging in.
        if(passwordSetType == PasswordSetType.MODIFY) {
            String newPassword = getInputText(confirmPasswordEdit);
            DaltazaApplication.getInstance().setPassword(newPassword);
            User user = UserRepository.getInstance(context).getCurrentUser();
            if(user != null) {
                user.setPassword(newPassword);
                DaltazaApplication.getInstance().setCurrentUser(user);
            }
            // 关闭输入原始密码验证页面
            if(ValidatePasswordActivity.instance != null) {
                ValidatePasswordActivity.instance.finish();
            }
            showToast(R.string.toast_modify_success);
            finish();
            return;
        }
        // RESET continues by logging in with the new password, so the user lands in the app
        // directly.
        createProgressDialog(context, R.string.Is_sending_a_request).show();
        DaltazaApi.getInstance(context).login(getExtras().getString("mobile"), getInputText(confirmPasswordEdit), loginCallback);
    }

    private HttpRequest.HttpCallback<User> loginCallback = new HttpRequest.HttpCallback<User>() {
        @Override
        public void onSuccess(User result) {
            handleLoginSuccess(result);
        }

        public void handleLoginSuccess(User user) {
            // Resets the chat SDK state before entering the main screen. Any exception is caught
            // and printed, which leaves this screen open.
            try {
                // 登录成功后，重置sdk状态
                ChatSdkHelper.getInstance().resetState();
                enterMainScreen(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            handleLoginError(errorCode, msg);
        }
    };

    private void enterMainScreen(User user) {
        DaltazaApplication.defaultText = user.getRemark();
        // The screen closing and navigation run inside runOnUiThread, so they happen on the main
        // thread whatever thread the callback uses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ForgetPasswordActivity.instance != null)
                    ForgetPasswordActivity.instance.finish();
                if (LoginActivity.instance != null)
                    LoginActivity.instance.finish();
                dismissProgressDialog();
                openActivity(MainActivity.class);
                finish();
            }
        });
    }

    private void handleLoginError(int errorCode, String msg) {
        dismissProgressDialog();
        // An empty lookup for the error code falls back to the generic network-error toast.
        String moreInfo = BaseConfig.ErrorMessages.getMessage(errorCode);
        if(!TextUtils.isEmpty(moreInfo)) {
            showTextToast(moreInfo);
        } else {
            showToast(R.string.izhuo_toast_net_exception);
        }
        if(ForgetPasswordActivity.instance != null)
            ForgetPasswordActivity.instance.finish();
        if (errorCode == 1019) {
            // 跳转到创建/加入公司页面
            User user = new User();
            // For 1019 the message text is parsed as the new user's id, and Integer.valueOf throws
            // if it is not numeric. A User built from that id, the mobile and the password is
            // passed on as JSON.
            user.setId(Integer.valueOf(msg));
            user.setMobile(getExtras().getString("mobile"));
            user.setPassword(getInputText(confirmPasswordEdit));

            Bundle bundle = new Bundle();
            bundle.putString("user", JsonUtils.toJson(user));
            openActivityWithExtras(CreateJoinCompanyActivity.class, bundle);
            finish();
        } else if (errorCode == 1003) {
            // 跳转到手机验证页面
            Bundle bundle = new Bundle();
            // For 1003 this screen stays open, and the verification result comes back to
            // onActivityResult under request 60.
            bundle.putString("phone", getExtras().getString("mobile"));
            openActivityForResult(AccountVerifyActivity.class, bundle, 60);
        } else {
            // Any other error sends the user back to the login screen.
            openActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onFailure(int errorCode, String msg){
        // A failed reset only shows a message and keeps this screen open, so the user can try
        // again.
        dismissProgressDialog();
        String moreInfo = BaseConfig.ErrorMessages.getMessage(errorCode);
        if(!TextUtils.isEmpty(moreInfo)) {
            showTextToast(moreInfo);
        } else {
            showToast(R.string.izhuo_toast_net_exception);
        }
    }
}
