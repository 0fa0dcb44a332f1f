/*
 * Reuses the travel expense claim creation screen; after the parent's view setup, it passes the
 * "travelOrder" parcelable list from the launch extras to showApplyUsers.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;

import java.util.List;

public class TravelOrderReimburseActivity extends
		TravelExpensesClaimBillCreateActivity {

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		showApplyUsers((List) getExtrasBundle().getParcelableArrayList(
				"travelOrder"));
	}

}
