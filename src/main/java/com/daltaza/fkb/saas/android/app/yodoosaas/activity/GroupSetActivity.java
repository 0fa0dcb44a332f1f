/*
 * Group chat settings screen. initViews loads the group from GroupManager, wires the pin and mute
 * switches and calls refreshGroup. refreshGroup is the one place that rebuilds the screen and
 * writes the group back to the application's map and the local table. Each server change (rename,
 * add, remove, change owner) shows a loading dialog and calls GroupManager; on success it sends a
 * group command message and then refreshes, mostly through the inner Callback. Picker results
 * arrive in onActivityResult, told apart by request code, and non-OK results are ignored.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.GroupMemberAdapter2;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ClearRecodeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.EditDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings of a group chat ("groupId"): the members (add, remove), the name, pin to top, mute,
 * clearing the records, handing the group to another member, and leaving (the owner dissolves it).
 */
public class GroupSetActivity extends BaseActivity implements ClearRecodeDialog.ClearRecordListener {
    /**
     * Request codes that onActivityResult switches on; only REQUEST_OWNER is started in this
     * class, at the switch-owner row.
     */
    private static final int REQUEST_ADD = 63, REQUEST_DELETE = 255, REQUEST_MEMBER = 4, REQUEST_OWNER = 0x50;

    /** The member long-pressed by the owner, answered under REQUEST_MEMBER. */
    public String chatEasemobId;

    @FieldIndex(index = R.id.gridview)
    private ExpandGridView memberGrid;
    @FieldIndex(index = R.id.tv_group_name)
    private TextView groupNameText;
    @FieldIndex(index = R.id.tb_top)
    private ToggleButton topSwitch;
    @FieldIndex(index = R.id.tb_notify)
    private ToggleButton notifySwitch;
    @FieldIndex(index = R.id.rl_switch_owner)
    private View switchOwnerRow;
    @FieldIndex(index = R.id.btn_exit_group)
    private TextView exitButton;

    private String groupId;
    private Group group;
    private User me;
    private ClearRecodeDialog clearDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setBackText(R.string.back);
        groupId = getIntentBundle().getString("groupId");
        me = UserRepository.getInstance(this).getCurrentUser();
        clearDialog = new ClearRecodeDialog(this);
        clearDialog.setClearRecordListener(this);
        GroupManager manager = GroupManager.getInstance(this);
        topSwitch.setToggle(manager.isTop(groupId));
        // The switch shows "notifications disabled", so on means muted.
        notifySwitch.setToggle(manager.isNotificationDisabled(groupId));
        topSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(View v, boolean on) {
                // Each toggle flips the stored flag; the new state `on` is not used, so the switch
                // and the store stay in step only while each toggle fires once.
                GroupManager.getInstance(GroupSetActivity.this).toggleTop(groupId);
            }
        });
        notifySwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(View v, boolean on) {
                GroupManager.getInstance(GroupSetActivity.this).toggleNotification(groupId);
            }
        });
        refreshGroup(manager.getGroup(groupId));
    }

    /** Shows the group as it now is and keeps it in the app's groups and the local table. */
    public void refreshGroup(Group group) {
        this.group = group;
        // Only groups with a server id above 0 are written to the app map and the table; others
        // are just shown.
        if (group.getId() > 0) {
            Map<String, Group> groups = DaltazaApplication.getInstance().getGroupMap();
            // Keyed by chat id, so this entry replaces the group's earlier one.
            groups.put(group.getEasemobId(), group);
            DaltazaApplication.getInstance().setGroupMap(groups);
            GroupDao dao = new GroupDao(this);
            // Delete first, then save, so the table keeps one row for this id.
            dao.deleteGroup(group.getId());
            dao.saveGroup(group);
        }
        // A copy, or an empty list when the group has none, so the adapter never gets null.
        List<String> members = group.getUserIms() == null ? new ArrayList<String>() : new ArrayList<>(group.getUserIms());
        setTitle(getString(R.string.lable_member_count, getString(R.string.title_group_set), members.size()));
        groupNameText.setText(group.getGroupName());
        memberGrid.setAdapter(new GroupMemberAdapter2(this, R.layout.item_user_grid, members, group, 5));
        // Ownership decides whether the hand-over row shows and whether the red button leaves or
        // dissolves.
        boolean owner = isOwner();
        switchOwnerRow.setVisibility(owner ? View.VISIBLE : View.GONE);
        exitButton.setText(owner ? R.string.btn_dissolve_group : R.string.btn_exit_group);
    }

    private boolean isOwner() {
        return group.getOwnerId() == me.getId();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_group_name:
                // For anyone but the owner a tap on the name does nothing.
                if (isOwner()) {
                    rename();
                }
                break;
            case R.id.rl_top:
                // Toggling from the row fires onToggle, which updates the stored flag.
                topSwitch.toggle();
                break;
            case R.id.rl_notify:
                notifySwitch.toggle();
                break;
            case R.id.btn_clean_recode:
                clearDialog.show(view);
                break;
            case R.id.rl_switch_owner:
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                openActivityForResult(SwitchOwnerActivity.class, bundle, REQUEST_OWNER);
                break;
            case R.id.btn_exit_group:
                // Owner and member get the same flow; only the message differs, and both end in
                // exitGroup.
                new IOSDialog(this).setMessage(isOwner() ? R.string.lable_sure_dissolve_group : R.string.lable_sure_exit_group)
                        .setNegativeButton(R.string.btn_cancel, null)
                        .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitGroup();
                            }
                        }).show();
                break;
        }
    }

    private void rename() {
        final EditDialog dialog = new EditDialog(this);
        dialog.setTitle(R.string.lable_group_name);
        dialog.setEditText(group.getGroupName());
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                final String name = dialog.getText();
                // An empty name is refused before any server call.
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.Group_name_cannot_be_empty);
                    return;
                }
                createLoadingDialog(context).show();
                GroupManager.getInstance(context).updateGroup(groupId, name, null, new Callback() {
                    @Override
                    public void onSuccess(Group result) {
                        // Members are told of the new name only after the server accepted it;
                        // super then closes the dialog and refreshes.
                        GroupManager.getInstance(context).sendGroupCmd("MODIFY_GROUP_NAME", groupId, name, null);
                        super.onSuccess(result);
                    }
                });
            }
        });
        dialog.show();
    }

    private void exitGroup() {
        createLoadingDialog(context).show();
        final GroupManager manager = GroupManager.getInstance(this);
        // The quit command goes out before the server call and is sent whatever the call returns.
        manager.sendGroupCmd("GROUP_MEMBER_QUIT", groupId, null, null);
        manager.dissolveGroup(groupId, new HttpRequest.HttpCallback<Group>() {
            @Override
            public void onSuccess(Group result) {
                dismissLoadingDialog();
                // Closes the open chat screen too, through its static instance, so the user does
                // not land in the chat they left.
                if (ChatActivity.instance != null) {
                    ChatActivity.instance.finish();
                }
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onRecordCleared(View v, int which) {
        GroupManager.getInstance(this).clearChatHistory(groupId);
        showToast(R.string.toast_chat_record_clear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        final GroupManager manager = GroupManager.getInstance(this);
        switch (requestCode) {
            case REQUEST_ADD:
                // The ids picked as new members, also sent along with the command.
                final String[] added = ContactPicker.getResult(data);
                createLoadingDialog(context).show();
                manager.addMembers(groupId, added, new Callback() {
                    @Override
                    public void onSuccess(Group result) {
                        // The add command also carries my chat id; the remove commands don't.
                        manager.sendMembersCmd("GROUP_ADD_MEMBER", me.getEasemobId(), groupId, added);
                        super.onSuccess(result);
                    }
                });
                break;
            case REQUEST_DELETE:
                final String[] removed = ContactPicker.getResult(data);
                createLoadingDialog(context).show();
                manager.removeMembers(groupId, removed, new Callback() {
                    @Override
                    public void onSuccess(Group result) {
                        manager.sendMembersCmd("GROUP_REMOVE_MEMBER", groupId, removed);
                        super.onSuccess(result);
                    }
                });
                break;
            case REQUEST_MEMBER:
                createLoadingDialog(context).show();
                manager.removeMember(groupId, chatEasemobId, new Callback() {
                    @Override
                    public void onSuccess(Group result) {
                        manager.sendMembersCmd("GROUP_REMOVE_MEMBER", groupId, new String[]{chatEasemobId});
                        super.onSuccess(result);
                    }
                });
                break;
            case REQUEST_OWNER:
                // The first picked id becomes the owner; leaveGroup gets that member's user id.
                final String owner = ContactPicker.getResult(data)[0];
                // The new owner is looked up in the local repository by chat id.
                final User user = UserRepository.getInstance(this).getUser(owner);
                createLoadingDialog(context).show();
                manager.leaveGroup(user.getId(), groupId, new HttpRequest.HttpCallback<List<Group>>() {
                    @Override
                    public void onSuccess(List<Group> groups) {
                        dismissLoadingDialog();
                        manager.sendGroupCmd("MODIFY_GROUP_OWNER", groupId, null, owner);
                        Group changed = manager.getGroup(groupId);
                        changed.setOwnerId(user.getId());
                        changed.setOwnerName(user.getRemark());
                        refreshGroup(changed);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        dismissLoadingDialog();
                    }
                });
                break;
        }
    }

    /** Closes the loading dialog and shows the changed group. */
    private class Callback implements HttpRequest.HttpCallback<Group> {
        /**
         * Rename, add and remove override this to send their command first, then call super.
         */
        @Override
        public void onSuccess(Group result) {
            dismissLoadingDialog();
            refreshGroup(result);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissLoadingDialog();
        }
    }
}
