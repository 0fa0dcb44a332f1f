/*
 * Shows a fixed screen with the DiDi travel title and a back label for users who do not have the
 * service enabled. The customer-center icon gets its image but is hidden, and its click listener,
 * which would open the KF5 chat, is attached anyway. initData does nothing because the screen
 * loads no data.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.kf5sdk.init.KF5SDKConfig;
import com.daltaza.fkb.saas.android.R;

/**
 * 滴滴尚未开通
 */

public class DiDiTravelNotOpenedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_travel_not_opened);
        setTitle(R.string.title_didi_travel);
        setBackText(R.string.back);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        getRightImageView().setImageResource(R.drawable.customer_center);
        getRightImageView().setVisibility(View.GONE);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        //联系客服
        getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KF5SDKConfig.INSTANCE.startKF5ChatActivity(DiDiTravelNotOpenedActivity.this);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
