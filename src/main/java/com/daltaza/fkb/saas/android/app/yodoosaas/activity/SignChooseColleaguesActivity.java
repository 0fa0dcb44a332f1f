/*
 * Lets the user pick colleagues from the full user list, then either returns the chosen ids to the
 * caller or opens SignColleagueActivity with them. initData reads the launch extras, builds a
 * checkbox adapter that is given memberIds, and triggers onRefresh; the fetched users come back
 * through onSuccess, pass through filterContacts and fill the adapter. getSelectedIds reads the
 * adapter's check states while skipping memberIds, and save uses that list. A search screen opened
 * with request code 63 sends its picks back to onActivityResult, which either continues the sign
 * flow or asks to confirm forwarding a message.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.UserCheckAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Sidebar;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SearchBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择同事列表
 */

public class SignChooseColleaguesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        View.OnClickListener, HttpRequest.HttpCallback {
    private ListView contactListView;
    private LinearLayout avatarContainer;
    /**
     * When this or signOutSide equals 1, save hands the selection back to the caller instead of
     * opening SignColleagueActivity; both default to 0 when the extra is absent.
     */
    private int signSetting;
    private int signOutSide;

    private UserCheckAdapter contactAdapter;
    private SearchBarView headerView;
    private View emptyView;
    private Button saveButton;

    /**
     * Ids that are never counted as a new selection: the "newmembers" extra, plus the current user
     * when self-selection is off. It is created in initViews and filled in initData.
     */
    private List<String> memberIds;
    /**
     * When non-empty, a search result leads to a forward confirmation instead of the sign flow,
     * and the adapter shows its first header.
     */
    private String forwardMsgId;
    /**
     * 是否能选择自己
     */
    private boolean canSelectSelf;

    @Override
    public void onSuccess(Object response) {
        // Unchecked cast: the code relies on fetchUsers delivering a List of User to this
        // callback.
        List<User> emList = (List) response;
        showContacts(emList);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_colleagues);
    }
    @Override
    public void initViews(Bundle savedInstanceState) {
        headerView = new SearchBarView(this, this);
        contactListView = (ListView) findViewById(R.id.lv_contact);
        avatarContainer = (LinearLayout) findViewById(R.id.ll_user_container);
        saveButton = (Button) findViewById(R.id.btn_save);
        memberIds = new ArrayList<>();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getExtras().getString("title", getString(R.string.title_choose_colleagues)));
        signSetting = getIntent().getIntExtra("signSetting",0);
        signOutSide = getIntent().getIntExtra("SignoutSide",0);
        headerView.setTouchTarget(contactListView);
        headerView.setEditing(true);
        headerView.setClickListener(new SearchBarView.SearchClickListener() {

            @Override
            public void onClick(View v) {
                SignChooseColleaguesActivity.this.openActivityForResult(SearchColleaguesActivity.class,
                        SignChooseColleaguesActivity.this.getExtras(), 63);
            }
        });
        getLeftButton().setCompoundDrawables(null, null, null, null);
        setLeftButtonText(R.string.btn_cancel);
        Bundle args = getExtras();
        String groupId = args.getString("groupId");
        // In single-choice mode the save button starts disabled and is enabled only while a
        // selection exists.
        boolean singleChoice = args.getBoolean("signleChecked",false);
        canSelectSelf = args.getBoolean("canSelectedSelf",false);
        forwardMsgId = args.getString("forward_msg_id");
        contactListView.addHeaderView(headerView.getRootView(), null, false);
        String[] newMembers = getExtras().getStringArray(
                "newmembers");
        if (newMembers != null) {
            memberIds.addAll(Arrays.asList(newMembers));
        }
        // Adding the current user's id here keeps them out of getSelectedIds even if their row is
        // checked.
        if (!canSelectSelf)
            memberIds.add(DaltazaApplication.getInstance().getCurrentUser().getEasemobId());

        contactAdapter = new UserCheckAdapter(this, R.layout.row_contact_with_checkbox, memberIds) {
            @Override
            public void onSelectionChanged() {
                List<String> selectedIds = SignChooseColleaguesActivity.this.getSelectedIds();
                int count = selectedIds.size();
                // With 3 checked, the label is btn_sure_ formatted with 3; with none, it is plain
                // btn_sure.
                saveButton.setText(count == 0 ? getString(R.string.btn_sure) : getString(R.string.btn_sure_, count));
                // Only single-choice mode changes the enabled state here; multi-choice keeps the
                // enabled state set at the end of initData.
                if(singleChoice)
                saveButton.setEnabled(count > 0);

                CaptchaStore.fillAvatars(SignChooseColleaguesActivity.this, avatarContainer, selectedIds);
            }
        };
        contactAdapter.setSingleChoice(singleChoice);
        contactAdapter.setShowFirstHeader(!TextUtils.isEmpty(forwardMsgId));
        contactListView.setAdapter(contactAdapter);
        String[] oldMembers = getExtras().getStringArray(
                "oldmembers");
        if (oldMembers != null) {
            // These ids are passed to the adapter but not added to memberIds, so getSelectedIds
            // does not exclude them.
            contactAdapter.setSelectedIds(oldMembers);
        }
        Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setVisibility(View.GONE);
        // Must follow the adapter setup: multi-choice can save at once, while single-choice waits
        // for onSelectionChanged.
        saveButton.setEnabled(!singleChoice);
        // Starts the first load right away; the results arrive asynchronously through onSuccess or
        // onFailure.
        onRefresh();
    }

    public void save(View view) {
        String[] newmembers = getSelectedIds().toArray(new String[0]);
        // toArray never returns null, so in practice this only catches an empty selection, which
        // shows a toast and keeps the screen open.
        if (!(newmembers != null && newmembers.length > 0)) {
            showToast(R.string.sign_without_choose_colleage);
            return;
        }
        // The result is returned with result code 1 under the key "colleageId". The other branch
        // opens the next screen without finishing this one.
        if(signSetting == 1||signOutSide == 1) {
            Intent intent = new Intent();
            intent.putExtra("colleageId",newmembers);
            setResult(1,intent);
            finish();
        }else{
            Bundle bundle = new Bundle();
            bundle.putStringArray("colleageId", newmembers);
            openActivity(SignColleagueActivity.class, bundle);
        }
    }

    @Override
    public void onRefresh() {
        // This activity is the callback, so the outcome is handled by onSuccess or onFailure.
        UserRepository.getInstance(context).fetchUsers(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit re-filters the adapter with the full current text.
        contactAdapter.getFilter().filter(s);
    }

    @Override
    public void onLoadExtra(Bundle args) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results, or results without data, are ignored.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 63:
                    String[] ids = data.getStringArrayExtra("newmembers");
                    // An empty pick shows a toast and leaves this screen open.
                    if (!(ids != null && ids.length != 0)) {
                        showToast(R.string.sign_without_choose_colleage);
                        return;
                    }
                    // Without a message to forward, the picked ids continue the sign flow and this
                    // screen closes.
                    if (TextUtils.isEmpty(forwardMsgId)) {
                        contactAdapter.setSelectedIds(ids);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("colleageId", ids);
                        openActivity(SignColleagueActivity.class, bundle);
                        finish();
                    } else {
                        IOSDialog iosDialog = new IOSDialog(context);
                        iosDialog.setPositiveButton(R.string.btn_true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only ids[0] is used. It is forwarded as a group chat target,
                                // matching the group lookup used for the dialog message.
                                ChatHelper.forwardMessage(context, forwardMsgId, ids[0], EMMessage.ChatType.GroupChat);
                                finish();
                            }
                        });
                        iosDialog.setNegativeButton(R.string.btn_false, null);
                        iosDialog.setTitle(R.string.lable_confirm_forword_to);
                        iosDialog.setMessage(GroupManager.getInstance(context).getGroup(ids[0]).getGroupName());
                        iosDialog.show();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the search area opens the same search screen as the header's click listener,
            // with the same extras and request code.
            case R.id.fl_search:
                headerView.setEditing(true);
                openActivityForResult(SearchColleaguesActivity.class, getExtras(), 63);
                break;

            default:
                break;
        }
    }

    public void showContacts(List<User> users) {
        // Clearing first means each refresh replaces the list instead of appending to it.
        contactAdapter.clear();
        List<User> contacts = filterContacts(users);
        contactAdapter.addAll(contacts);
        updateEmptyView();
    }

    @Override
    public void onFailure(int code, String message) {
        // A failed fetch leaves the current entries in place and only refreshes the empty-view
        // state.
        updateEmptyView();
    }

    /**
     * 过滤掉联系人中的群组项，以及不允许选择自己时的自己
     */
    private List<User> filterContacts(List<User> users) {
        List<User> contacts = new ArrayList<>();
        User myself = DaltazaApplication.getInstance().getCurrentUser();
        for (User user : users) {
            String id = user.getEasemobId();
            // The "item_groups" entry is skipped, which removes the group item from the list.
            if (id.equals("item_groups")) {
                continue;
            }
            if (!canSelectSelf && id.equals(myself.getEasemobId())) {
                continue;
            }
            contacts.add(user);
        }
        // Sorts by department, then by header within a department. For example, departments "A"
        // and "B" put every "A" user first; two users in "A" with headers "L" and "W" order L
        // before W. Both fields are dereferenced without null checks.
        Collections.sort(contacts, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                String receivedDepartmentId = lhs.getDepartment();
                String newDepartmentId = rhs.getDepartment();
                if (receivedDepartmentId.equals(newDepartmentId)) {
                    return lhs.getHeader().compareTo(rhs.getHeader());
                } else {
                    return receivedDepartmentId.compareTo(newDepartmentId);
                }
            }
        });
        return contacts;
    }

    /**
     * 已选成员的环信ID
     */
    private List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();

        // With an empty adapter the caller gets an empty list and the loop is skipped.
        if (contactAdapter.getCount() == 0) {
            return ids;
        }
        int length = contactAdapter.getCount();
        for (int i = 0; i < length; i++) {
            User contact = contactAdapter.getItem(i);
            String id = contact.getEasemobId();
            // Existing members and an excluded self never count as new picks, even when checked.
            if(memberIds.contains(id)) {
                continue;
            }
            // checkedStates is read with the same index i used for getItem, so the two must stay
            // aligned.
            boolean ischecked = contactAdapter.checkedStates[i];
            // The contains check keeps a user who appears more than once from being added twice.
            if(ischecked && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // Shows the empty view only when the adapter holds no rows; nothing happens while
            // emptyView is null.
            if (contactAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

}
