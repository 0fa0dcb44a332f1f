package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * The schedules of one day of a month ("/users/listMonthSchedulesNew").
 */
public class MySchedule {
    private String day;
    private List<Schedule> scheduleList;

    public String getDay() {
        return day;
    }

    public List<Schedule> getScheduleList() {
        return scheduleList;
    }
}
