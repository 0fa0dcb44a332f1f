/*
 * Shows a fixed layout titled with the default check-man label and a back button. Its initView,
 * initData and initListener hooks have empty bodies, so it loads no data and sets no listeners.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;

import com.daltaza.fkb.saas.android.R;

public class SignWhatchedPeopleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_whatched_people);
        setTitle(getString(R.string.sign_lable_default_check_man));
        showBackButton(R.string.sign_btn_back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

}
