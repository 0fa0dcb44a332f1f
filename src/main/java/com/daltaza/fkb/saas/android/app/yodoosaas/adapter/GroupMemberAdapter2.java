/*
 * Shows a group's member avatars followed by action cells: an add cell for everyone and, for the
 * group owner, a further delete cell; with no group it lists chat members plus an add cell.
 * getCount and getView share the same position rules, so the last one or two positions are action
 * cells and the rest index into the member list. The public editMode flag switches member cells
 * between opening a profile and removing the member through GroupManager, and hides the action
 * cells meanwhile. A non-null group requires the activity to be a GroupSetActivity, since removal
 * results and long presses cast to it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.NetUtils;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DeleteMemberActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DialogActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GroupSetActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.UserInfoActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;

import java.util.List;

/**
 * 群成员头像的适配器
 */
public class GroupMemberAdapter2 extends ArrayAdapter<String> {
    private BaseActivity activity;
    private int layoutResId;
    private Resources resources;

    private Group group;

    private User currentUser;

    /**
     * Public toggle for delete badges. The adapter itself only ever clears it, after a successful
     * removal, and rows reflect a change only once redrawn.
     */
    public boolean editMode;

    private int avatarSize;

    public GroupMemberAdapter2(BaseActivity activity, final int layoutResId, final List<String> users, Group group, int maxCount) {
        super(activity, layoutResId, users);
        this.activity = activity;
        this.group = group;
        this.layoutResId = layoutResId;
        this.editMode = false;
        this.resources = getContext().getResources();
        this.currentUser = UserRepository.getInstance(this.activity).getCurrentUser();

        int verticalSpacing = resources.getDimensionPixelSize(R.dimen.verticalSpacing);
        int avatarWidth = this.activity.screenWidth;
        // Screen width minus maxCount + 1 spacing gaps, divided into maxCount square sides; with
        // 1080 px, 20 px and 5 columns that is (1080 - 120) / 5 = 192 px.
        avatarSize = (avatarWidth - verticalSpacing * (maxCount + 1)) / maxCount;
    }

    /**
     * Inflates a fresh row per call and ignores the recycled view, so visibility set below never
     * carries over between positions.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View targetView, ViewGroup viewGroup) {
        GroupMemberViewHolder viewHolder = new GroupMemberViewHolder();
        targetView = View.inflate(activity, layoutResId, null);

        viewHolder.avatar = targetView.findViewById(R.id.iv_avatar);
        viewHolder.nameView = targetView.findViewById(R.id.tv_name);
        viewHolder.deleteBadge = targetView.findViewById(R.id.badge_delete);

        targetView.setTag(viewHolder);

        LinearLayout avatarButton = targetView.findViewById(R.id.button_avatar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        viewHolder.avatar.setLayoutParams(params);

        if (group == null) {
            // Without a group the only extra cell is the last one, an add button.
            if (position == getCount() - 1) {
                viewHolder.avatar.setImageResource(R.drawable.btn_add_user);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                avatarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position - 1 is the last member, whose id fills both the second and
                        // fifth picker arguments, with request code 63.
                        ContactPicker.pickChatMembers(activity, null, new String[]{getItem(position - 1)}, null, new String[]{getItem(position - 1)}, 63);
                    }
                });
            } else {
                final String easemobId = getItem(position);
                final User user = UserRepository.getInstance(activity).getUser(easemobId);
                targetView.setVisibility(View.VISIBLE);
                avatarButton.setVisibility(View.VISIBLE);
                AvatarLoader.loadUserAvatar(activity, user, viewHolder.avatar);
                viewHolder.avatar.setClickable(false);
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(user.getRemark());
                avatarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A status of -1 blocks the profile screen and shows the
                        // not-in-organisation toast instead.
                        if (user.getStatus() == -1) {
                            activity.showToast(R.string.toast_user_not_org_user);
                        } else {
                            Bundle extras = new Bundle();
                            extras.putString("easemobId", easemobId);
                            activity.openActivity(UserInfoActivity.class, extras);
                        }
                    }
                });
            }
        } else {
            // currentUser must be non-null here, because its id decides the owner layout.
            int groupOwnerId = group.getOwnerId();
            int currentUserId = currentUser.getId();
            // For the owner the last position is the delete cell: with 5 members getCount is 7,
            // positions 0–4 are members, 5 is add and 6 is delete.
            if (groupOwnerId == currentUserId && position == getCount() - 1) {
                viewHolder.avatar.setImageResource(R.drawable.btn_delete_user);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                // In edit mode the action cell is hidden but keeps its grid slot, since INVISIBLE
                // still takes layout space.
                if (editMode) {
                    targetView.setVisibility(View.INVISIBLE);
                } else {
                    targetView.setVisibility(View.VISIBLE);
                    viewHolder.deleteBadge.setVisibility(View.INVISIBLE);
                }
                avatarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete screen receives the group's own member list, not this
                        // adapter's data, and returns under request code 255.
                        List<String> users = group.getUserIms();
                        Bundle extras = new Bundle();
                        extras.putStringArray("newmembers", users.toArray(new String[users.size()]));
                        extras.putString("title", getString(R.string.title_delete_group_member));
                        activity.openActivityForResult(DeleteMemberActivity.class, extras, 255);
                    }
                });
            } else if ((groupOwnerId == currentUserId && position == getCount() - 2) || (groupOwnerId != currentUserId && position == getCount() - 1)) {
                viewHolder.avatar.setImageResource(R.drawable.btn_add_user);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                if (editMode) {
                    targetView.setVisibility(View.INVISIBLE);
                } else {
                    targetView.setVisibility(View.VISIBLE);
                    viewHolder.deleteBadge.setVisibility(View.INVISIBLE);
                }
                avatarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String groupEasemobId = group.getEasemobId();
                        // Opens the picker for this group's members with request code 63, the same
                        // code the no-group add cell uses.
                        ContactPicker.pickGroupMembers(activity, groupEasemobId, 63);
                    }
                });
            } else {
                final String easemobId = getItem(position);
                final User user = UserRepository.getInstance(activity).getUser(easemobId);
                targetView.setVisibility(View.VISIBLE);
                avatarButton.setVisibility(View.VISIBLE);
                AvatarLoader.loadUserAvatar(activity, user, viewHolder.avatar);
                viewHolder.avatar.setClickable(false);
                viewHolder.nameView.setVisibility(View.VISIBLE);
                // Same lookup as user above, repeated here to read the remark.
                String remark = UserRepository.getInstance(activity).getUser(easemobId).getRemark();
                viewHolder.nameView.setText(remark);
                if (editMode) {
                    viewHolder.deleteBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteBadge.setVisibility(View.INVISIBLE);
                }

                final String notDeleteMyselfText = getString(R.string.not_delete_myself);
                final String confirmMembersText = getString(R.string.confirm_the_members);

                avatarButton.setOnClickListener(new View.OnClickListener() {
                    // There is one callback per member cell. Its Group parameter shadows the
                    // adapter's field, so the group returned by the server goes to the activity,
                    // and this adapter's group field is not updated here.
                    HttpRequest.HttpCallback<Group> callback = new HttpRequest.HttpCallback<Group>() {
                        @Override
                        public void onSuccess(Group group) {
                            handleGroup(group);
                        }

                        public void handleGroup(Group group) {
                            activity.dismissLoadingDialog();
                            editMode = false;
                            ((GroupSetActivity) activity).refreshGroup(group);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            activity.dismissLoadingDialog();
                        }
                    };

                    @Override
                    public void onClick(View v) {
                        // In edit mode a tap removes the member. Tapping oneself opens a message
                        // dialog instead, and nothing is sent without a network.
                        if (editMode) {
                            if (currentUser.getEasemobId().equals(easemobId)) {//不能删除自己
                                Intent notTodeleteSelf = new Intent(activity, DialogActivity.class)
                                        .putExtra(DialogActivity.MessageExtras.MESSAGE, notDeleteMyselfText);
                                activity.startActivity(notTodeleteSelf);
                            } else {
                                if (!NetUtils.hasNetwork(getContext())) {
                                    activity.showToast(R.string.network_unavailable);
                                } else {
                                    removeMember(easemobId);
                                }
                            }
                        } else {
                            if (user.getStatus() == -1) {
                                activity.showToast(R.string.toast_user_not_org_user);
                            } else {
                                Bundle extras = new Bundle();
                                extras.putString("easemobId", easemobId);
                                activity.openActivity(UserInfoActivity.class, extras);
                            }
                        }
                    }

                    // Shows the loading dialog before the request; both callback paths dismiss it.
                    protected void removeMember(String easemobId) {
                        activity.createLoadingDialog(getContext(), R.string.Are_removed).show();
                        GroupManager.getInstance(activity).removeMember(group.getEasemobId(), easemobId, callback);
                    }
                });

                // Returning false leaves the press unconsumed, so releasing it also runs the click
                // listener above. Returning true on one's own avatar, or once the owner's dialog
                // opens, suppresses that.
                avatarButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (currentUser.getEasemobId().equals(easemobId)) {
                            return true;
                        }

                        // Only the owner gets the editable dialog, under request code 4, and the
                        // pressed id is also stored on the GroupSetActivity.
                        if (group.getOwnerId() == currentUser.getId()) { // 群主才可以操作
                            Intent i = new Intent(getContext(), DialogActivity.class);
                            i.putExtra(DialogActivity.MessageExtras.MESSAGE, easemobId);
                            i.putExtra(DialogActivity.MessageExtras.EDITABLE, true);
                            activity.startActivityForResult(i, 4);
                            ((GroupSetActivity) activity).chatEasemobId = easemobId;
                            return true;
                        }
                        return false;
                    }
                });

            }
        }
        return targetView;
    }

    /**
     * Resolves a string through the resources captured in the constructor.
     */
    private String getString(int resid) {
        return resources.getString(resid);
    }

    @Override
    public int getCount() {
        // Member count plus action cells: one extra without a group or for a non-owner, two for
        // the owner (add and delete).
        if (group == null) {
            return super.getCount() + 1;
        }

        int currentUserId = currentUser.getId();
        int groupOwnerId = group.getOwnerId();
        if (groupOwnerId != currentUserId) { // 不是群主, 只显示添加按钮
            return super.getCount() + 1;
        }

        return super.getCount() + 2;
    }

    /**
     * 成员头像布局的VIEW HOLD
     */
    private static class GroupMemberViewHolder {
        /**
         * 头像组件
         */
        ImageView avatar;
        /**
         * 成员名字
         */
        TextView nameView;
        /**
         * 右上角的删除按钮
         */
        ImageView deleteBadge;
    }
}
