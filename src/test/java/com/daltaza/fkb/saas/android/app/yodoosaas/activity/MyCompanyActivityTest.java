/*
 * Follows a manager from the company screen through renaming the company and then leaving it. Each
 * step is checked on the screen, in the local user record and in the server store. Only logIn is
 * used, not openMain, so MyCompanyActivity is built directly for the new user.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The company made at registration: its manager renames it, then leaves it and is logged out. */
@RunWith(RobolectricTestRunner.class)
public class MyCompanyActivityTest extends MainScreenTestCase {

    @Test
    public void managerRenamesCompanyThenLeavesIt() throws Exception {
        // logIn returns the user of the second login, which already holds the new company's id.
        int orgId = logIn().getOrgId();
        MyCompanyActivity company = Robolectric.buildActivity(MyCompanyActivity.class).setup().get();
        company.findViewById(R.id.rl_org_name).performClick();
        Intent edit = shadowOf(company).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // EditActivity itself is not run; its answer is built here, with the new name under the
        // CONTENT key, and fed back as RESULT_OK.
        Intent renamed = new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "Acme Two");
        shadowOf(company).receiveResult(edit, Activity.RESULT_OK, renamed);
        // The local user record changes in the background, so it is polled; the label and the
        // store's company record are checked once it has changed.
        idleUntil(() -> "Acme Two".equals(UserRepository.getInstance(company).getCurrentUser().getOrgName()));
        assertEquals("Acme Two", ((TextView) company.findViewById(R.id.tv_org_name)).getText().toString());
        assertEquals("Acme Two", server.store.find("orgs", "id", orgId).get("orgName").getAsString());

        company.findViewById(R.id.rl_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(company).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.btn_quit_company).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Leaving the company sets the user's orgId to 0 in the store and sends the user to
        // LoginActivity.
        assertEquals(0, server.store.find("users", "mobile", mobile).get("orgId").getAsInt());
    }
}
