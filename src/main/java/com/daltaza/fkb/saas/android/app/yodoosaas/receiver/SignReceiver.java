/*
 * Handles a sign alarm: it switches off the selected reminder in the database, posts a
 * notification that opens SignActivity, then asks AlarmUtil to schedule alarms again. The selected
 * id comes from the shared AlarmUtil instance and is also handed to SignActivity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SignActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignRemark;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignDbHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AlarmUtil;

import java.sql.SQLException;

/**
 * 接收广播跳转通知栏
 */
public class SignReceiver extends BroadcastReceiver {

    private NotificationManager notificationManager;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        SignRemark selectRemark = null;
        // An id of zero or less skips the database step, but the notification is still posted
        // carrying that id.
        final int id = AlarmUtil.getInstance(context).selectedId;
        if (id > 0) {
            SignDbHelper signDbHelper = SignDbHelper.getInstance(context);
            try {
                selectRemark = signDbHelper.getSignRemarkDao().queryForId(id);
                if (selectRemark != null) {
                    selectRemark.setOpen(false);
                    // A SQLException is only printed; the notification and rescheduling still run.
                    signDbHelper.getSignRemarkDao().update(selectRemark);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        Intent notificationIntent = new Intent(context, SignActivity.class);
        notificationIntent.putExtra("id", id);
        // Fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // id extra, and notify id 1 replaces any earlier sign notification rather than stacking.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getResources().getString(R.string.label_sign_notification))
                .setContentText(context.getResources().getString(R.string.label_new_sign_warn))
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(1, mBuilder.build());
        // Rescheduling runs after the notification is posted, on the same shared AlarmUtil
        // instance.
        AlarmUtil.getInstance(context).scheduleAlarms();
    }

}
