/*
 * Schedules the sign alarms every time the service starts, using a new AlarmUtil on the
 * application context rather than the shared instance; the restart mode comes from the base class.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.daltaza.fkb.saas.android.app.yodoosaas.util.AlarmUtil;

/**
 * 开机启动服务
 */
public class SignService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("xcs", "开机启动服务");
        AlarmUtil alarmUtil = new AlarmUtil(this.getApplicationContext());
        alarmUtil.scheduleAlarms();
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
