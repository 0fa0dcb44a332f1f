/*
 * Shows each Schedule as a row with its name, a start time formatted by TimeFormatter and a status
 * icon. Rows are reused through a holder kept as the view tag, and every row gets the same yellow
 * icon, made visible on each bind.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TimeFormatter;

import java.util.Date;

/**
 * 描述：日程适配器
 */
public class UnconfirmScheduleAdapter extends ArrayAdapter<Schedule>{

    private Context context;

    public UnconfirmScheduleAdapter(Context context) {
        // getView inflates its own layout, so the resource value passed to ArrayAdapter is not
        // used for inflation.
        super(context, 1);
        this.context = context;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_schedule, null);
            holder = new ScheduleViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);

            convertView.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) convertView.getTag();
        }

        Schedule schedule = getItem(position);
        // The schedule counts as all-day only when its flag equals the ALL_DAY code; every other
        // value is formatted as a timed entry.
        boolean isAllDay = schedule.getAllDay() == CommonConstants.AllDayFlag.ALL_DAY.getCode();

        holder.tvTitle.setText(schedule.getName());
        // The start date is read as epoch milliseconds, and TimeFormatter receives the all-day
        // flag so it can choose how to render that instant.
        holder.tvTime.setText(TimeFormatter.format(context, isAllDay, new Date(schedule.getStartDate())));
        // Every row gets the same yellow shape, and setting visibility here also restores it on a
        // recycled row.
        holder.ivStatus.setImageResource(R.drawable.shape_has_schedule_yellow);

        holder.ivStatus.setVisibility(View.VISIBLE);

        return convertView;
    }

    static class ScheduleViewHolder {
        /**
         * 标题
         */
        TextView tvTitle;
        /**
         * 时间
         */
        TextView tvTime;
        /**
         * 日程状态
         */
        ImageView ivStatus;
    }
}
