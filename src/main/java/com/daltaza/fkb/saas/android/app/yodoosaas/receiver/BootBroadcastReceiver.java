/*
 * Starts SignService whenever this receiver gets a broadcast; the action is not checked, so any
 * delivered intent triggers the start and the log line.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltaza.fkb.saas.android.app.yodoosaas.service.SignService;

/**
 * 开机广播启动服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //启动服务
        Intent mIntent = new Intent(context, SignService.class);
        context.startService(mIntent);
        Log.e("xcs","开机自动服务自动启动.....");
    }

}
