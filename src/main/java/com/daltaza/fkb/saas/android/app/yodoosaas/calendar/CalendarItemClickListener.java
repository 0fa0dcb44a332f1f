/*
 * Passes a tap on a month grid cell to the month adapter, which redraws with that cell selected,
 * and then to the listener.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.calendar;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selects the tapped day and lets the listener show that day's schedules.
 */
public class CalendarItemClickListener implements AdapterView.OnItemClickListener {
    private CalendarMonthAdapter adapter;
    private CalendarMonthAdapter.OnMonthDataListener listener;

    public CalendarItemClickListener(CalendarMonthAdapter adapter, CalendarMonthAdapter.OnMonthDataListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selecting first makes the grid redraw before the listener reacts; position is the grid
        // index, not the day of the month.
        adapter.setSelectedIndex(position);
        listener.updateEmptyView(position);
    }
}
