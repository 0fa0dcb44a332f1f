/*
 * Static screen for travel booking that is not opened: onCreate sets the layout, title and
 * back-button text, and the three init hooks are left empty because there is nothing to bind.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;

import com.daltaza.fkb.saas.android.R;

public class TravelNotOpenedActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_not_opened);

		setTitle(R.string.title_travel_booking);
		setBackButtonText(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initView(Bundle savedInstanceState) {
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

}
