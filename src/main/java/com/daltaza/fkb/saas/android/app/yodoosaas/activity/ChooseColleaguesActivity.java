/*
 * Shows colleagues fetched from the server as a checkable list. initViews finds the views.
 * initData reads the extras, builds the adapter with its locked ids and starting checks, then
 * calls onRefresh. The fetched users pass through onSuccess to setUsers, which filters them and
 * refills the adapter. Every change of selection runs onSelectionChanged, which updates the Sure
 * label, its enabled state and the avatar row from getPickedIds. save either returns those ids or
 * starts a chat with them. Picks made on the search screen come back through onActivityResult and
 * are merged into the checks.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.UserCheckAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SearchBarView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Sidebar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The colleague picker (see ContactPicker for its extras). The colleagues come from the server;
 * "newmembers" show checked and locked and are not returned, "fixedmembers" show checked and
 * locked and are returned, "oldmembers" start checked. Sure answers RESULT_OK with the picked ids
 * under "newmembers", or with "initiateChat" opens the chat with them (a new group for several).
 */
public class ChooseColleaguesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        TextWatcher, View.OnClickListener, HttpRequest.HttpCallback {
    /**
     * Lets onActivityResult tell the search screen's answer apart from other results.
     */
    private static final int REQUEST_SEARCH = 63;

    private ListView contactListView;
    private LinearLayout avatarContainer;
    private Button saveButton;
    private UserCheckAdapter contactAdapter;
    /**
     * Ids from "newmembers". They are locked in the adapter and left out of every answer by
     * getPickedIds.
     */
    private final List<String> memberIds = new ArrayList<>();
    private final List<String> fixedIds = new ArrayList<>();
    private boolean singleChoice;
    private boolean canSelectSelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_colleagues);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        contactListView = (ListView) findViewById(R.id.lv_contact);
        avatarContainer = (LinearLayout) findViewById(R.id.ll_user_container);
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getIntentBundle();
        setTitle(args.getString("title", getString(R.string.title_choose_colleagues)));
        setLeftButtonText(R.string.btn_cancel);
        singleChoice = args.getBoolean("signleChecked", false);
        canSelectSelf = args.getBoolean("canSelectedSelf", false);
        addAll(memberIds, args.getStringArray("newmembers"));
        addAll(fixedIds, args.getStringArray("fixedmembers"));
        // Both "newmembers" and "fixedmembers" ids are passed to the adapter as locked, while only
        // memberIds are later excluded from the answer.
        List<String> locked = new ArrayList<>(memberIds);
        locked.addAll(fixedIds);
        contactAdapter = new UserCheckAdapter(this, R.layout.row_contact_with_checkbox, locked) {
            @Override
            public void onSelectionChanged() {
                List<String> ids = getPickedIds();
                int count = ids.size();
                // With no picks the label is plain Sure; with 2 picks it is the formatted Sure
                // label carrying 2.
                saveButton.setText(count == 0 ? getString(R.string.btn_sure) : getString(R.string.btn_sure_, count));
                // Only single mode ties the button to the count. In multi mode it stays enabled,
                // and save shows a toast when nothing is picked.
                if (singleChoice) {
                    saveButton.setEnabled(count > 0);
                }
                CaptchaStore.fillAvatars(ChooseColleaguesActivity.this, avatarContainer, ids);
            }
        };
        contactAdapter.setSingleChoice(singleChoice);
        contactListView.setAdapter(contactAdapter);
        List<String> checked = new ArrayList<>(fixedIds);
        addAll(checked, args.getStringArray("oldmembers"));
        // Starting checks are the fixed members plus "oldmembers"; the "newmembers" ids are not
        // passed here.
        contactAdapter.setSelectedIds(checked.toArray(new String[0]));
        ((Sidebar) findViewById(R.id.sidebar)).setVisibility(View.GONE);
        // In single mode Sure stays disabled until the first pick; onSelectionChanged turns it on.
        saveButton.setEnabled(!singleChoice);
        onRefresh();
    }

    private static void addAll(List<String> list, String[] ids) {
        if (ids != null) {
            list.addAll(Arrays.asList(ids));
        }
    }

    public ListView getContactListView() {
        return contactListView;
    }

    public UserCheckAdapter getContactAdapter() {
        return contactAdapter;
    }

    /** The search screen types into its own bar instead of opening the search. */
    public void setSearchBar(SearchBarView searchBar) {
        // Touches on the given bar are sent to this list, and this screen's own search entry is
        // hidden, so the search screen is not opened from within itself.
        searchBar.setTouchTarget(contactListView);
        findViewById(R.id.fl_search).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        UserRepository.getInstance(this).fetchUsers(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object data) {
        // The callback is declared raw, so the user list arrives as Object and is cast before
        // being passed on.
        onSuccess((List<User>) data);
    }

    public void onSuccess(List<User> data) {
        onUsersLoaded(data);
    }

    public void onUsersLoaded(List<User> users) {
        setUsers(users);
    }

    @Override
    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
        showToast(message);
    }

    public void showUsers(Collection<User> users) {
        setUsers(users);
    }

    /** Shows the colleagues, sorted, without the group entry and, unless allowed, without me. */
    public void setUsers(Collection<User> users) {
        String me = UserRepository.getInstance(this).getCurrentUserName();
        List<User> contacts = new ArrayList<>();
        for (User user : users) {
            String id = user.getEasemobId();
            // Drops the entry with id "item_groups". The current user is dropped too, unless
            // "canSelectedSelf" allows picking oneself.
            if (!"item_groups".equals(id) && (canSelectSelf || !id.equals(me))) {
                contacts.add(user);
            }
        }
        // Cleared first, so a refresh replaces the list instead of adding the users again.
        contactAdapter.clear();
        contactAdapter.addAll(UserRepository.sortUsers(this, contacts));
    }

    /** The checked ids, without the members already in. */
    private List<String> getPickedIds() {
        List<String> ids = new ArrayList<>();
        for (String id : contactAdapter.checkedIds) {
            // Skips members already in and any repeats. If checkedIds holds b, c, b and memberIds
            // holds a, the answer is b, c.
            if (!memberIds.contains(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public void save(View view) {
        final List<String> ids = getPickedIds();
        if (ids.isEmpty()) {
            showToast(R.string.sign_without_choose_colleage);
            return;
        }
        // Without "initiateChat" the ids are returned to the caller.
        if (!getIntentBundle().getBoolean("initiateChat", false)) {
            setResult(RESULT_OK, new Intent().putExtra("newmembers", ids.toArray(new String[0])));
            finish();
        } else if (ids.size() == 1) {
            ChatHelper.startChat(this, ids.get(0), EMMessage.ChatType.Chat);
            finish();
        } else {
            showProgress(this, R.string.lable_creating).show();
            GroupManager.getInstance(this).createGroup(ids.toArray(new String[0]), new HttpRequest.HttpCallback<Group>() {
                @Override
                public void onSuccess(Group group) {
                    dismissProgress();
                    // After the group is created, its members get an invite command, and only then
                    // does the group chat open.
                    GroupManager.getInstance(context).sendMembersCmd("GROUP_INVITER_JOIN", group.getEasemobId(), ids.toArray(new String[0]));
                    ChatHelper.startChat(context, group.getEasemobId(), EMMessage.ChatType.GroupChat);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    dismissProgress();
                    // On failure the screen stays open with the picks unchanged, so Sure can be
                    // tried again.
                    showToast(message);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fl_search) {
            openActivityForResult(SearchColleaguesActivity.class, getIntentBundle(), REQUEST_SEARCH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            // In single mode the search pick replaces the current one; otherwise it is added to
            // the existing checks. A repeated id is dropped later by getPickedIds.
            List<String> checked = singleChoice ? new ArrayList<String>() : new ArrayList<>(contactAdapter.getSelectedIds());
            addAll(checked, ContactPicker.getResult(data));
            contactAdapter.setSelectedIds(checked.toArray(new String[0]));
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
        // Each edit re-filters the list by the full text typed so far.
        contactAdapter.getFilter().filter(s);
    }
}
