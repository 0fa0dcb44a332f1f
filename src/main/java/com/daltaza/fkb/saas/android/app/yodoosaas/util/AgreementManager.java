/*
 * Opens the agreement screen with the address of either the service or the privacy agreement page,
 * passed under the "content" key. One shared instance holds the activity it was first created with
 * and launches the screen from that activity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.os.Bundle;

import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AgreementActivity;

public class AgreementManager {

	private IzhuoBaseActivity activity;
	private static AgreementManager instance;

	private AgreementManager(IzhuoBaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * The first caller's activity is kept for the life of the process, and the argument is ignored
	 * on every later call.
	 */
	public synchronized static AgreementManager getInstance(
			IzhuoBaseActivity activity) {
		if (instance == null) {
			synchronized (AgreementManager.class) {
				if (instance == null) {
					instance = new AgreementManager(activity);
				}
			}
		}
		return instance;
	}

	public void showServiceAgreement() {
		Bundle bundle = new Bundle();
		bundle.putString("content", "http://app.example/edm/agreement/service.html");
		activity.openActivity(AgreementActivity.class, bundle);
	}
	public void showPrivacyAgreement() {
		Bundle bundle = new Bundle();
		bundle.putString("content", "http://app.example/edm/agreement/private.html");
		activity.openActivity(AgreementActivity.class, bundle);
	}
}
