/*
 * Shows chosen members' avatars and names in a grid, with an optional add cell that opens the
 * contact picker; tapping an avatar drops that member. The constructor sizes every avatar from the
 * screen width. getCount decides whether an add cell is appended, and getView repeats the same
 * tests to pick what each position becomes, so the two must change together. The member list is
 * the one handed to ArrayAdapter, so removing from it changes what getItem returns before
 * notifyDataSetChanged redraws.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;

import java.util.List;

/**
 * 头像的适配器
 */
public class AvatarGridAdapter extends ArrayAdapter<String> {
    private BaseActivity activity;
    private int layoutResId;
    private Resources resources;

    private List<String> members;

    private User currentUser;

    public boolean editMode;
    /**
     * Maximum selection passed to the contact picker from both add-cell variants.
     */
    public final int limit;
    /**
     * Above this many members no add cell is shown; the default 4 is always replaced by the
     * constructor argument.
     */
    private int maxDisplayCount = 4;
    private int avatarSize;
    /**
     * When set, only members are shown: there is no add cell and every avatar button is disabled.
     */
    private boolean disabled;
    /**
     * Passed inverted to the picker, and only when the list is empty.
     */
    private boolean addDisabled;

    public AvatarGridAdapter(BaseActivity activity, final int layoutResId, final List<String> users, int maxCount, int maxDisplayCount, int limit) {
        super(activity, layoutResId, users);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.editMode = false;
        this.resources = getContext().getResources();
        this.currentUser = UserRepository.getInstance(this.activity).getCurrentUser();

        int verticalSpacing = resources.getDimensionPixelSize(R.dimen.verticalSpacing);
        int avatarWidth = this.activity.screenWidth;
        // Splits the screen width into maxCount columns separated by maxCount + 1 gaps. A 1080 px
        // screen, 20 px spacing and 4 columns give (1080 - 100) / 4 = 245 px per side, and integer
        // division drops any remainder.
        avatarSize = (avatarWidth - verticalSpacing * (maxCount + 1)) / maxCount;
        this.members = users;
        this.limit = limit;
        this.maxDisplayCount = maxDisplayCount;
        disabled = false;
        addDisabled = false;
    }

    /**
     * A new row is inflated on every call and the recycled view is ignored, which is why the lint
     * warning is suppressed; the holder set as tag is never read back.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View targetView, ViewGroup viewGroup) {
        AvatarViewHolder viewHolder = new AvatarViewHolder();
        targetView = View.inflate(activity, layoutResId, null);

        viewHolder.avatar = targetView.findViewById(R.id.iv_user_avatar);
        viewHolder.nameView = targetView.findViewById(R.id.tv_name);
        viewHolder.deleteBadge = targetView.findViewById(R.id.badge_delete);

        targetView.setTag(viewHolder);

        LinearLayout avatarButton = targetView.findViewById(R.id.button_avatar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        viewHolder.avatar.setLayoutParams(params);

        avatarButton.setEnabled(!disabled);

        // Mirrors getCount: a disabled or non-empty list shows members, and an empty enabled list
        // shows only the add cell.
        if (disabled || (members != null && members.size() > 0)) {
            // Past maxDisplayCount there is no add cell, so every position is a member; 5 members
            // with maxDisplayCount 4 give 5 member cells.
            if (!disabled && members.size() > maxDisplayCount) {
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
                        // Removing from the shared list drops the member from the adapter's data.
                        // notifyDataSetChanged then recounts, which brings the add cell back once
                        // the size falls to maxDisplayCount.
                        members.remove(easemobId);
                        notifyDataSetChanged();
                    }
                });
            } else if (!disabled && position == getCount() - 1) {
                viewHolder.avatar.setImageResource(R.drawable.ic_work_add);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                avatarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactPicker.pickContactsWithSelected(activity, true, members.toArray(new String[members.size()]), limit);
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
                        members.remove(easemobId);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            viewHolder.avatar.setImageResource(R.drawable.ic_work_add);
            viewHolder.nameView.setVisibility(View.INVISIBLE);
            avatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty list, so the picker opens with nothing preselected.
                    ContactPicker.pickContacts(activity, 0, null, true, !addDisabled, null, new String[]{}, limit);
                }
            });
        }
        return targetView;
    }

    @Override
    public int getCount() {
        // Examples: 3 members with maxDisplayCount 4 give 4 cells when enabled (three avatars plus
        // add) and 3 when disabled; an empty enabled list gives a single add cell.
        if (disabled || (members != null && members.size() > 0)) {
            if (!disabled && members.size() > maxDisplayCount) {
                return members.size();
            }
            return disabled ? members.size() : members.size() + 1;
        } else {
            return super.getCount() + 1;
        }

    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setAddDisabled(boolean addDisabled) {
        this.addDisabled = addDisabled;
    }

    /**
     * 成员头像布局的VIEW HOLD
     */
    private static class AvatarViewHolder {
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
