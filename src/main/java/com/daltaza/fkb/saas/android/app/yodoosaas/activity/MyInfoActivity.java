/*
 * Shows the current user's fields once in initViews. Each editable row opens EditActivityLauncher
 * with its own request code. onActivityResult always sends nickname and e-mail together through
 * save, taking the field that was not edited from its text view. The views change only after the
 * server accepts, and then the stored user info is refreshed.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 个人信息: the user's name, e-mail and mobile; name and e-mail are edited in EditActivity and
 * saved on the server.
 */
public class MyInfoActivity extends BaseActivity {
    /**
     * Request codes that tell onActivityResult which field the returned text is for.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_EMAIL = 2;

    @FieldIndex(index = R.id.tv_nickname)
    private TextView nicknameView;
    @FieldIndex(index = R.id.tv_email)
    private TextView emailView;
    @FieldIndex(index = R.id.tv_mobile)
    private TextView mobileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_my_info);
        setBackText(R.string.back);
        User user = UserRepository.getInstance(context).getCurrentUser();
        nicknameView.setText(user.getNickname());
        emailView.setText(user.getEmail());
        mobileView.setText(user.getMobile());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nickname:
                EditActivityLauncher.startEdit(this, R.string.title_modify_nickname, R.string.hint_please_input_nickname,
                        getInputText(nicknameView), null, 20, REQUEST_NICKNAME);
                break;
            case R.id.rl_email:
                EditActivityLauncher.startEdit(this, R.string.lable_email_, R.string.hint_please_input_email,
                        getInputText(emailView), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 50, REQUEST_EMAIL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String text = getInputText(data);
        // An empty nickname is ignored, while an empty e-mail is sent. For example, clearing the
        // e-mail field saves the nickname with an empty e-mail.
        if (requestCode == REQUEST_NICKNAME && !TextUtils.isEmpty(text)) {
            save(text, getInputText(emailView));
        } else if (requestCode == REQUEST_EMAIL) {
            save(getInputText(nicknameView), text);
        }
    }

    private void save(final String nickname, final String email) {
        // The mobile number is sent back as shown, since it is not edited here.
        DaltazaApi.getInstance(context).updateUserInfo(nickname, null, email, getInputText(mobileView), new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                nicknameView.setText(nickname);
                emailView.setText(email);
                showToast(R.string.toast_modify_success);
                DaltazaApi.getInstance(context).refreshUserInfo(null);
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }
}
