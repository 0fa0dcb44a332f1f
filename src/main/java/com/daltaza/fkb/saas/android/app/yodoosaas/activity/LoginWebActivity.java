/*
 * Shows one of three fragments for a web-side login, chosen by the LoginWebType enum in the
 * launching bundle. initData reads the type and, for the two token-based cases, shows the fragment
 * and then passes it the webToken. Clicks on views that use this activity as their listener are
 * forwarded to whichever fragment is visible.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ConfirmLoginWebFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.LoginExceptionFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.LoginedWebFragment;

/**
 * Web端登录确认界面
 */

public class LoginWebActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * All three fragments are built up front in initViews, although only one is ever placed in the
	 * container.
	 */
	private ConfirmLoginWebFragment loginFragment;
	private LoginedWebFragment loginedFragment;
	private LoginExceptionFragment exceptionFragment;

	public enum LoginWebType {
		/**
		 * 登录确认
		 */
		CONFIRM_LOGIN,
		/**
		 * 已经登录
		 */
		LOGINED_WEB,
		/**
		 * 登录异常
		 */
		LOGIN_EXCEPTION
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		loginFragment = new ConfirmLoginWebFragment();
		loginedFragment = new LoginedWebFragment();
		exceptionFragment = new LoginExceptionFragment();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackText(R.string.back);
		setBackEnabled(false);
		// A missing type finishes the screen immediately.
		LoginWebType type = (LoginWebType) getBundle().getSerializable("loginWebType");
		if (type == null) {
			finish();
			return;
		}
		switch (type) {
			case CONFIRM_LOGIN:
				String webToken = getBundle().getString("webToken");
				// Without a non-empty webToken, neither CONFIRM_LOGIN nor LOGIN_EXCEPTION shows a
				// fragment, so the container stays empty.
				if (!TextUtils.isEmpty(webToken)) {
					showFragment(loginFragment);
					loginFragment.handleWebToken(webToken);
				}
				break;
			case LOGINED_WEB:
				showFragment(loginedFragment);
				break;
			case LOGIN_EXCEPTION:
				String token = getBundle().getString("webToken");
				if (!TextUtils.isEmpty(token)) {
					showFragment(exceptionFragment);
					exceptionFragment.handleWebToken(token);
				}
				break;
		}

	}

	@Override
	public void initListeners(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View view) {
		// Only the first visible fragment, checked in this order, receives the click.
		if (loginFragment != null && loginFragment.isVisible()) {
			loginFragment.onClick(view);
		} else if (loginedFragment != null && loginedFragment.isVisible()) {
			loginedFragment.onClick(view);
		} else if (exceptionFragment != null && exceptionFragment.isVisible()) {
			exceptionFragment.onClick(view);
		}
	}

	/**
	 * 展示指定fragment
	 */
	private void showFragment(BaseFragment fragment) {
		// Returns early for a fragment that is already visible. Otherwise replace swaps out
		// whatever fl_container held before adding this one.
		if (fragment == null || fragment.isVisible()) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fl_container, fragment);
		transaction.show(fragment);
		transaction.commit();
	}
}
