/*
 * Lets a manager switch whether members may invite colleagues, and lets the user leave the company
 * after confirming. The invite row is shown only when the current user's type is not 0, and its
 * box is filled from queryUserInvitation. Each tap on the box sends the new state with
 * setUserInvitation and turns the box back if that fails. Confirming the dialog calls
 * quitOrganisation, and on success pending HTTP requests are cancelled and the user is logged out.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

/**
 * 企业设置: whether members may invite colleagues (managers only; the server answers "1" when they
 * may), and leaving the company, which logs the user out.
 */
public class SettingActivity extends BaseActivity implements DialogInterface.OnClickListener {
    @FieldIndex(index = R.id.rl_allow_invite)
    private View allowInviteRow;
    @FieldIndex(index = R.id.cb_allow_invite)
    private CheckBox allowInviteBox;

    private IOSDialog quitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_company_setting);
        setBackText(R.string.back);
        // The negative button gets no listener, so only the positive one reaches
        // onClick(DialogInterface, int), which therefore does not check which.
        quitDialog = new IOSDialog(this).setMessage(R.string.lable_quit_company_prompt)
                .setNegativeButton(R.string.izhuo_btn_cancel, null)
                .setPositiveButton(R.string.izhuo_btn_sure, this);
        // Any user type other than 0 counts as a manager here.
        boolean manager = UserRepository.getInstance(context).getCurrentUser().getType() != 0;
        allowInviteRow.setVisibility(manager ? View.VISIBLE : View.GONE);
        if (manager) {
            DaltazaApi.getInstance(context).queryUserInvitation(true, new HttpRequest.HttpCallback<String>() {
                @Override
                public void onSuccess(String allow) {
                    // Any answer but "1", including null, leaves the box unchecked; a failed query
                    // leaves it as it was.
                    allowInviteBox.setChecked("1".equals(allow));
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_allow_invite:
                // A CheckBox toggles before its click reaches onClick, so isChecked is the state
                // just chosen. Example: a failed switch-on sets the box back to unchecked.
                final boolean allow = allowInviteBox.isChecked();
                DaltazaApi.getInstance(context).setUserInvitation(allow, new HttpRequest.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        allowInviteBox.setChecked(!allow);
                        showError(message);
                    }
                });
                break;
            case R.id.btn_quit_company:
                quitDialog.show();
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DaltazaApi.getInstance(context).quitOrganisation(new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Cancels the client's pending requests before logging out and handing over to
                // onLogout.
                HttpRequest.getClient().cancelAllRequests(true);
                DaltazaApi.getInstance(context).logout();
                onLogout();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed quit keeps the user in the company and only shows the message.
                showError(message);
            }
        });
    }
}
