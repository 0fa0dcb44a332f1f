// Stand-in for the KF5 customer-service SDK's com.kf5sdk.init.KF5SDKConfig (no registry serves the
// SDK, and its service can't be had): there is no KF5 chat screen to open, so nothing opens.
package com.kf5sdk.init;

import android.app.Activity;

public enum KF5SDKConfig {
    INSTANCE;

    public void startKF5ChatActivity(Activity activity) {
    }
}
