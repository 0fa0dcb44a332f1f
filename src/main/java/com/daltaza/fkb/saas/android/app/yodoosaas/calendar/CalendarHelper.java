package com.daltaza.fkb.saas.android.app.yodoosaas.calendar;

import java.util.List;

public class CalendarHelper {

    /**
     * Grid index of day (of month) in the grid's own month, or -1 when there is none.
     */
    public static int getTodayIndex(List<CalendarDay> days, int day) {
        if (days == null) return -1;
        for (int i = 0; i < days.size(); i++) {
            CalendarDay calendarDay = days.get(i);
            if (calendarDay.isCurrentMonth() && calendarDay.getDay() == day) {
                return i;
            }
        }
        return -1;
    }
}
