/*
 * Final step after creating an organization: shows the current user's organization name and offers
 * two buttons. Either button opens MainActivity, and the manage button also opens
 * MyCompanyActivity after it. Then every login, register, set-password and create-or-join screen
 * whose static instance is still set is finished, before this screen closes.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateJoinCompanyActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MyCompanyActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.RegisterActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SetPasswordActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 【创建完成】fragment
 */

public class CreateOrgCompleteFragment extends BaseFragment implements View.OnClickListener {
    @FieldIndex(index = R.id.tv_org_name)
    private TextView orgNameView;

    @FieldIndex(index = R.id.btn_admin_org)
    private Button adminButton;

    @FieldIndex(index = R.id.btn_look)
    private Button lookButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_org_complete, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
         // Reads the name from the application's current user, which must already be set when this
         // screen opens.
         orgNameView.setText(DaltazaApplication.getInstance().getCurrentUser().getOrgName());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        adminButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_org:
                //管理
                openActivity(MainActivity.class);
                openActivity(MyCompanyActivity.class);
                break;
            case R.id.btn_look:
                //查看
                openActivity(MainActivity.class);
                break;
        }

        //结束页面
        if (LoginActivity.instance != null) {
            // Runs after either button. Each earlier screen is finished only if its static
            // instance is set, so screens that were never opened are skipped by the null checks.
            LoginActivity.instance.finish();
        }
        if (RegisterActivity.instance != null) {
            RegisterActivity.instance.finish();
        }
        if (SetPasswordActivity.instance != null) {
            SetPasswordActivity.instance.finish();
        }
        if (CreateJoinCompanyActivity.instance != null) {
            CreateJoinCompanyActivity.instance.finish();
        }
        // Closes this screen last, after the new screens have been started and the older ones
        // finished.
        exitActivity();
    }
}
