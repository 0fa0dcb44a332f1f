/*
 * Has no state and only dispatches taps. The customer-service row starts the KF5 SDK chat screen,
 * and the contact and feedback rows open their own activities.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.kf5sdk.init.KF5SDKConfig;

/**
 * 帮助中心: the customer-service chat, the contact page and the feedback form.
 */
public class MyHelpCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_help_center);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_help_center);
        setBackText(R.string.back);
    }

    /**
     * Views with any other id fall through the switch and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_customer_service:
                KF5SDKConfig.INSTANCE.startKF5ChatActivity(this);
                break;
            case R.id.rl_contact_us:
                openActivity(ContactWeActivity.class);
                break;
            case R.id.rl_feedback:
                openActivity(FeedbackActivity.class);
                break;
        }
    }
}
