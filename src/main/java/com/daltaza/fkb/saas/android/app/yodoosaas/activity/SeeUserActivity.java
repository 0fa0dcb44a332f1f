/*
 * Shows who can see an item: the promoter in one grid and the viewers in another, with viewer ids
 * held in seeUserIds as getEasemobId values. Viewers arrive as a comma-separated list of numeric
 * chat ids in the seeUsers extra and are mapped through UserRepository. The right button opens the
 * contact picker to replace the viewers, the extra button opens a delete screen to remove some,
 * and each successful result updates seeUserIds and redraws through setSeeUsers. Leaving by back
 * returns the final ids under newmembers.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.UserGridAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeeUserActivity extends BaseActivity implements View.OnClickListener {
	@FieldIndex(index = R.id.gv_creator)
	private ExpandGridView creatorGridView;
	@FieldIndex(index = R.id.gv_unconfirm)
	private ExpandGridView unconfirmGridView;
	@FieldIndex(index = R.id.tv_unconfirm)
	private TextView unconfirmTextView;
	@FieldIndex(index = R.id.ll_unconfirm)
	private View unconfirmLayout;

	private UserGridAdapter creatorAdapter;
	private UserGridAdapter unconfirmAdapter;

	private ImageButton moreButton;

	private UserRepository userDao;

	/**
	 * Current viewers as getEasemobId values; null until filled from extras or a result.
	 */
	private String[] seeUserIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_user);
		setSwipeBackEnabled(false);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		creatorAdapter = new UserGridAdapter(this);
		unconfirmAdapter = new UserGridAdapter(this);
		userDao = UserRepository.getInstance(context);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_see_user);
		setBackText(R.string.back);

		Bundle args = getExtras();

		// The extra delete button lives in the action bar's custom view, so without an action bar
		// the screen closes.
		ActionBar bar = getSupportActionBar();
		if (bar == null) {
			finish();
			return;
		}

		moreButton = (ImageButton) bar.getCustomView().findViewById(R.id.ib_right_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setImageResource(R.drawable.btn_schedule_delete);

		getRightImageButton().setVisibility(View.VISIBLE);
		getRightImageButton().setImageResource(R.drawable.btn_schedule_add);

		// canEdit defaults to true; when false both the add and delete buttons are hidden.
		boolean canEdit = args.getBoolean("canEdit", true);
		if (!canEdit) {
			moreButton.setVisibility(View.GONE);
			getRightImageButton().setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.VISIBLE);
			getRightImageButton().setVisibility(View.VISIBLE);
		}

		creatorGridView.setAdapter(creatorAdapter);
		unconfirmGridView.setAdapter(unconfirmAdapter);

		String promoter = args.getString("promoter");
		User promoterUser = userDao.getUser(promoter);
		creatorAdapter.add(promoterUser);

		String seeUserString = args.getString("seeUsers");
		if (!TextUtils.isEmpty(seeUserString)) {
			// Each part must be numeric, or Integer.valueOf throws NumberFormatException; for
			// example "3,8" gives two chat ids, each mapped to its user's getEasemobId value.
			String[] seeUsers = seeUserString.split(",");
			seeUserIds = new String[seeUsers.length];
			for (int i = 0; i < seeUsers.length; i++) {
				String seeUser = seeUsers[i];
				User user = userDao.getUserByChatId(Integer.valueOf(seeUser));
				seeUserIds[i] = user.getEasemobId();
			}
		}

		// seeUserIds is still null when the extra was empty, which hides the viewer section.
		setSeeUsers(seeUserIds);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		moreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_right_more:
			// The current viewers go to the delete screen, whose result returns as request 255.
			List<String> seeUsers = new ArrayList<String>();
			if (seeUserIds != null) {
				seeUsers.addAll(Arrays.asList(seeUserIds));
			}

			Bundle args = new Bundle();
			args.putStringArray("newmembers", seeUsers.toArray(new String[seeUsers.size()]));
			args.putString("title", getString(R.string.title_delete_see_user));
			openActivityForResultWithArgs(DeleteMemberActivity.class, args, 255);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);

		// The current viewers are passed to the picker, whose result returns as request 127.
		ContactPicker.launch(context, R.string.title_choose_open_user, false, null, seeUserIds, 127);
	}

	@Override
	public void onBackPressed() {
		// An empty array replaces null, so the caller always finds an array under newmembers.
		if (seeUserIds == null) {
			seeUserIds = new String[0];
		}

		Intent data = new Intent();
		data.putExtra("newmembers", seeUserIds);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	public void onBackClick(View view) {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or data-less results leave the viewers unchanged.
		if (data == null || resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 127:
			// The picked ids replace the whole viewer list.
			seeUserIds = ContactPicker.getSelectedIds(data);

			StringBuilder names_sb = new StringBuilder();
			StringBuilder cc_sb = new StringBuilder();

			for (int i = 0; i < seeUserIds.length; i++) {
				String userId = seeUserIds[i];
				User user = UserRepository.getInstance(context).getUser(userId);
				cc_sb.append(user.getId());
				names_sb.append(user.getRemark());

				if (i < seeUserIds.length - 1) {
					names_sb.append(",");
					cc_sb.append(",");
				}
			}

			setSeeUsers(seeUserIds);
			break;
		case 255:
			// Ids returned by the delete screen are removed from the current viewers, e.g. viewers
			// a, b, c with b returned leave a, c; remove(Object) drops one occurrence per returned
			// id.
			String[] currentIds = ContactPicker.getSelectedIds(data);

			List<String> seeUsers = new ArrayList<String>();
			if (seeUserIds != null) {
				seeUsers.addAll(Arrays.asList(seeUserIds));
			}

			for (String id : currentIds) {
				if (seeUsers.contains(id)) {
					seeUsers.remove(id);
				}
			}

			seeUserIds = seeUsers.toArray(new String[seeUsers.size()]);
			setSeeUsers(seeUserIds);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the viewer grid from scratch; with null or no ids the whole section is hidden,
	 * otherwise the label shows the count.
	 */
	private void setSeeUsers(String[] seeUsers) {
		unconfirmAdapter.clear();

		if (seeUsers == null || seeUsers.length == 0) {
			unconfirmLayout.setVisibility(View.GONE);
		} else {
			unconfirmLayout.setVisibility(View.VISIBLE);

			unconfirmTextView.setText(getString(R.string.lable_see_user, seeUsers.length));

			for (String userId : seeUsers) {
				User user = userDao.getUser(userId);
				unconfirmAdapter.add(user);
			}
		}
	}
}
