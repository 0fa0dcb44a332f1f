/*
 * Entry screen where the user picks between creating a company and joining one, with no way back.
 * onClick opens CreateCompanyActivity or JoinCompanyActivity and forwards this screen's whole
 * intent bundle, including the "user" JSON that CreateCompanyActivity reads.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;

public class CreateJoinCompanyActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static CreateJoinCompanyActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setSwipeBackEnabled(false);
		setContentView(R.layout.activity_create_join_company);
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only if it still points at this object, so a newer instance's
		// reference survives an older instance's onDestroy.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}


	@Override
	public void initData(Bundle savedInstanceState) {

	}
	@Override
	public void initView(Bundle savedInstanceState) {
		setTitle(R.string.title_create_join_company);
		
		setLeftButtonText(R.string.back);
		// 不显示返回按钮
		getLeftButton().setVisibility(View.GONE);
	}
	
	@Override
	public void initListener(Bundle savedInstanceState) {
		
	}

	/**
	 * 创建对应的界面
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_create:
			// The whole bundle is forwarded so that the next screen can read the "user" extra.
			openActivity(CreateCompanyActivity.class, this.getIntentBundle());
			break;
		case R.id.btn_join:
			openActivity(JoinCompanyActivity.class, this.getIntentBundle());
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 禁止返回
	}
	
}
