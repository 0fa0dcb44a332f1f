/*
 * Explains to the user that a booking service is not yet open and, for users allowed to do so,
 * requests a CtripToken to open it. initData reads the travel book id, hotel booking flag and
 * initial page from the intent extras. initViews then picks the second notice text and the
 * visibility of the open button from the current user's type. A click on the open button shows a
 * loading dialog and sends the token request through TravelBookApi. The callback closes the dialog
 * and, on success, opens one of two screens based on the travel book id, then finishes this one.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 携程未开通
 */
public class CtripUnOpenActivity extends BaseActivity implements View.OnClickListener {
	@FieldIndex(index = R.id.tv_unopen_noto)
	private TextView noticeText;
	@FieldIndex(index = R.id.tv_unopen_noto_two)
	private TextView noticeTwoText;
	@FieldIndex(index = R.id.btn_open_ctrip_service)
	private Button openButton;
	/**
	 * initPage, travelBookId and hotelBooking are filled once in initData and read later, when the
	 * token callback fires or the request is sent.
	 */
	private String initPage;
	private int travelBookId;
	private int hotelBooking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctrip_un_open);
	}

	@Override
	public void initData(Bundle bundle) {
		Bundle kBundle = getIntentExtras();
		// Bundle.getInt gives 0 when the key is absent, and handleToken treats a travelBookId of 0
		// as the reservation path.
		travelBookId = kBundle.getInt("travelBookId");
		hotelBooking = kBundle.getInt("hotelBooking");
		// Not used on this screen; it is only passed on to CtripBrowserActivity, and it is null if
		// the caller did not supply it.
		initPage = kBundle.getString("InitPage");
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setTitle(R.string.lable_ctrip_title);
		setBackButtonText(R.string.back);

		Resources res = getResources();
		String noticeString = res.getString(R.string.lable_un_open_ctrip);
		String noticeTwoString = res.getString(R.string.lable_un_open_ctrip_threed);
		String noticeMessageThreedString = res.getString(R.string.lable_un_open_ctrip_manager_threed);

		noticeText.setText(Html.fromHtml(noticeString));

		User kCurrentUser = DaltazaApplication.getInstance().getCurrentUser();
		// A missing user counts the same as type 0 or below: the plain second notice is shown and
		// the open button is hidden. For example, type 1 gets the manager text and a visible
		// button.
		if (kCurrentUser != null && kCurrentUser.getType() > 0) {
			noticeTwoText.setText(Html.fromHtml(noticeMessageThreedString));
			openButton.setVisibility(View.VISIBLE);
		} else {
			noticeTwoText.setText(Html.fromHtml(noticeTwoString));
			openButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListeners(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_ctrip_service:
			// The dialog shown here is closed on both outcomes, in onFailure and at the start of
			// handleToken.
			getLoadingDialog(this).show();
			TravelBookApi.getInstance(this).getCtripToken(travelBookId, hotelBooking, 0, tokenCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * Built as a field so the request in onClick can reuse it. Its methods read travelBookId and
	 * initPage when the response arrives, not when the request is sent.
	 */
	private HttpRequest.HttpCallback<CtripToken> tokenCallback = new HttpRequest.HttpCallback<CtripToken>() {

		@Override
		public void onSuccess(CtripToken message) {
			handleToken(message);
		}

		@Override
		public void onFailure(int errorno, String strMsg) {
			// On failure the dialog closes and the screen stays open, so the user can press the
			// button again; the error code and message are not shown.
			dismissLoadingDialog();
		}

		public void handleToken(CtripToken kToken) {
			dismissLoadingDialog();
			// A travelBookId of 0 (or a missing extra) opens TravelReservationActivity4; any other
			// value opens the browser screen with the token and the initial page.
			if (travelBookId == 0) {
				Bundle bundle = getIntentExtras();
				// The token is added to the bundle from getIntentExtras, so the extras this screen
				// received go on to the reservation screen along with it.
				bundle.putSerializable("CtripToken", kToken);
				openActivity(TravelReservationActivity4.class, bundle);
			} else {
				Intent intent = new Intent(context, CtripBrowserActivity.class);
				intent.putExtra("CtripToken", kToken);
				intent.putExtra("InitPage", initPage);
				startActivity(intent);
			}
			// Runs after either branch, so pressing back from the next screen skips this notice.
			finish();
		}
	};
}
