/*
 * Reads the company and role from the current user in UserRepository on every onResume, so changes
 * made on the settings or editing screens appear on return. Only a manager sees the name arrow and
 * can open the name editor. The edited name comes back in onActivityResult under REQUEST_NAME, is
 * sent with updateOrganisation, and on success is shown before the stored user info is refreshed.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 我的企业: the user's company (name, code, his role); a manager renames it, invites colleagues and
 * opens the company settings.
 */
public class MyCompanyActivity extends BaseActivity {
    /**
     * Request code of the company-name editor, checked in onActivityResult.
     */
    private static final int REQUEST_NAME = 1;

    @FieldIndex(index = R.id.tv_org_name)
    private TextView orgNameView;
    @FieldIndex(index = R.id.tv_org_code)
    private TextView orgCodeView;
    @FieldIndex(index = R.id.tv_role)
    private TextView roleView;
    @FieldIndex(index = R.id.iv_org_name_arrow)
    private View orgNameArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_my_company);
        setBackText(R.string.back);
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = UserRepository.getInstance(context).getCurrentUser();
        orgNameView.setText(user.getOrgName());
        orgCodeView.setText(user.getOrgCode());
        roleView.setText(CommonConstants.RoleLabels.getRoleLabel(context, user.getType()));
        // INVISIBLE rather than GONE keeps the row's layout the same for both roles.
        orgNameArrow.setVisibility(isManager(user) ? View.VISIBLE : View.INVISIBLE);
    }

    private static boolean isManager(User user) {
        // Type 0 is the only non-manager role; any other type counts as a manager.
        return user.getType() != 0;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_org_name:
                // The role is checked again on the current user at tap time, so a non-manager's
                // tap does nothing.
                if (isManager(UserRepository.getInstance(context).getCurrentUser())) {
                    EditActivityLauncher.startEdit(this, R.string.lable_company_name, R.string.hint_company_name,
                            getInputText(orgNameView), null, 50, REQUEST_NAME);
                }
                break;
            case R.id.rl_invite:
                openActivity(InviteUserActivity.class);
                break;
            case R.id.rl_setting:
                openActivity(SettingActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_NAME || resultCode != RESULT_OK || data == null) {
            return;
        }
        final String name = getInputText(data);
        // An empty name sends no request and only shows the hint again.
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.hint_company_name);
            return;
        }
        DaltazaApi.getInstance(context).updateOrganisation(name, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The shown name changes only after the server accepts it; on failure the old name
                // stays.
                orgNameView.setText(name);
                showToast(R.string.toast_modify_success);
                // The current user carries the company name the other screens show.
                DaltazaApi.getInstance(context).refreshUserInfo(null);
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }
}
