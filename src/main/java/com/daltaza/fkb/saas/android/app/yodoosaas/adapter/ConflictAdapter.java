/*
 * Renders schedules, one row each, in a list of conflicting entries. Each row shows the schedule
 * name, creation time, the creator's remark looked up through UserRepository, the time span and
 * the content. The span uses dates only for all-day schedules and minute precision otherwise. Rows
 * are recycled through a tag-held view holder.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;

public class ConflictAdapter extends ArrayAdapter<Schedule> {

	public ConflictAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConflictViewHolder holder;
		// A new row is inflated only when there is no recycled view. Its looked-up child views are
		// kept in the tag so reuse avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_conflict, null);
			holder = new ConflictViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.creatorView = (TextView) convertView.findViewById(R.id.tv_creator);
			holder.startTimeView = (TextView) convertView.findViewById(R.id.tv_start_time);
			holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
			convertView.setTag(holder);
		} else {
			holder = (ConflictViewHolder) convertView.getTag();
		}

		Schedule schedule = getItem(position);
		holder.titleView.setText(schedule.getName());
		holder.createTimeView.setText(CommonConstants.minuteFormat.format(schedule.getCreateDate()));
		// The creator shown is the remark of the user found by the schedule's user id.
		holder.creatorView.setText(UserRepository.getInstance(getContext()).getUser(schedule.getUserId()).getRemark());

		Resources resources = getContext().getResources();
		// All-day schedules format start and end with dateFormat. Others use minuteFormat. Both
		// fill the same two-value string resource.
		if (schedule.getAllDay() == CommonConstants.AllDayFlag.ALL_DAY.getCode()) {
			String startDate = CommonConstants.dateFormat.format(schedule.getStartDate());
			String endDate = CommonConstants.dateFormat.format(schedule.getEndDate());
			holder.startTimeView.setText(resources.getString(R.string.lable_meeting_time, startDate, endDate));
		} else {
			String startTime = CommonConstants.minuteFormat.format(schedule.getStartDate());
			String endTime = CommonConstants.minuteFormat.format(schedule.getEndDate());
			holder.startTimeView.setText(resources.getString(R.string.lable_meeting_time, startTime, endTime));
		}

		holder.remarkView.setText(schedule.getContent());

		return convertView;
	}

	static class ConflictViewHolder {
		TextView titleView;
		TextView createTimeView;
		TextView creatorView;
		TextView startTimeView;
		TextView remarkView;
	}
}
