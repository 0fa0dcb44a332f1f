/*
 * Shows notice readers as fixed-width cells holding an avatar and a name. Each cell is a sixth of
 * the activity's screen width, so six cells fill one row; a 1080-pixel screen gives 180-pixel
 * cells. Every cell shares the one LayoutParams instance built in the constructor.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NoticeUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

public class NoticeUserAdapter extends ArrayAdapter<NoticeUser> {

	private BaseActivity activity;
	private LayoutInflater inflater;
	private AbsListView.LayoutParams itemParams;//item的布局参数

	public NoticeUserAdapter(BaseActivity activity) {
		super(activity, -1);
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		int itemWidth = this.activity.screenWidth / 6;//item的宽度
		itemParams = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so convertView is never reused.
		convertView = inflater.inflate(R.layout.item_notice_read, null);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(holder);
		NoticeUser item = getItem(position);
		// Loads the avatar as a circle, passing the default user avatar drawable.
		AvatarLoader.loadCircleImage(activity, item.getAvatar(), holder.icon,
				R.drawable.izhuo_img_user_def_avatar);
		holder.name.setText(item.getUsername());

		convertView.setLayoutParams(itemParams);

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
