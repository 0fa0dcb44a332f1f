/*
 * Shows the screen reached after joining an organisation. It inflates the layout, fills the name
 * view with the current user's organisation name through an HTML-formatted string resource, and
 * wires the start button. Tapping start opens MainActivity, finishes any still-alive login,
 * register, set-password and create/join screens through their static instance fields, then closes
 * this screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.text.Html;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.RegisterActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SetPasswordActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 加入企业完成的页面
 */
public class JoinOrgCompleteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * initListener writes to this view without a null check, so it must already be filled in by
     * then.
     */
    @FieldIndex(index = R.id.tv_org_name)
    private TextView orgNameView;
    @FieldIndex(index = R.id.btn_start)
    private Button startButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_org_complete, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        String orgName = DaltazaApplication.getInstance().getCurrentUser().getOrgName();
        // getString formats the organisation name into the resource text, and a null name becomes
        // the text null. Html.fromHtml then renders any markup the resource holds.
        orgNameView.setText(Html.fromHtml(getString(R.string.lable_success_join_org, orgName)));
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // MainActivity is started first. Each earlier screen below is null-checked because
                // it may never have been opened in this flow.
                openActivity(MainActivity.class);

                //finish前一个页面
                if (LoginActivity.instance != null) {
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

                // The earlier screens and then this one are finished, so going back from
                // MainActivity does not lead into the join or login flow.
                exitActivity();
                break;
            default:
                break;
        }
    }
}
