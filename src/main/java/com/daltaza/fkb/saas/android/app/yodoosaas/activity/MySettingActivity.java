/*
 * A small menu screen. onCreate sets the layout and initViews fills in the title and back labels.
 * onClick switches on the tapped view's id and opens the matching sub-screen through openActivity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;

/**
 * 设置: security and privacy, new-message notifications and common addresses.
 */
public class MySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_setting);
        setBackText(R.string.back);
    }

    public void onClick(View v) {
        // Only the three row ids open a screen; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.rl_security_privacy:
                openActivity(SecurityPrivacyActivity.class);
                break;
            case R.id.rl_news_notify:
                openActivity(NewsNotifyActivity.class);
                break;
            case R.id.rl_common_address:
                openActivity(CommonAddressActivity.class);
                break;
        }
    }
}
