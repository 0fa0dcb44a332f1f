/*
 * Collects a name and a phone number for inviting a member. The add button stays enabled only
 * while both fields are filled and the number passes PhoneValidator. The invite is sent through
 * DaltazaApi with this activity as the callback. On success it shows a toast with the name and
 * closes.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class PhoneInviteActivity extends BaseActivity implements TextWatcher,HttpRequest.HttpCallback{
    @FieldIndex(index = R.id.et_add_name)
    private EditText nameInput;
    @FieldIndex(index = R.id.et_add_phone)
    private EditText phoneInput;
    @FieldIndex(index = R.id.btn_add)
    private Button addButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_invite);
    }
    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_phone_invite);
        setLeftText(R.string.back);
        promptView.setText(Html.fromHtml(getString(R.string.lable_phone_invite_prompt)));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        // Both fields share one watcher, so a change to either one re-checks the add button in
        // afterTextChanged.
        nameInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String nameString = getInputText(nameInput);
        String phoneString = getInputText(phoneInput);
        // Enabled only when the name is non-empty and the phone number is non-empty and passes
        // PhoneValidator; clearing either field turns the button off again.
        addButton.setEnabled(!TextUtils.isEmpty(nameString)&&!TextUtils.isEmpty(phoneString)&&PhoneValidator.isValid(getInputText(phoneInput)));
    }

    public void add(View view) {
        // The activity is its own callback, so the server's answer comes back through onSuccess or
        // onFailure.
        DaltazaApi.getInstance(context).inviteMember(getInputText(nameInput),getInputText(phoneInput),this);
    }

    public void onInviteSuccess(String info) {
        // The toast names the invitee using the current name field rather than the info string,
        // and finish then closes the screen.
        showToast(getString(R.string.toast_invite_success, getInputText(nameInput)));
        finish();
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        showToast(errMsg);
    }

    @Override
    public void onSuccess(Object obj) {
        // The result object is cast to String before being passed to onInviteSuccess.
        onInviteSuccess((String)obj);

    }
}
