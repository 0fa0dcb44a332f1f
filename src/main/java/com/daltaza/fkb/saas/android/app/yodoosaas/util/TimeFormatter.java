package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;

import com.daltaza.fkb.saas.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Short time texts for lists: the shorter the nearer the time is to now.
 */
public class TimeFormatter {

    /**
     * Conversation time: "HH:mm" today, "MM-dd" earlier this year, else "yyyy-MM-dd".
     */
    public static String format(Date date) {
        return pattern(date, "HH:mm", "MM-dd", "yyyy-MM-dd");
    }

    /**
     * Message time with the clock always shown: "HH:mm" today, "MM-dd HH:mm" earlier this year,
     * else "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(Date date) {
        return pattern(date, "HH:mm", "MM-dd HH:mm", "yyyy-MM-dd HH:mm");
    }

    /**
     * Start of a schedule within its day: "HH:mm", or "All day".
     */
    public static String formatTime(Context context, boolean isAllDay, Date date) {
        return isAllDay ? context.getString(R.string.time_all_day) : format(date, "HH:mm");
    }

    /**
     * Start of a schedule on any day: "yyyy-MM-dd HH:mm", or "yyyy-MM-dd All day".
     */
    public static String format(Context context, boolean isAllDay, Date date) {
        return isAllDay ? format(date, "yyyy-MM-dd") + " " + context.getString(R.string.time_all_day)
                : format(date, "yyyy-MM-dd HH:mm");
    }

    private static String pattern(Date date, String today, String thisYear, String older) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return format(date, today);
        }
        return format(date, sameYear ? thisYear : older);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
