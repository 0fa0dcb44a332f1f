/*
 * Shows the members of a group, minus the current user, in a list whose header search bar filters
 * it as the user types. Tapping a member returns RESULT_OK with that member's Easemob id under the
 * "newmembers" extra, then closes. loadData uses the adapter and header built in init, so init
 * must run before it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.SwitchOwnerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SearchBarView;

import java.util.ArrayList;
import java.util.List;

public class SwitchOwnerActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener {
	@FieldIndex(index = R.id.lv_contact)
	private ListView contactList;

	private SearchBarView headerView;
	private SwitchOwnerAdapter ownerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_owner);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		// Created before loadData runs, because loadData fills this adapter and the click and
		// filter callbacks read from it.
		ownerAdapter = new SwitchOwnerAdapter(context);

		headerView = new SearchBarView(this, this);
	}

	@Override
	public void loadData(Bundle savedInstanceState) {
		setTitle(R.string.title_switch_owner);
		setBackText(R.string.back);

		headerView.setTouchTarget(contactList);

		// The group is looked up from the "groupId" extra set by the caller.
		String groupId = getExtras().getString("groupId");
		List<String> easemobIds = GroupManager.getInstance(context)
				.getGroup(groupId).getUserIms();
		List<User> owners = new ArrayList<User>();

		UserRepository userRepository = UserRepository.getInstance(context);
		// A group with no member id list leaves owners empty, so only the search header is shown.
		if (easemobIds != null) {
			for (String id : easemobIds) {
				// Skips the current user, since the list offers other members to take ownership.
				if (!id.equals(userRepository.getCurrentUser().getEasemobId())) {
					owners.add(userRepository.getUser(id));
				}
			}
		}

		ownerAdapter.replaceOwners(owners);
		ownerAdapter.addAll(owners);

		// Added as a non-selectable header before setAdapter, the order older ListView versions
		// require.
		contactList.addHeaderView(headerView.getRootView(), null, false);
		contactList.setAdapter(ownerAdapter);
	}

	@Override
	public void bindListeners(Bundle savedInstanceState) {
		contactList.setOnItemClickListener(this);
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
		// Runs after every edit of the search text, so the list narrows as each character is
		// typed.
		ownerAdapter.getFilter().filter(s);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position includes the header row. Reading the item through parent lets the list's
		// wrapping adapter map that position to the right user.
		User user = (User) parent.getItemAtPosition(position);

		// The result is a one-element array: for a pick at list position 1, only that user's
		// Easemob id is returned.
		String[] membersToChangeOwner = new String[] { user.getEasemobId() };
		Intent intent = new Intent();
		intent.putExtra("newmembers", membersToChangeOwner);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
