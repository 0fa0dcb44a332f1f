package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Fine-tunes the location of a field sign-in: a point or place within "fineTuningScope" metres of
 * the current location.
 */
public class SignLocationLitterSet extends SignAddLocationMapActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        String fineTuningScope = getIntent().getStringExtra("fineTuningScope");
        scope = TextUtils.isEmpty(fineTuningScope) ? 0 : (int) Float.parseFloat(fineTuningScope);
        super.initData(savedInstanceState);
    }
}
