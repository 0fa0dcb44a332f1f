/*
 * Renders schedule participants as rows with an avatar and the user's remark as nickname, plus
 * separator lines that mark the first and last rows. Rows are reused through
 * ScheduleUserViewHolder.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

public class ScheduleUserAdapter extends ArrayAdapter<User>{

	public ScheduleUserAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleUserViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.item_schedule_user,null);
			holder = new ScheduleUserViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.line = convertView.findViewById(R.id.line);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);

			convertView.setTag(holder);
		} else {
			holder = (ScheduleUserViewHolder) convertView.getTag();
		}
		// 是否第一条，如果是，顶端小横线不显示
		if (position == 0) {
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		// 是否最后一条，如果是最后底部绘制全屏颜色
		if (position == getCount() -1) {
			holder.lineBottom.setVisibility(View.VISIBLE);
		}else{
			holder.lineBottom.setVisibility(View.GONE);
		}
		User user = getItem(position);
		holder.nickname.setText(user.getRemark());
		// Avatars load by the user's chat id; the context must be a BaseActivity.
		AvatarLoader.loadUserAvatarByEasemobId((BaseActivity)getContext(), user.getEasemobId(), holder.avatar);
		return convertView;
	}
	
	static class ScheduleUserViewHolder{
		  ImageView avatar;
		  TextView nickname;
		  View line;
		  View lineBottom;
	}

}
