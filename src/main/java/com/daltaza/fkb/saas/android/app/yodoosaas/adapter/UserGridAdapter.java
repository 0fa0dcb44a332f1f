/*
 * Shows users in a grid of square avatars with names beneath. Tapping a cell either opens the
 * user's detail screen with their easemobId or shows a toast for users whose status is -1. The
 * avatar side length is computed once in the constructor from the screen width.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.UserInfoActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

public class UserGridAdapter extends ArrayAdapter<User> {

    private BaseActivity activity;

    private int itemSize;

    public UserGridAdapter(BaseActivity activity) {
        super(activity, 1);
        this.activity = activity;
        int space = activity.getResources().getDimensionPixelSize(R.dimen.verticalSpacing);
        // Sized for six cells per row with seven gaps, one at each edge and five between cells.
        // For example, a width of 1080 and a spacing of 12 gives (1080 - 84) / 6 = 166 pixels.
        this.itemSize = (this.activity.screenWidth - space * 7) / 6;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new cell and builds a new holder.
        UserViewHolder holder = new UserViewHolder();
        convertView = View.inflate(activity, R.layout.item_user_grid, null);
        holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        holder.deleteBadge = (ImageView) convertView.findViewById(R.id.badge_delete);
        convertView.setTag(holder);

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.button_avatar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        holder.avatarView.setLayoutParams(params);

        //以下根据条件更新界面
        final User user = getItem(position);
        final String easemobId = user.getEasemobId();
        convertView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        // The delete badge is always hidden by this adapter.
        holder.deleteBadge.setVisibility(View.GONE);
        AvatarLoader.loadUserAvatarByEasemobId(activity, easemobId, holder.avatarView);
        holder.avatarView.setClickable(false);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.nameText.setText(user.getRemark());
        //联系人，跳转至用户详情页面
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A status of -1 blocks navigation and shows a toast instead.
                if (user.getStatus() == -1) {
                    activity.showToast(R.string.toast_user_not_org_user);
                } else {
                    Bundle bundle = new Bundle();
                    // The id is passed under the key "easemobId" in the bundle given to
                    // openActivity.
                    bundle.putString("easemobId", easemobId);
                    activity.openActivity(UserInfoActivity.class, bundle);
                }
            }
        });
        return convertView;
    }

    static class UserViewHolder {
        TextView nameText;
        ImageView avatarView;
        ImageView deleteBadge;
    }
}
