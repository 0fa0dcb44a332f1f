/*
 * Renders schedules as rows with name, start time and either the owner's avatar or a status dot.
 * TimeFormatter formats the start time differently for all-day schedules. The showAvatar flag
 * decides, for every row, which of avatar and dot is visible.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TimeFormatter;

import java.util.Date;

public class ScheduleAdapter extends ArrayAdapter<Schedule> {
	/**
	 * Switch between owner avatar and status dot; the setter does not refresh the list, so a
	 * change shows on the next bind or after notifyDataSetChanged.
	 */
	private boolean showAvatar;
	private Context context;
	public ScheduleAdapter(Context context) {
		super(context, -1);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.item_schedule, null);
			holder = new ScheduleViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.status = (ImageView) convertView.findViewById(R.id.iv_status);
			
			convertView.setTag(holder);
		} else {
			holder = (ScheduleViewHolder) convertView.getTag();
		}
		
		// 用int类型的AllDataFlag进行类型贴标签
		Schedule schedule = getItem(position);
		// The all-day flag is compared with the ALL_DAY code and decides how TimeFormatter renders
		// the start date.
		boolean isAllDay = schedule.getAllDay()==CommonConstants.AllDayFlag.ALL_DAY.getCode();
		holder.title.setText(schedule.getName());
		holder.time.setText(TimeFormatter.formatTime(context, isAllDay, new Date(schedule.getStartDate())));
		// 加载头像
		AvatarLoader.loadUserAvatarByEasemobId((BaseActivity) getContext(), UserRepository.getInstance(getContext()).getEasemobIdByUserId(schedule.getOwnerId()), holder.avatar);
		// Status 0 shows the gray dot and any other value the normal dot.
		if (schedule.getStatus()==0) {
			holder.status.setImageResource(R.drawable.shape_has_schedule_gray);
		} else {
			holder.status.setImageResource(R.drawable.shape_has_schedule);
		}
		// Exactly one of avatar and status dot is visible, and both are set on every bind because
		// rows are reused.
		if (isShowAvatar()) {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.GONE);
		}else {
			holder.avatar.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public boolean isShowAvatar() {
		return showAvatar;
	}

	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}
	static class ScheduleViewHolder{
		  TextView title;
		  TextView time;
		  ImageView avatar;
		  ImageView status;
	}
}
