package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.os.Handler;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GestureLockHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;

/**
 * The launcher screen: shows the logo for a moment, then opens the guide on the first start, the
 * main screen (behind the gesture lock, if one is set) when a user is still logged in, and the
 * login screen otherwise.
 */
public class SplashActivity extends BaseActivity {
    private final Handler handler = new Handler();
    private final Runnable route = new Runnable() {
        @Override
        public void run() {
            if (!PreferenceUtil.getInstance(context).getBoolean(GuideActivity.KEY_GUIDE_SHOWN, false)) {
                openActivity(GuideActivity.class);
            } else if (ChatSdkHelper.getInstance().isLoggedIn()) {
                openActivity(MainActivity.class);
                GestureLockHelper helper = GestureLockHelper.getInstance(SplashActivity.this);
                if (helper.isSet()) {
                    helper.startGestureLock(GestureLockActivity.GestureMode.VERIFY);
                }
            } else {
                openActivity(LoginActivity.class);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(route, 1500);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(route);
        super.onDestroy();
    }
}
