// Stand-in for Alibaba Cloud push's PushServiceFactory (no registry serves the SDK, and its push
// channel can't be had). register answers later, on the main thread, with this device's push id: a
// random id made the first time and kept in the app's SharedPreferences "alipush". Pushes reach the
// app as broadcasts: see MessageReceiver.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("alipush", Context.MODE_PRIVATE);
        service = new CloudPushService() {
            @Override
            public void register(Context context, final CommonCallback callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(getDeviceId());
                    }
                });
            }

            @Override
            public String getDeviceId() {
                String id = prefs.getString("deviceId", null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("deviceId", id).apply();
                }
                return id;
            }
        };
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
