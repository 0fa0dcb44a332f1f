package com.daltaza.fkb.saas.android.app.yodoosaas.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.VersionUtils;
import com.easemob.chat.EMMessage;

/**
 * Notifies messages that arrive while the app is in the background; the notification is cleared
 * when a screen of the app is shown again.
 */
public class AppModel {
    private static final int NOTIFY_ID = 0x3e8;
    private static final String CHANNEL_ID = "messages";
    private final Context context;
    private int count;

    public AppModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void handleMessage(EMMessage message) {
        if (!NetworkUtils.isNetworkOn(context)) {
            return;
        }
        count++;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (VersionUtils.isAndroidOOrLater()) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(ChatMessageUtils.getMessageSummary(message, context, true))
                .setNumber(count)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** Removes the message notification. */
    public void clear() {
        count = 0;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
