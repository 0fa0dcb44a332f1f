/*
 * Holds a handler that, when a message arrives, launches the app named first in packageNames,
 * using the package manager of the application context. packageNames starts empty, and the handler
 * does nothing while it is empty or the package has no launch intent.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class ClockUtil {
    private PackageManager packageManager;
    private ArrayList<String> packageNames = new ArrayList<String>();


    private Context context;

    public ClockUtil(Context context) {
        this.context = context;
        packageManager = context.getApplicationContext().getPackageManager();
    }


    /**
     * Handler(Callback) binds to the constructing thread's Looper, so ClockUtil must be built on a
     * thread that has one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (packageNames.size()!=0){ //启动列表中的第一个应用
                Intent intent = packageManager.getLaunchIntentForPackage(packageNames.get(0));
                if (intent!=null)
                context.startActivity(intent);
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });





}
