/*
 * Keeps the user's schedules in memory and in ScheduleDao, and groups them by the formatted time
 * at which each reminder is due. It records which reminders were already shown in one
 * SharedPreferences file per user. startReminder sets a repeating alarm that starts
 * ScheduleNotifyService right away and then every 60 seconds, and stopReminder cancels it. A
 * ChatSdkHelper instance must exist before getInstance is first called, since the constructor asks
 * it for the current user. ChatSdkHelper drops this singleton on logout.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.ScheduleDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.service.ScheduleNotifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleReminderManager implements Handler.Callback {
    private static ScheduleReminderManager instance = null;
    private Context context = null;
    private ScheduleDao scheduleDao;
    /**
     * Stays null until saveSchedules runs or, with a signed-in user, groupSchedulesByDate loads
     * the list from the DAO.
     */
    private List<Schedule> schedules;
    private SharedPreferences preferences;
    /**
     * Kept so stopReminder can cancel the same alarm that startReminder set.
     */
    private PendingIntent pendingIntent;
    private Handler handler;

    public static void clearInstance() {
        instance = null;
    }

    public static synchronized ScheduleReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleReminderManager(context);
        }
        return instance;
    }


    /**
     * Without a current user, preferences stay null; markReminded and isReminded create them on
     * first use.
     */
    private ScheduleReminderManager(Context context) {
        this.context = context;

        this.scheduleDao = new ScheduleDao(this.context);
        if (!ChatSdkHelper.getInstance().hasCurrentUser()) {
            return;
        }

        this.preferences = this.getPreferences(context);
    }

    /**
     * Replaces the in-memory list even with null, so the next groupSchedulesByDate reloads from
     * the DAO. Only a non-null list is written to the DAO.
     */
    public synchronized void saveSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
        if (schedules == null) {
            return;
        }

        this.scheduleDao.saveSchedules(schedules);
    }

    /**
     * Keys are the formatMillis strings of computeRemindTime, so schedules whose reminder times
     * format to the same string end up in one list.
     */
    public synchronized Map<String, List<Schedule>> groupSchedulesByDate() {
        if (ChatSdkHelper.getInstance().hasCurrentUser() && this.schedules == null) {
            this.schedules = scheduleDao.getSchedules();
        }

        //时间作为键去分组数组
        Map<String, List<Schedule>> scheduleMap = new HashMap<>();
        for (Schedule schedule : this.schedules) {
            long mills = this.computeRemindTime(schedule);
            String remindTimeString = this.formatMillis(mills);
            List<Schedule> schedules;
            if (scheduleMap.containsKey(remindTimeString)) {
                schedules = scheduleMap.get(remindTimeString);
            } else {
                schedules = new ArrayList<>();
            }

            schedules.add(schedule);
            scheduleMap.put(remindTimeString, schedules);
        }
        return scheduleMap;
    }

    /**
     * The key holds the id, the warn code, the start date and the username, so changing a
     * schedule's warn code or start date makes it count as not reminded again.
     */
    public void markReminded(Schedule schedule) {
        if (this.preferences == null) {
            this.preferences = this.getPreferences(this.context);
        }

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(reminderKey(schedule), true);
        editor.apply();
    }

    public boolean isReminded(Schedule schedule) {
        if (this.preferences == null) {
            this.preferences = this.getPreferences(this.context);
        }

        return this.preferences.getBoolean(reminderKey(schedule), false);
    }

    /**
     * Formats the date with CommonConstants.minuteFormat and parses it back, which keeps only the
     * fields that pattern prints. Any failure is printed and 0 is returned.
     */
    public long parseToMillis(Date date) {
        long timeMills = 0;
        try {
            String dateString = CommonConstants.minuteFormat.format(date);
            Date remindTime = CommonConstants.minuteFormat.parse(dateString);
            timeMills = remindTime.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeMills;
    }

    public long truncateToMinute(long mills) {
        Date date = new Date(mills);
        return this.parseToMillis(date);
    }

    public String formatDate(Date date) {
        String dateString = CommonConstants.minuteFormat.format(date);
        return dateString;
    }

    public String formatMillis(long mills) {
        Date date = new Date(mills);
        return this.formatDate(date);
    }

    /**
     * Maps the warn code to an offset: 300000 ms for five minutes, 600000 for ten, 1800000 for
     * half an hour, 3600000 for one hour, 7200000 for two hours and 86400000 for a day. An unknown
     * code gives 0, so the reminder falls on the start time itself. Example: a HALF_HOUR schedule
     * whose truncated start is T yields T - 1800000.
     */
    public long computeRemindTime(Schedule schedule) {
        int remindInterval = schedule.getWarn();
        long remindMills = 0;
        if (remindInterval == CommonConstants.RemindInterval.FIVE_MINUTES.getCode()) {
            remindMills = 300000L;
        } else if (remindInterval == CommonConstants.RemindInterval.TEN_MINUTES.getCode()) {
            remindMills = 600000L;
        } else if (remindInterval == CommonConstants.RemindInterval.HALF_HOUR.getCode()) {
            remindMills = 1800000L;
        } else if (remindInterval == CommonConstants.RemindInterval.ONE_HOUR.getCode()) {
            remindMills = 3600000L;
        } else if (remindInterval == CommonConstants.RemindInterval.TWO_HOUR.getCode()) {
            remindMills = 7200000L;
        } else if (remindInterval == CommonConstants.RemindInterval.ONE_DAY.getCode()) {
            remindMills = 86400000L;
        }

        return this.truncateToMinute(schedule.getStartDate()) - remindMills;
    }

    /**
     * Calls stopReminder first so the previous alarm and any queued handler message are dropped.
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
     * neetGetSchedule extra.
     */
    public void startReminder(boolean neetGetSchedule) {
        this.stopReminder();

        ScheduleNotifyService.debugLog("-----------------------日程提醒服务已启动-----------------------");

        Context appContext = this.context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ScheduleNotifyService.class);
        intent.putExtra("neetGetSchedule", neetGetSchedule);
        this.pendingIntent = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60000L, this.pendingIntent);

        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper(), this);
        }
        this.handler.removeMessages(0);
        // With true, one main-thread message fires after 60000 ms. handleMessage then restarts
        // with false, so the service sees true only until that restart and no further message is
        // queued.
        if (neetGetSchedule) {
            this.handler.sendEmptyMessageDelayed(0, 60000L);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        this.startReminder(false);
        return false;
    }

    public void stopReminder() {
        AlarmManager alarmManager = (AlarmManager) this.context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (this.pendingIntent != null) {
            alarmManager.cancel(this.pendingIntent);
        }

        if (this.handler != null) {
            this.handler.removeMessages(0);
        }

        ScheduleNotifyService.debugLog("-----------------------日程提醒服务已停止-----------------------");
    }

    /**
     * Uses one preferences file per user name, so reminded flags do not carry across accounts.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ScheduleNotify_" + EasemobController.getInstance().getUsername(), Context.MODE_APPEND);
    }

    private String reminderKey(Schedule schedule) {
        return schedule.getId() + "_" + schedule.getWarn() + "_" + schedule.getStartDate() + "_" + EasemobController.getInstance().getUsername();
    }
}
