/*
 * Lists the stored invite and notification messages and marks the new-friends entry as read.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.InviteMessageAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.InviteMessgeDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.EasemobUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.InviteMessage;

import java.util.List;

public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
	}


	@Override
	public void initView(Bundle savedInstanceState) {
		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.Application_and_notify);
		// Messages are loaded once from the local DAO when the screen opens; nothing here
		// refreshes the list afterwards.
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getInviteMessages();
		InviteMessageAdapter adapter = new InviteMessageAdapter(this, 1,
				msgs);
		listView.setAdapter(adapter);
		// set all messages as read
		EasemobUser user = DaltazaApplication.getInstance().getEasemobUsers().get("item_new_friends");
		// The user map must hold an "item_new_friends" entry; if get returns null, this call
		// throws NullPointerException.
		user.setUnreadCount(0);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

	}
}
