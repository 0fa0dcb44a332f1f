/*
 * Runs a two-step form driven by button callbacks. next validates the code and asks the server for
 * its company; on success it stores the code and reveals the join section. join validates the real
 * name, sends the join request with the stored code and the user id from the extra, then chains a
 * login with the user's mobile and password. Only after that login succeeds does the completion
 * fragment appear and back navigation get blocked. Every request failure goes through fail, which
 * closes the progress dialog before showing the error.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.JoinOrgCompleteFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

/**
 * Joins a company by invitation, for a registered user without one (the "user" extra, User JSON
 * with id, mobile and password): the invitation code looks the company up, then the user gives his
 * real name and joins; he is logged in and JoinOrgCompleteFragment shows the company.
 */
public class JoinCompanyActivity extends BaseActivity {
    @FieldIndex(index = R.id.et_invitation_code)
    private EditText codeEdit;
    @FieldIndex(index = R.id.ll_join)
    private LinearLayout joinLayout;
    @FieldIndex(index = R.id.tv_org_name)
    private TextView orgNameView;
    @FieldIndex(index = R.id.et_realname)
    private EditText realNameEdit;
    @FieldIndex(index = R.id.fl_join_complete)
    private FrameLayout joinCompleteLayout;

    /**
     * Parsed from the "user" extra in initViews; join reads its id, mobile and password.
     */
    private User user;
    /**
     * Null until a lookup succeeds. join is reached through joinLayout, which is made visible at
     * the same moment this is set.
     */
    private String invitationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_join_company);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_join_company);
        setBackText(R.string.back);
        user = JsonUtils.fromJson(getIntentBundle().getString("user"), User.class);
    }

    /** Looks up the company of the invitation code. */
    public void next(View view) {
        final String code = getInputText(codeEdit);
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.toast_invitation_code_null);
            return;
        }
        createProgressDialog(context, R.string.Is_sending_a_request).show();
        DaltazaApi.getInstance(context).getOrganisationByInvitation(code, new HttpRequest.HttpCallback<Organisation>() {
            @Override
            public void onSuccess(Organisation org) {
                dismissProgressDialog();
                // The code is saved only on success, so text typed into the code field after a
                // lookup is not used by join until next runs again.
                invitationCode = code;
                orgNameView.setText(org.getOrgName());
                joinLayout.setVisibility(View.VISIBLE);
                realNameEdit.requestFocus();
            }

            @Override
            public void onFailure(int status, String message) {
                fail(status, message);
            }
        });
    }

    /** Joins the company found with the user's real name, then logs in. */
    public void join(View view) {
        String realName = getInputText(realNameEdit);
        if (TextUtils.isEmpty(realName)) {
            showToast(R.string.label_joincompany_name_null);
            return;
        }
        // Checks run in order: empty, allowed characters, at least 2 characters, then at most 8
        // only for names isChineseName accepts. For example, a 9-character Chinese name stops at
        // the last check, while a 9-letter name in other scripts passes.
        if (!NetworkUtils.isValidName(realName)) {
            showToast(R.string.label_joincompany_name_error);
            return;
        }
        if (realName.length() < 2) {
            showToast(R.string.label_joincompany_name_minlenth);
            return;
        }
        if (NetworkUtils.isChineseName(realName) && realName.length() > 8) {
            showToast(R.string.label_joincompany_name_maxlenth);
            return;
        }
        createProgressDialog(context, R.string.Is_sending_a_request).show();
        final DaltazaApi api = DaltazaApi.getInstance(context);
        api.joinOrganisationByInvitation(invitationCode, realName, user.getId(), new HttpRequest.HttpCallback<Organisation>() {
            @Override
            public void onSuccess(Organisation org) {
                // The login is sent only after the join request succeeds, and its own callbacks
                // finish the flow.
                api.login(user.getMobile(), user.getPassword(), new HttpRequest.HttpCallback<User>() {
                    @Override
                    public void onSuccess(User loggedIn) {
                        try {
                            // A failure in resetState is caught and printed, so the completion
                            // screen is still shown.
                            ChatSdkHelper.getInstance().resetState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DaltazaApplication.defaultText = loggedIn.getRemark();
                        dismissProgressDialog();
                        // From here the user sees only the completion fragment: the title bar's
                        // back button is hidden, and onBackPressed ignores back while this layout
                        // is visible.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fl_join_complete, new JoinOrgCompleteFragment()).commit();
                        joinCompleteLayout.setVisibility(View.VISIBLE);
                        getLeftButton().setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        // The user has joined but could not be logged in, so the error is shown
                        // and the login screen replaces this one.
                        fail(status, message);
                        openActivity(LoginActivity.class);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int status, String message) {
                fail(status, message);
            }
        });
    }

    /**
     * Shared by every failed request, so the progress dialog never stays open after an error.
     */
    private void fail(int status, String message) {
        dismissProgressDialog();
        showError(status, message);
    }

    @Override
    public void onBackPressed() {
        if (joinCompleteLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }
}
