/*
 * Binds each PassengerBean to a recycled row showing a circular avatar and the passenger name,
 * with connector lines trimmed at the list ends. The constructor starts with no items, so data
 * arrives through ArrayAdapter's own add methods.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PassengerBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

/**
 * <dl>
 * <dd>Description:出行人</dd>
 * </dl>
 */

public class PassengerAdapter extends ArrayAdapter<PassengerBean> {

    private BaseActivity activity;

    public PassengerAdapter(BaseActivity activity) {
        // Resource id 1 is never inflated, because getView supplies its own layout.
        super(activity, 1);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View targetView, ViewGroup parent) {
        PassengerViewHolder viewHolder;
        // Rows are recycled through the holder tag, so every visibility below is set in both
        // branches.
        if (targetView == null) {
            targetView = View.inflate(getContext(), R.layout.item_user_peerswho, null);
            viewHolder = new PassengerViewHolder();
            viewHolder.lineTop = targetView.findViewById(R.id.line_top);
            viewHolder.lineBottom = targetView.findViewById(R.id.line_bottom);
            viewHolder.avatar = targetView.findViewById(R.id.iv_user_avatar);
            viewHolder.nameView = targetView.findViewById(R.id.tv_name);
            targetView.setTag(viewHolder);
        } else {
            viewHolder = (PassengerViewHolder) targetView.getTag();
        }

        // The first row hides its top line and only the last row shows a bottom line; a one-item
        // list shows the bottom line alone.
        if (position == 0) {
            viewHolder.lineTop.setVisibility(View.GONE);
        } else {
            viewHolder.lineTop.setVisibility(View.VISIBLE);
        }

        boolean isLast = position == getCount() - 1;
        if (isLast) {
            viewHolder.lineBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineBottom.setVisibility(View.GONE);
        }
        PassengerBean meetingUserModel = getItem(position);

        // shape_work_avatar is the placeholder drawable handed to the circle loader.
        AvatarLoader.loadCircleImage(activity, meetingUserModel.getAvatar(),
                viewHolder.avatar, R.drawable.shape_work_avatar);

        viewHolder.nameView.setText(meetingUserModel.getPassengerName());

        return targetView;
    }


    static class PassengerViewHolder {
        View lineTop, lineBottom;
        ImageView avatar;
        TextView nameView;
    }
}
