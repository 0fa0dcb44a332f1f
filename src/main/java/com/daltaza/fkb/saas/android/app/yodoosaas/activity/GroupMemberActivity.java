/*
 * Lists the members of one group for mentioning. initViews takes the group's member chat ids from
 * GroupManager and resolves each through UserRepository. It leaves out ids with no local user and
 * the current user, then sorts the rest and lists them. A tap returns the chosen member and closes
 * the screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BaseUserAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one member of the group "groupId" (other than me) to mention; answers RESULT_OK with the
 * member's chat id in the String[] extra "newmembers", as the colleague picker does.
 */
public class GroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @FieldIndex(index = R.id.lv_contact)
    private ListView memberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_mention);
        setBackText(R.string.back);
        UserRepository users = UserRepository.getInstance(this);
        List<String> ids = GroupManager.getInstance(this).getGroup(getIntentBundle().getString("groupId")).getUserIms();
        List<User> members = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                User user = users.getUser(id);
                // The current user is matched by comparing the chat id with getCurrentUserName.
                if (user != null && !id.equals(users.getCurrentUserName())) {
                    members.add(user);
                }
            }
        }
        BaseUserAdapter adapter = new BaseUserAdapter(this, R.layout.item_contact);
        adapter.addAll(UserRepository.sortUsers(this, members));
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        // A one-element array, so the caller reads it like a multi-pick result.
        setResult(RESULT_OK, new Intent().putExtra("newmembers", new String[]{user.getEasemobId()}));
        finish();
    }
}
