package com.daltaza.fkb.saas.android.app.yodoosaas.calendar;

/**
 * One cell of the month grid.
 */
public class CalendarDay {
    private int year;
    /**
     * 1 to 12.
     */
    private int month;
    private int day;
    /**
     * Start of the day.
     */
    private long timeInMillis;
    /**
     * False for the days of the previous and next month that fill the grid.
     */
    private boolean currentMonth;

    public CalendarDay(int year, int month, int day, long timeInMillis, boolean currentMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.timeInMillis = timeInMillis;
        this.currentMonth = currentMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }
}
