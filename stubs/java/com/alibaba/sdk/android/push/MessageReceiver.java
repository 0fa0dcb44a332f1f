// Stand-in for Alibaba Cloud push's com.alibaba.sdk.android.push.MessageReceiver (no registry
// serves the SDK). A push reaches the app as a broadcast with action ACTION
// ("com.alibaba.sdk.android.push.RECEIVE"; register the subclass for it in the manifest). Its extra
// EXTRA_EVENT ("event") names the hook called, the other extras (all strings but openType, an int)
// give its arguments; extraMap is a JSON object of strings:
//   "message"             onMessage(context, CPushMessage(messageId, title, content))
//   "notification"        onNotification(context, title, summary, extraMap as a Map)
//   "opened"              onNotificationOpened(context, title, summary, extraMap as JSON text)
//   "clickedWithNoAction" onNotificationClickedWithNoAction(context, title, summary, extraMap as JSON text)
//   "receivedInApp"       onNotificationReceivedInApp(context, title, summary, extraMap as a Map,
//                         openType, openActivity, openUrl)
//   "removed"             onNotificationRemoved(context, messageId)
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String EXTRA_EVENT = "event";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        switch (String.valueOf(intent.getStringExtra(EXTRA_EVENT))) {
            case "message":
                onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")));
                break;
            case "notification":
                onNotification(context, title, summary, toMap(extraMap));
                break;
            case "opened":
                onNotificationOpened(context, title, summary, extraMap);
                break;
            case "clickedWithNoAction":
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
                break;
            case "receivedInApp":
                onNotificationReceivedInApp(context, title, summary, toMap(extraMap), intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                break;
            case "removed":
                onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
        }
    }

    /** A JSON object of strings as a map; null for null or text that is no JSON object. */
    static Map<String, String> toMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                                        int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
