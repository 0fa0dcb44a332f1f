/*
 * Collects feedback text plus a contact phone and email and posts them through DaltazaApi.
 * initData pre-fills the contacts from the stored user and sets the remaining-characters counter,
 * and afterTextChanged keeps that counter and the submit button in step with the 500-character
 * limit. The phone and email labels open a shared bottom menu to copy or act on the support
 * contact, and the WeChat label opens WeChat. Calling the support number uses permission request
 * code 53, and the call is retried when that permission is granted.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BottomMenu;

public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener, BottomMenu.BottomMenuListener {
    @FieldIndex(index = R.id.et_content)
    private EditText contentEdit;
    @FieldIndex(index = R.id.et_phone)
    private EditText phoneEdit;
    @FieldIndex(index = R.id.et_email)
    private EditText emailEdit;
    @FieldIndex(index = R.id.tv_count)
    private TextView countText;
    @FieldIndex(index = R.id.tv_phone)
    private TextView phoneLabel;
    @FieldIndex(index = R.id.tv_email)
    private TextView emailLabel;
    @FieldIndex(index = R.id.tv_wechat)
    private TextView wechatLabel;
    @FieldIndex(index = R.id.btn_submit)
    private Button submitButton;
    /**
     * One menu serves both the phone and email labels; its item texts are reset on each click, and
     * onMenuItemClick uses the clicked view's id to tell them apart.
     */
    private BottomMenu bottomMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bottomMenu = new BottomMenu(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_feedback);
        setLeftButtonText(R.string.back);
        // Caps the input at 500 characters, the same figure afterTextChanged subtracts from.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        // Run once by hand before the watcher is attached so the counter and button start correct,
        // e.g. empty content shows 500 with submit disabled.
        afterTextChanged(contentEdit.getText());
        int linkColor = getResources().getColor(R.color.def_blue);
        NetworkUtils.setLinkText(getString(R.string.lable_phone_), getString(R.string.lable_daltaza_tel), this, linkColor, phoneLabel);
        NetworkUtils.setLinkText(getString(R.string.lable_email_), getString(R.string.lable_daltaza_email), this, linkColor, emailLabel);
        NetworkUtils.setLinkText(getString(R.string.lable_wechat_), getString(R.string.lable_daltaza_wechat), this, linkColor, wechatLabel);
            // Contacts are pre-filled from the stored current user, and the cursor is put at the
            // end of each non-empty value.
            User user = UserRepository.getInstance(context).getCurrentUser();
            String mobile = user.getMobile();
            String email = user.getEmail();
            phoneEdit.setText(mobile);
            emailEdit.setText(email);
            if (!TextUtils.isEmpty(mobile)) {
                phoneEdit.setSelection(mobile.length());
            }
            if (!TextUtils.isEmpty(email)) {
                emailEdit.setSelection(email.length());
            }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        contentEdit.addTextChangedListener(this);
        bottomMenu.setBottomMenuListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in this order: phone present, phone valid, email present, email valid,
            // content present. The first failure shows its toast and stops the submit.
            case R.id.btn_submit:
                String tel = getViewText(phoneEdit);
                String email = getViewText(emailEdit);
                String content = getViewText(contentEdit);
                if(TextUtils.isEmpty(tel)){
                    showToast(R.string.feedback_tel_null);
                    return;
                }
                if( !TextUtils.isEmpty(tel) && !PhoneValidator.isPhoneNumber(
                        tel)){
                    showToast(R.string.toast_feedback_tel_error);
                    return;
                }
                if(TextUtils.isEmpty(email)){
                    showToast(R.string.feedback_email_null);
                    return;
                }
                if( !TextUtils.isEmpty(email) && !PhoneValidator.isEmail(
                        email)){
                   showToast(R.string.toast_feedback_email_error);
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.toast_feedback_content_empty);
                    return;
                }
                // The loading indicator is shown before the request starts; the callback below
                // handles success and failure.
                showLoading();
                submitFeedback(email, content, tel);
                break;
            case R.id.tv_phone:
                bottomMenu.setFirstItem(R.string.btn_copy);
                // The second item offers to call the support number, built from the btn_call_phone
                // template.
                String tell = getString(R.string.btn_call_phone,getString(R.string.lable_daltaza_tel));
                bottomMenu.setSecondItem(tell);
                bottomMenu.show(v);
                break;
            case R.id.tv_wechat:
                NetworkUtils.openWechat(this);
                break;
            case R.id.tv_email:
                bottomMenu.setFirstItem(R.string.btn_copy);
                // For the email label, the second item offers to send mail to the support address.
                String mail = getString(R.string.btn_send_email,getString(R.string.lable_daltaza_email));
                bottomMenu.setSecondItem(mail);
                bottomMenu.show(v);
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
        // Shows how many characters are left, e.g. 120 typed characters show 380.
        countText.setText(String.valueOf(
                500 - getViewText(contentEdit).length()));
        // Submit is enabled only while the content field has text.
        submitButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void onMenuItemClick(View view, int position) {
        // Item 1 copies the support phone or email, and item 2 calls the number or opens a mail
        // composer.
        if (position == 1) {
            switch (view.getId()) {
                case R.id.tv_phone:
                    NetworkUtils.copyToClipboard(getString(R.string.lable_daltaza_tel), context);
                    showToast(R.string.toast_copied);
                    break;
                case R.id.tv_email:
                    NetworkUtils.copyToClipboard(getString(R.string.lable_daltaza_email), context);
                    showToast(R.string.toast_copied);
                    break;
            }
        } else if (position == 2) {
            switch (view.getId()) {
                case R.id.tv_phone:
                    // 53 is the permission request code that onRequestPermissionsResult matches to
                    // retry the call.
                    NetworkUtils.callPhone(getString(R.string.lable_daltaza_tel), context, 53);
                    break;
                case R.id.tv_email:
                    NetworkUtils.sendEmail(context, new String[]{getString(R.string.lable_daltaza_email)});
                    break;

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 53:
                // If any requested permission was refused, only a toast is shown and no call is
                // made.
                if (!NetworkUtils.isAllGranted(grantResults)) {
                    showToast(R.string.toast_not_permission);
                }else {
                    // When permission is granted, the call is retried using the support
                    // number.
                    NetworkUtils.callPhone(getString(R.string.lable_daltaza_tel),context,53);
                }
                break;
        }
    }
    private void submitFeedback(String email, String content, String tel) {
        DaltazaApi.getInstance(this).submitFeedback(email, content, tel, new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObj) {
                // The success result is cast to a String holding the JSON body.
                handleResponse((String) resultObj);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                FeedbackActivity.this.showToast(errorMsg);
            }

            public void handleResponse(String responseStr) {
                int statusCode = JsonUtils.getInt(responseStr, "statusCode");
                String msg = JsonUtils.getString(responseStr, "msg");
                // Only statusCode 200 counts as success and closes the screen; any other code
                // shows the server's msg.
                if (statusCode == 200) {
                    FeedbackActivity.this.showToast(R.string.toast_feedback_success);
                    finish();
                } else {
                    FeedbackActivity.this.showToast(msg);
                }
            }
        });
    }
}
