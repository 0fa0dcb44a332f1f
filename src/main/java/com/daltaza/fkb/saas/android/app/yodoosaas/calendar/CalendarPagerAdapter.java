package com.daltaza.fkb.saas.android.app.yodoosaas.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScheduleActivity;

/**
 * Month pages of the schedule calendar: twelve months either side of today's month, which is
 * page 12. The activity builds each page's grid.
 */
public class CalendarPagerAdapter extends PagerAdapter {
    private ScheduleActivity activity;
    private Object primaryItem;

    public CalendarPagerAdapter(ScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 25;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = activity.createMonthView(position);
        // The activity finds the shown month's grid by its page position.
        grid.setId(position);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Points the activity at the shown page's grid and adapter.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object == primaryItem) return;
        primaryItem = object;
        GridView grid = (GridView) object;
        activity.setCurrentGridView(grid);
        activity.setMonthAdapter((CalendarMonthAdapter) grid.getAdapter());
    }
}
