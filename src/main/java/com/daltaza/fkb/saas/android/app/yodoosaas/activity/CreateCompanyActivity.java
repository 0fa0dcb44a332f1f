/*
 * Collects a company name and the user's real name, creates the organisation on the server, then
 * logs the same user in again and shows a completion fragment. complete validates the name, shows
 * a progress dialog and calls createOrganisation, with this activity as the callback. onSuccess
 * leads to loginAfterCreate, which logs in with loginCallback. A successful login ends in
 * onUserLoaded, while a failed one goes to handleError, which sends the user back to
 * LoginActivity. The user comes from a JSON string stored under "user" in the intent bundle.
 * afterTextChanged enables the complete button only while both fields are non-empty.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CreateOrgCompleteFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

public class CreateCompanyActivity extends BaseActivity implements TextWatcher,
		HttpRequest.ResponseCallback {
	/** 公司名称输入框 */
	@FieldIndex(index = R.id.et_company_name)
	private EditText companyNameEditText;

	/** 真实姓名输入框 */
	@FieldIndex(index = R.id.et_realname)
	private EditText realNameEditText;

	/** 完成创建按钮 */
	@FieldIndex(index = R.id.btn_complete)
	private Button completeButton;

	/** 显示创建完成的界面 */
	@FieldIndex(index = R.id.fl_create_complete)
	private FrameLayout createCompleteLayout;

	/** 请求对话框 */
	private Progress progressDialog;
	/** 当前注册的用户 */
	private User user;

	/** 登录的 callback */
	private HttpRequest.ResponseCallback<User> loginCallback = new HttpRequest.ResponseCallback<User>() {
		@Override
		public void onSuccess(User data) {
			onLoginSuccess(data);
		}

		public void onLoginSuccess(User user) {
			try {
				// A failure to reset the chat state is only printed, so the user still reaches the
				// completion screen.
				ChatSdkHelper.getInstance().resetState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			onUserLoaded(user);
		}

		@Override
		public void onFailure(int code, String msg) {
			// A failed login does not leave the user on this form. handleError shows a message,
			// opens the login screen and closes this one.
			handleError(code, msg);
		}
	};

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnabled(false);
		setContentView(R.layout.activity_create_company);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setTitle(R.string.title_create_company);

		setLeftButtonText(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		companyNameEditText.addTextChangedListener(this);
		realNameEditText.addTextChangedListener(this);
	}

	@Override
	public void onResume() {
		// This re-applies the button rule to the current field contents. Passing the real-name
		// editable, not the company one, keeps the real-name field from being cleared.
		super.onResume();
		// 控制按钮状态
		afterTextChanged(realNameEditText.getEditableText());
	}

	/**
	 * 提交创建
	 * 
	 * @param v
	 */
	public void complete(View v) {
		// 检查姓名输入框的值
		String realName = getText2(realNameEditText);
		// The checks run in order, and only the first one that fails shows a toast. The name must
		// be non-empty, pass isValidName, and have at least 2 characters. A name that
		// isChineseName accepts may have at most 8. For example, a 9-character name passes when
		// isChineseName rejects it, but fails the last check when it accepts it.
		if (TextUtils.isEmpty(realName)) {
			showToast(R.string.label_joincompany_name_null);
			return;
		}
		if (!NetworkUtils.isValidName(realName)) {
			showToast(R.string.label_joincompany_name_error);
			return;
		}
		if (realName.length() < 2) {
			showToast(R.string.label_joincompany_name_minlenth);
			return;
		}
		if (NetworkUtils.isChineseName(realName) && realName.length() > 8) {
			showToast(R.string.label_joincompany_name_maxlenth);
			return;
		}

		// 显示等待界面
		progressDialog = this.showProgress(this.context,R.string.Is_sending_a_request);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The user is read from the intent's JSON so that its id can be sent with the create
		// request.
		String userJson = this.getIntentBundle().getString("user");
		user = JsonUtils.fromJson(userJson, User.class);

		// 创建公司
		String companyName = getText2(companyNameEditText);
		// The result arrives in this class's onSuccess or onFailure.
		DaltazaApi.getInstance(context).createOrganisation(companyName, realName,
				user.getId(), 0, this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Editing the company name empties the real-name field. That setText fires this watcher
		// again for the real-name field, which disables the button until a name is typed again.
		if (s == companyNameEditText.getEditableText()) {
			realNameEditText.setText(null);
		}
		String companyName = getText2(companyNameEditText);
		String realName = getText2(realNameEditText);
		completeButton.setEnabled(!TextUtils.isEmpty(companyName)
				&& !TextUtils.isEmpty(realName));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void loginAfterCreate(Organisation org) {
		// The user is parsed again from the intent, and the login uses its stored mobile and
		// password.
		String userJson = this.getIntentBundle().getString("user");
		User u = JsonUtils.fromJson(userJson, User.class);
		DaltazaApi.getInstance(context).login(u.getMobile(),
				u.getPassword(), loginCallback);
	}

	@Override
	public void onBackPressed() {
		// Once the completion layout is showing, back presses are ignored, so the user cannot
		// return to the form.
		if (createCompleteLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onSuccess(Object obj) {
		// A successful create returns an Organisation, and the login step follows straight away.
		Organisation org = (Organisation) obj;
		loginAfterCreate(org);
	}

	@Override
	public void onFailure(int code, String msg) {
		// A failed create only closes the dialog, so the user stays on the form and can retry.
		progressDialog.dismiss();
	}

	private void showFragment(BaseFragment f) {
		// A null fragment, or one already visible, is skipped, so repeated calls do not add it
		// twice.
		if (f == null || f.isVisible()) {
			return;
		}
		FragmentTransaction tn = getSupportFragmentManager().beginTransaction();
		tn.add(R.id.fl_create_complete, f);
		tn.show(f);
		tn.commit();
		// The left button is hidden so the completion screen has no way back.
		getLeftButton().setVisibility(View.GONE);
	}

	/**
	 * 获取数据后处理
	 */
	private void onUserLoaded(final User user) {
		// The user's remark is kept app-wide in defaultText.
		DaltazaApplication.defaultText = user.getRemark();
		// The dialog and fragment work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is dismissed only while it is showing and the activity is not
				// finishing.
				if (!isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showFragment(new CreateOrgCompleteFragment());
				createCompleteLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void handleError(int code, String msg) {
		progressDialog.dismiss();
		// The error code is mapped to a message. If the mapping is empty, a generic network toast
		// is shown instead.
		String error = BaseConfig.ErrorMessages.getMessage(code);
		if (!TextUtils.isEmpty(error)) {
			showToast(error);
		} else {
			showToast(R.string.izhuo_toast_net_exception);
		}
		// The login screen is opened before this one closes.
		openActivity(LoginActivity.class);
		finish();

	}
}
