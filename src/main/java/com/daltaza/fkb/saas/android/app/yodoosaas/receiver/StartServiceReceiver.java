/*
 * Any broadcast this receiver gets restarts schedule reminders through the shared
 * ScheduleReminderManager, passing false to startReminder.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ScheduleReminderManager;

public class StartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ScheduleReminderManager.getInstance(context).startReminder(false);
	}
}
