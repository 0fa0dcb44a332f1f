package com.daltaza.fkb.saas.android.app.yodoosaas.calendar;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date arithmetic of the month calendar. Months are 1 to 12.
 */
public class CalendarDateUtils {

    public enum DateField {
        YEAR, MONTH
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Key of a month for getMonthDays: 2024 and 7 give "2024-7".
     */
    public static String getMonthKey(int year, int month) {
        return year + "-" + month;
    }

    /**
     * Year or month of a calendar pager page; page 12 is today's month, page 11 the month before.
     */
    public static int getCalendarField(int position, int todayYear, int todayMonth, DateField field) {
        int months = todayYear * 12 + todayMonth - 1 + position - 12;
        return field == DateField.YEAR ? months / 12 : months % 12 + 1;
    }

    /**
     * The 42 days (six weeks, Monday first) of the grid of the month monthKey names; days that are
     * not in month are marked as such. A malformed key throws.
     */
    public static List<CalendarDay> getMonthDays(Context context, String monthKey, int month) {
        String[] parts = monthKey.split("-");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, 1);
        // Back to the Monday on or before the 1st (DAY_OF_WEEK runs Sunday=1 to Saturday=7).
        calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        List<CalendarDay> days = new ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            int dayMonth = calendar.get(Calendar.MONTH) + 1;
            days.add(new CalendarDay(calendar.get(Calendar.YEAR), dayMonth, calendar.get(Calendar.DATE),
                    calendar.getTimeInMillis(), dayMonth == month));
            calendar.add(Calendar.DATE, 1);
        }
        return days;
    }
}
