/*
 * Shows the user's chat groups from GroupManager, reloaded on every resume, under a search header
 * whose text filters the adapter. Tapping a row starts a group chat through ChatHelper. The
 * title's right button starts a two-step result chain: ContactPicker returns the picked members
 * under REQUEST_MEMBERS, these are forwarded to CreateGroupActivity under REQUEST_CREATE, and the
 * group it returns as JSON is opened as a chat.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.GroupAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SearchBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * My chat groups. A row opens the group's chat; the title's right button picks colleagues for a
 * new group (CreateGroupActivity names it), whose chat is then opened.
 */
public class GroupsActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener,
        HttpRequest.HttpCallback<List<Group>> {
    /**
     * Two distinct request codes let onActivityResult tell the picker's result from the create
     * screen's result.
     */
    private static final int REQUEST_MEMBERS = 63, REQUEST_CREATE = 0x4F;

    @FieldIndex(index = R.id.lv_group)
    private ListView groupList;
    @FieldIndex(index = R.id.tv_un_data)
    private TextView emptyView;
    private GroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.group_chat);
        setBackText(R.string.back);
        getRightImageButton().setImageResource(R.drawable.btn_add_user);
        getRightImageButton().setVisibility(View.VISIBLE);
        SearchBarView searchBar = new SearchBarView(this, this);
        searchBar.setTouchTarget(groupList);
        // The header is not selectable, and it shifts row positions by one, which is why
        // onItemClick reads rows through parent.getItemAtPosition rather than indexing the adapter
        // directly.
        groupList.addHeaderView(searchBar.getRootView(), null, false);
        adapter = new GroupAdapter(this, R.layout.item_group, new ArrayList<Group>());
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on each resume, so a group created through the picker chain appears
        // once this screen is back in front.
        onSuccess(GroupManager.getInstance(this).getAllGroups());
    }

    @Override
    public void onSuccess(List<Group> groups) {
        // The adapter receives the new list through replaceGroups and is then cleared and refilled
        // with the same groups.
        adapter.replaceGroups(groups);
        adapter.clear();
        adapter.addAll(groups);
        // The empty view follows the size of the full list passed in, not the result of any search
        // filter.
        emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(int code, String message) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Group group = (Group) parent.getItemAtPosition(position);
        ChatHelper.startChat(this, group.getEasemobId(), EMMessage.ChatType.GroupChat);
    }

    @Override
    public void onRightIbClick(View view) {
        ContactPicker.pickContacts(this, R.string.The_new_group_chat, false, null, null, REQUEST_MEMBERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step or a result without data is ignored, so backing out of the picker or
        // the create screen leaves the list unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MEMBERS) {
            Bundle bundle = new Bundle();
            // The picker's String array is passed to CreateGroupActivity under the key
            // "newmembers".
            bundle.putStringArray("newmembers", ContactPicker.getResult(data));
            openActivityForResult(CreateGroupActivity.class, bundle, REQUEST_CREATE);
        } else if (requestCode == REQUEST_CREATE) {
            // The created group comes back as a JSON string under "group" and is parsed into a
            // Group, so its Easemob id can start the chat.
            Group group = JsonUtils.fromJson(data.getStringExtra("group"), Group.class);
            ChatHelper.startChat(this, group.getEasemobId(), EMMessage.ChatType.GroupChat);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit in the search bar re-runs the adapter's Filter with the whole current text.
        adapter.getFilter().filter(s);
    }
}
