/*
 * Asks the signed-in user to re-enter their password before changing it. The next button is
 * enabled only while the field has text. Tapping it checks the password against the current user's
 * mobile number. On success ResetPasswordActivity opens in modify mode, and on failure the
 * server's message is shown.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class ValidatePasswordActivity extends BaseActivity implements TextWatcher {

    /**
     * Set in onCreate and cleared in onDestroy. It refers to the latest created screen while it lives.
     */
    public static ValidatePasswordActivity instance;

    @FieldIndex(index = R.id.et_password)
    private EditText passwordEdit;

    @FieldIndex(index = R.id.btn_next)
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_password);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Only clears the reference if it still points here, so a newer screen's reference
        // survives an older screen's destruction.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_validate_password);
        setBackText(R.string.back);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Attached in initListener, so the button's state follows every edit from then on.
        passwordEdit.addTextChangedListener(this);
    }
    

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //设置下一步的可用性
        nextButton.setEnabled(!TextUtils.isEmpty(getTextString(passwordEdit)));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                UserRepository instance = UserRepository.getInstance(context);
                // The current user must be known locally, because their mobile number is read with
                // no null check.
                final User user = instance.getCurrentUser();
                String password = getTextString(passwordEdit);
                //校验密码
                DaltazaApi.getInstance(this).checkPassword(user.getMobile(), password, new HttpRequest.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        // The server's success text is ignored; the next screen is built only from
                        // the captured user.
                        openResetPassword(object);
                    }

                    public void openResetPassword(String message) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.title_modify_password));
                        // MODIFY tells the reset screen this is a password change rather than a
                        // first setting. The mobile number identifies the account there.
                        bundle.putSerializable("setPasswordType", ResetPasswordActivity.PasswordSetType.MODIFY);
                        bundle.putString("mobile", user.getMobile());
                        openActivity(ResetPasswordActivity.class, bundle);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The failure message is shown exactly as the server sent it, with no
                        // local fallback text.
                        showToast(message);
                    }
                });
                break;
        }
    }


}
