/*
 * Schedules a single wake-up broadcast to SignReceiver for the nearest sign-in reminder still due
 * today. scheduleAlarms reads the stored SignRemark rows and keeps open ones whose weekday list
 * matches today. It computes the milliseconds until each one's time today and hands the smallest
 * positive delay to updateAlarm, which first drops the previous alarm. getWeekDay turns a date
 * into a label from the week_days_value array so it can be compared with the stored weekday
 * strings. selectedId records which reminder the pending alarm belongs to when that reminder
 * matched through selectLabel.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignRemark;
import com.daltaza.fkb.saas.android.app.yodoosaas.receiver.SignReceiver;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignDbHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 类描述：签到提醒定时管理器
 */

public class AlarmUtil {

    private Context context;
    /**
     * A remark whose weekday list contains this exact string matches every day, not just one
     * weekday.
     */
    private String selectLabel;
    /**
     * Set by updateAlarm to the remark id when the scheduled entry matched through selectLabel,
     * otherwise 0; left unchanged when an alarm is only cancelled.
     */
    public int selectedId;
    private AlarmManager alarmManager;
    /**
     * Created from the first Context passed to getInstance; contexts given on later calls are
     * ignored.
     */
    private static AlarmUtil instance;

    public static AlarmUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmUtil(context);
        }
        return instance;
    }

    public AlarmUtil(Context context) {
        this.context = context;
        selectLabel = context.getString(R.string.label_plase_select);
    }

    /**
     * Replaces the pending alarm with one for the earliest reminder left today. If none qualifies,
     * the old alarm is cancelled and nothing new is set, except on the first call, when
     * alarmManager is still null and no cancel happens.
     */
    public void scheduleAlarms() {
        List<SignRemark> signRemarkList = loadRemarks();
        List<AlarmEntry> elements = new ArrayList<>();
        if (alarmManager != null) {
            updateAlarm(false, null);
        }
        String weekDay;
        boolean inWeek;

        for (int i = 0; i < signRemarkList.size(); i++) {
            try {
                SignRemark remark = signRemarkList.get(i);

                if (!remark.getIsOpen()) {
                    continue;
                }
                // Formatting and parsing back gives midnight today for the weekday lookup, and
                // currentDate is reused below to build the reminder timestamp.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = sdf.format(Calendar.getInstance().getTime());
                Date date = sdf.parse(currentDate);
                String week = getWeekDay(context, date);
                inWeek = false;

                // "Every day" and "Monday to Friday" stand for their days.
                String strWeeks = remark.getStrWeeks();
                if (strWeeks.equals(context.getString(R.string.sign_lable_everydays))) {
                    strWeeks = context.getString(R.string.sign_lable_week_one2_seven);
                } else if (strWeeks.equals(context.getString(R.string.sign_lable_week_one2_five))) {
                    strWeeks = context.getString(R.string.sign_lable_week_one_two_five);
                }
                // Entries are compared exactly with the getWeekDay label, so a space after a comma
                // would stop a day from matching.
                String[] weeks = strWeeks.split(",");
                for (int j = 0; j < weeks.length; j++) {
                    if (weeks[j].equals(week) || weeks[j].equals(selectLabel)) {
                        inWeek = true;
                        if (weeks[j].equals(selectLabel)) {
                            week = selectLabel;
                        }
                        break;
                    }
                }
                if (inWeek) {
                    // remark.getTime() must be "HH:mm": "08:30" becomes today's date plus "
                    // 08:30:00". A remark whose time does not parse throws ParseException and is
                    // skipped alone.
                    String timeToRemark = currentDate + " " + remark.getTime() + ":00";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date toRemakrDate = simpleDateFormat.parse(timeToRemark);
                    // Example: now 08:00:00 and reminder 08:30:00 give 1,800,000. Reminders at or
                    // before now give 0 or less and are dropped, so a time already past is not
                    // moved to tomorrow.
                    int delay = (int) (toRemakrDate.getTime() - new Date().getTime());
                    if (delay > 0) {
                        //距离下次打卡时间的毫秒值
                        AlarmEntry element = new AlarmEntry();
                        element.setId(remark.getId());
                        element.setDelayMillis(delay);
                        element.setWeekLabel(week);
                        elements.add(element);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Picks the smallest delay in one pass, and on a tie the remark earlier in query order
        // wins.
        AlarmEntry earliest = elements.size() > 0 ? elements.get(0) : null;
        for (int i = 1; i < elements.size(); i++) {
            if (elements.get(i).getDelayMillis() != 0) {
                if (elements.get(i).getDelayMillis() < earliest.getDelayMillis()) {
                    earliest = elements.get(i);
                }
            }
        }
        if (earliest != null) {
            updateAlarm(true, earliest);
        }
    }

    /**
     * Returns an empty list if the query throws.
     */
    private List<SignRemark> loadRemarks() {
        List<SignRemark> signRemarks = new ArrayList<>();
        try {
            signRemarks = SignDbHelper.getInstance(context).getSignRemarkDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signRemarks;
    }

    /**
     * Set and cancel both use the same Intent, request code 0 and flags 0, so they resolve to the
     * same PendingIntent and only one reminder alarm exists at a time. When set is true, element
     * must not be null.
     */
    private void updateAlarm(boolean set, AlarmEntry element) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Intent it = new Intent(context,SignReceiver.class);
        if (element != null){
            if (element.getWeekLabel().equals(selectLabel)){
                selectedId = element.getId();
            }else {
                selectedId = 0;
            }
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, it, 0);
        if (set) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The delay is added to a fresh current time, so the alarm fires at about the reminder
            // time, shifted by the time spent since the delay was computed.
            calendar.add(Calendar.MILLISECOND, element.getDelayMillis());
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index is 0 to 6: Wednesday gives 4
     * and returns weeks[3]. The array needs seven labels in that order.
     */
    public static String getWeekDay(Context context, Date date) {
        String[] weeks = context.getResources().getStringArray(R.array.week_days_value);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weeks[w];
    }

    /**
     * Inner holder pairing a remark id with its milliseconds until firing and the weekday label it
     * matched.
     */
    public class AlarmEntry {

        private int id;
        private int delayMillis;
        private String weekLabel;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getDelayMillis() {
            return delayMillis;
        }

        public void setDelayMillis(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        public String getWeekLabel() {
            return weekLabel;
        }

        public void setWeekLabel(String weekLabel) {
            this.weekLabel = weekLabel;
        }


    }


}
