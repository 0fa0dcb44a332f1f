/*
 * Posts a status-bar notification for each chat message that arrives while the app is in the
 * background, if the new-message settings allow it. Sound, vibration and whether the message text
 * is shown are read from HxSdkModel on every message. All messages share one notification id, so
 * each new one replaces the last and shows a running count. clear() resets that count and removes
 * the notification.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.VersionUtils;
import com.easemob.chat.EMMessage;

/**
 * Notifies messages that arrive while the app is in the background, as the new-message settings
 * (HxSdkModel) allow; the notification is cleared when a screen of the app is shown again.
 */
public class AppModel {
    /**
     * Used as the notification id, by cancel in clear(), and as the PendingIntent request code, so
     * there is only ever one message notification.
     */
    private static final int NOTIFY_ID = 0x3e8;
    private static final String CHANNEL_ID = "messages";
    private final Context context;
    /**
     * Messages notified since the last clear(); it is shown as the notification number.
     */
    private int count;

    public AppModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void handleMessage(EMMessage message) {
        HxSdkModel settings = ChatSdkHelper.getInstance().getSdkModel();
        // The count goes up only when a notification is actually posted, so messages seen in the
        // foreground or with notifications off are not counted.
        if (!NetworkUtils.isAppInBackground(context) || !settings.isSendNotify()) {
            return;
        }
        count++;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Example: with tone on and vibrate off this is DEFAULT_SOUND (1), so the channel id below
        // is "messages1".
        int defaults = (settings.isPlayToneOn() ? Notification.DEFAULT_SOUND : 0) | (settings.isVibrateOn() ? Notification.DEFAULT_VIBRATE : 0);
        // a channel keeps the sound and vibration it was made with, so each choice has its own
        String channelId = CHANNEL_ID + defaults;
        // Channels exist only from Android O; on older versions the defaults passed to the builder
        // supply the sound and vibration. Creating a channel that already exists leaves its
        // settings as they are.
        if (VersionUtils.isAndroidOOrLater()) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (!settings.isPlayToneOn()) {
                // A new channel plays the default sound unless it is set to none.
                channel.setSound(null, null);
            }
            channel.enableVibration(settings.isVibrateOn());
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses the single pending intent under NOTIFY_ID instead of adding
        // another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(settings.isShowMsgDetail() ? ChatMessageUtils.getMessageSummary(message, context, true)
                        : context.getString(R.string.lable_new_message_notify))
                .setDefaults(defaults)
                .setNumber(count)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The same id replaces any earlier message notification rather than stacking a new one.
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** Removes the message notification. */
    public void clear() {
        // The next message then shows a count of 1.
        count = 0;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
