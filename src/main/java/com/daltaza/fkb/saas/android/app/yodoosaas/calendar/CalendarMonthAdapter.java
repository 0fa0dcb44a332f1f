/*
 * Binds a list of grid days to day cells and keeps two indices into that list, today and the
 * selected day, which set each cell's colour and background. setTodayIndex and setSelectedIndex
 * both redraw through notifyDataSetChanged, and setTodayIndex also tells the OnMonthDataListener.
 * A cell's dot comes from a schedule cache looked up first by monthKey and then by the cell's
 * formatted date, so no dot shows until setMonthKey has been called.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.UserScheduleActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Day cells of one month page. Today is drawn in blue, the selected day on a filled circle, and
 * a dot marks the days that have schedules in CommonConstants.ScheduleCache.
 */
public class CalendarMonthAdapter extends BaseAdapter {

    /**
     * Told which day is selected, so it can show that day's schedules.
     */
    public interface OnMonthDataListener {
        void updateEmptyView(int selectedDayIndex);
    }

    private Context context;
    private List<CalendarDay> days;
    private OnMonthDataListener listener;
    /**
     * Month key of the schedule cache (year and two-digit month).
     */
    private String monthKey;
    private int todayIndex = -1;
    /**
     * Grid index of the highlighted cell, -1 for none; set by taps through
     * CalendarItemClickListener and by setTodayIndex.
     */
    private int selectedIndex = -1;

    public CalendarMonthAdapter(Context context, List<CalendarDay> days, OnMonthDataListener listener) {
        this.context = context;
        this.days = days;
        this.listener = listener;
    }

    public List<CalendarDay> getDays() {
        return days;
    }

    public void setMonthKey(String monthKey) {
        this.monthKey = monthKey;
    }

    /**
     * -1 for none. Today also becomes the selected day, and the listener is told.
     */
    public void setTodayIndex(int index) {
        todayIndex = index;
        if (index != -1) {
            setSelectedIndex(index);
            listener.updateEmptyView(index);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getItem is never asked for a position.
        return days == null ? 0 : days.size();
    }

    @Override
    public CalendarDay getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Cells are recycled, so every call resets the text, colour, background and dot, and a
            // reused cell keeps nothing of its last day.
            convertView = View.inflate(context, R.layout.item_calendar_day, null);
        }
        TextView dayText = (TextView) convertView.findViewById(R.id.tv_day);
        View dot = convertView.findViewById(R.id.v_schedule_dot);
        CalendarDay day = getItem(position);

        dayText.setText(String.valueOf(day.getDay()));
        int color = R.color.color_def_text;
        // Selected wins over today, and today wins over an out-of-month day: a selected today is
        // white on the circle, not blue.
        if (position == selectedIndex) {
            color = android.R.color.white;
        } else if (position == todayIndex) {
            color = R.color.def_blue;
        } else if (!day.isCurrentMonth()) {
            color = R.color.text_gray;
        }
        dayText.setTextColor(ContextCompat.getColor(context, color));
        // 0 removes the circle from a recycled cell that was selected before.
        dayText.setBackgroundResource(position == selectedIndex ? R.drawable.bg_calendar_selected : 0);
        dot.setVisibility(hasSchedules(day) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private boolean hasSchedules(CalendarDay day) {
        // A UserScheduleActivity reads pendingSchedules and every other context reads
        // schedulesByDate.
        Map<String, Map<String, List<Schedule>>> cache = context instanceof UserScheduleActivity
                ? CommonConstants.ScheduleCache.pendingSchedules : CommonConstants.ScheduleCache.schedulesByDate;
        Map<String, List<Schedule>> schedules = monthKey == null ? null : cache.get(monthKey);
        if (schedules == null) return false;
        // An out-of-month cell is looked up in this month's map too, so it gets a dot only if that
        // map holds its date.
        List<Schedule> list = schedules.get(CommonConstants.dateFormat.format(new Date(day.getTimeInMillis())));
        return list != null && !list.isEmpty();
    }
}
