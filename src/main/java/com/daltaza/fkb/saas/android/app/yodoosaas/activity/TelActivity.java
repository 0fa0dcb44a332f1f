/*
 * Checks the current user's phone number and password in two taps before opening
 * ReplaceTelActivity. The first tap compares the shown number with the stored mobile and reveals
 * the password field. The second tap checks both again, with the password compared to the one held
 * by DaltazaApplication. While typing, afterTextChanged keeps the button enabled only for a valid
 * number and a non-empty password.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;

public class TelActivity extends BaseActivity implements TextWatcher {
	@FieldIndex(index = R.id.tv_phone)
	private TextView phoneText;
	@FieldIndex(index = R.id.ll_set_password)
	private View passwordLayout;
	@FieldIndex(index = R.id.et_password)
	private EditText passwordEdit;
	@FieldIndex(index = R.id.tv_replace_prompt)
	private TextView replacePromptText;
	@FieldIndex(index = R.id.btn_replace)
	private Button replaceButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel);
	}

	@Override
	public void init(Bundle savedInstanceState) {

	}

	@Override
	public void loadData(Bundle savedInstanceState) {
		setTitle(R.string.title_tel);
		setBackText(R.string.back);

		String mobile = UserRepository.getInstance(context).getCurrentUser()
				.getMobile();
		// The shown number comes from the stored user, so the number check on replace passes
		// unless that stored value changes.
		phoneText.setText(mobile);
		// Enabled here so the first step can be taken before any password is typed.
		replaceButton.setEnabled(true);
	}

	@Override
	public void bindListeners(Bundle savedInstanceState) {
		passwordEdit.addTextChangedListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_replace:
			String oldTel = getText(phoneText);

			User user = UserRepository.getInstance(context).getCurrentUser();
			// The password layout's visibility marks the step. GONE means the password has not
			// been asked for yet.
			if (passwordLayout.getVisibility() == View.GONE) {
				if (!oldTel.equals(user.getMobile())) {
					showToast(R.string.toast_old_tel_error);
				} else {
					passwordLayout.setVisibility(View.VISIBLE);
					replacePromptText.setVisibility(View.GONE);
					replaceButton.setText(R.string.btn_next);
					// Disabled until afterTextChanged sees a non-empty password.
					replaceButton.setEnabled(false);

					passwordEdit.requestFocus();
				}
			} else {
				String password = getText(passwordEdit);
				// The number is checked again because the stored user may have changed between
				// taps.
				if (!oldTel.equals(user.getMobile())) {
					showToast(R.string.toast_old_tel_error);
				} else if (!password.equals(DaltazaApplication.getInstance()
						.getPassword())) {
					showToast(R.string.toast_old_password_error);
				} else {
					// ReplaceTelActivity opens only after both checks pass. finish removes this
					// screen from the back stack.
					openActivity(ReplaceTelActivity.class);
					finish();
				}
			}
			break;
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
		String tel = getText(phoneText);
		String password = getText(passwordEdit);

		// For example, typing "a" with a valid number enables the button, and clearing the
		// password disables it again.
		replaceButton
				.setEnabled(!TextUtils.isEmpty(tel)
						&& !TextUtils.isEmpty(password)
						&& PhoneValidator.isValid(tel));
	}
}
