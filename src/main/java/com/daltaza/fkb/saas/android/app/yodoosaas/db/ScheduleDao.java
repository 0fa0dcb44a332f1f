/*
 * Initialises the LocalDataStore singleton with the given context and forwards schedule reads and
 * saves to it; a save replaces all stored schedules.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;

import java.util.List;

/**
 * Description:保存日程类
 */
public class ScheduleDao {

	public ScheduleDao(Context context){
        LocalDataStore.getInstance().init(context);
	}
	
	public void saveSchedules(List<Schedule> schedules){
		LocalDataStore.getInstance().saveSchedules(schedules);
    }
	
	public List<Schedule> getSchedules(){
		return LocalDataStore.getInstance().getSchedules();
	}

}
