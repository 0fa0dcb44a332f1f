/*
 * Runs the mobile-and-password sign-in screen. It checks the fields, shows a progress dialog and
 * passes the credentials to DaltazaApi.login, with itself as the callback, then routes the reply.
 * onSuccess resets the chat SDK state and opens MainActivity. onFailure opens a follow-up screen
 * for status 1019 or 1003 and shows a toast for anything else. The last submitted mobile and
 * password are kept in fields, so the form can be refilled and the login retried when the
 * verification screen returns with request code 60. A single text watcher keeps the login button
 * enabled only while both fields hold text.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

public class LoginActivity extends BaseActivity implements TextWatcher,
		HttpRequest.HttpCallback {
	/**
	 * Static handle to the live screen, set in onCreate. onDestroy clears it only if it still
	 * points to this instance, so destroying an older LoginActivity does not unset a newer one.
	 */
	public static LoginActivity instance;
	private EditText usernameInput;
	private EditText passwordInput;

	private Button loginButton;

	private Progress progressDialog;

	/**
	 * Last submitted credentials, already trimmed. onFailure and onActivityResult read them after
	 * the request has returned.
	 */
	private String mobile;
	private String password;

	@Override
	public void onSuccess(Object result) {
		// The callback delivers an Object, and this cast expects the login API to pass a User.
		User u = (User) result;
		handleLoginSuccess(u);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		/**
		 * 取消请求
		 */
		HttpRequest.getInstance().cancelAllRequests(true);
		instance = this;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		usernameInput = (EditText) findViewById(R.id.username);
		passwordInput = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.btn_login);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_login);
		loginButton.setEnabled(false);
		usernameInput.requestFocus();
		setBackText(R.string.back);
		getRightIconView().setVisibility(View.GONE);
		getRightTextView().setVisibility(View.VISIBLE);
		getRightTextView().setText(R.string.btn_register);
		refreshTitleBar();
	}

	@Override
	public void initListeners(Bundle savedInstanceState) {
		usernameInput.addTextChangedListener(this);
		passwordInput.addTextChangedListener(this);
	}

	@Override
	public void onRightBtnClick(View view) {
		super.onRightBtnClick(view);
		openActivity(RegisterActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 60 matches the openActivityForResult call for AccountVerifyActivity in onFailure.
		if (requestCode == 60) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
				// The username must be set before the password, because afterTextChanged clears
				// the password whenever the username changes. Swapping these two lines would leave
				// the password empty.
				usernameInput.setText(mobile);
				passwordInput.setText(password);

				usernameInput.setSelection(mobile.length());
				passwordInput.setSelection(password.length());

				// A non-OK result logs out of the chat service instead of retrying. RESULT_OK
				// calls login again with the restored fields.
				if (resultCode != Activity.RESULT_OK) {
					EasemobController.getInstance().logout(null);
				} else {
					login(null);
				}
			} else {
				EasemobController.getInstance().logout(null);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back on this screen calls exitApp instead of the default back behaviour.
		exitApp();
	}

	/**
	 * 登录
	 */
	public void login(View view) {
		hideSoftInput();
		if (!ChatMessageUtils.isNetworkAvailable(this)) {
			showToast(R.string.network_isnot_available);
			return;
		}
		mobile = this.getInputText(usernameInput).trim();
		password = getInputText(passwordInput).trim();
		if (!PhoneValidator.isValidMobile(mobile)) {
			showToast(R.string.toast_mobile_numer_error);
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			showToast(R.string.User_name_cannot_be_empty);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast(R.string.Password_cannot_be_empty);
			return;
		}

		// The dialog cannot be closed by tapping outside it. It stays up until goToMain, onFailure
		// or onActivityResult dismisses it.
		progressDialog = createProgress(context, R.string.Is_landing);
		progressDialog.setCanceledOnTouchOutside(false);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		// The application's logged-in flag is set to false before the request is sent. Nothing in
		// this class sets it back to true.
		DaltazaApplication.getInstance().setLoggedIn(false);
		DaltazaApi.getInstance(context).login(mobile, password, LoginActivity.this);
	}

	/**
	 * 忘记密码事件
	 */
	public void forgetPassword(View view) {
		Bundle bundle = new Bundle();
		// Passes the raw, untrimmed username text so the reset screen can prefill it.
		bundle.putString("phone", this.getInputText(usernameInput));
		openActivity(ForgetPasswordActivity.class, bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		String lastMobile = DaltazaApplication.getInstance().getMobile();
		// If the box is empty and a mobile was stored, it is filled in and focus moves to the
		// password field. Filling it also fires the watcher, which clears the password.
		if (TextUtils.isEmpty(this.getInputText(usernameInput))
				&& !TextUtils.isEmpty(lastMobile)) {
			passwordInput.requestFocus();
			usernameInput.setText(lastMobile);
		} else if (!TextUtils.isEmpty(this.getInputText(usernameInput))) {
			passwordInput.requestFocus();
		} else {
			usernameInput.requestFocus();
		}
	}

	@Override
	public void finish() {
		beforeFinish();
		super.finish();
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
		// One watcher serves both fields, so comparing the Editable instance tells which field
		// changed.
		if (s == usernameInput.getEditableText()) {
			// 用户名改变，清除密码
			passwordInput.setText(null);
		}

		String name = this.getInputText(usernameInput);
		String pwd = this.getInputText(passwordInput);
		// Example: "13800000000" with an empty password keeps the button disabled. It is enabled
		// once both fields are non-empty.
		loginButton.setEnabled(!TextUtils.isEmpty(name)
				&& !TextUtils.isEmpty(pwd));
	}

	@Override
	public void onBackClick(View view) {
		super.onBackClick(view);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void handleLoginSuccess(User user) {
		// A failure while resetting the chat SDK is printed and ignored, so navigation to the main
		// screen still happens.
		try {
			ChatSdkHelper.getInstance().resetState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		goToMain(user);
	}

	@Override
	public void onFailure(int status, String desp) {
		if (progressDialog != null && !isFinishing()) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		if (status == 1019) {
			//该账号注册但未进行入职邀请
			User user = new User();
			try {
				// desp is parsed as the numeric user id. If it does not parse, for example "abc",
				// the status value 1019 becomes the id instead.
				user.setId(Integer.valueOf(desp));
			} catch (Exception e) {
				e.printStackTrace();
				user.setId(status);
			}
			user.setMobile(mobile);
			user.setPassword(password);
			Bundle bundle = new Bundle();
			bundle.putString("user", JsonUtils.toJson(user));
			openActivity(CreateJoinCompanyActivity.class, bundle);
		} else if (status == 1003) {
			//该账号未验证
			Bundle bundle = new Bundle();
			bundle.putString("phone", mobile);
			// Started for result with code 60, so onActivityResult can refill the form and retry.
			openActivityForResult(AccountVerifyActivity.class, bundle, 60);
		} else {
			showLoginError(status, desp);
		}
	}

	private void goToMain(User user) {
		if (progressDialog != null && !isFinishing()) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		openActivity(MainActivity.class);
		finish();
	}

	private void showLoginError(int code, String desp) {
		// A non-empty server description is appended to the Login_failed text. Otherwise the code
		// is looked up in ErrorCodes, and the generic network-exception toast is used when no
		// message is found.
		if (!TextUtils.isEmpty(desp)) {
			showToast(getString(R.string.Login_failed) + desp);
		} else {
			String error = ErrorCodes.BaseConfig.ErrorMessages.getMessage(code);
			if (!TextUtils.isEmpty(error)) {
				showToast(error);
			} else {
				showToast(R.string.izhuo_toast_net_exception);
			}
		}
	}
}
