/*
 * Drives LoginActivity against the test server: registerUser creates a fresh account and company
 * through DaltazaApi, and logIn fills the screen's two fields and presses login. Each test then
 * idles until the screen reacts. A correct password leads to MainActivity and sets the
 * application's current user. A wrong one shows the server's message in a toast and starts
 * nothing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.ServerTestCase;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with mobile and password from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestCase {
    private static final String PASSWORD = "secret1";

    /** Registers a user with a company through the app's api (SMS code, account, company). */
    private static String registerUser() throws Exception {
        // Builds eleven digits with a new tail on each call, so runs do not share an account. For
        // example, nanoTime 123456789012 leaves 56789012 after the modulo, giving 13956789012, and
        // %08d keeps leading zeros, so 42 becomes 13900000042.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        DaltazaApi api = DaltazaApi.getInstance(RuntimeEnvironment.getApplication());
        ApiResult<String> code = new ApiResult<>();
        api.sendRegisterCode(mobile, code);
        // Only the code's length of 4 is checked; the code is not passed on to any later call.
        assertEquals(4, code.await().length());
        ApiResult<User> user = new ApiResult<>();
        api.loginWithPassword(mobile, PASSWORD, user);
        ApiResult<Organisation> org = new ApiResult<>();
        // createOrganisation needs the account's id, so the password login is awaited first.
        api.createOrganisation("Acme", "Ann", user.await().getId(), 0, org);
        assertEquals("Acme", org.await().getOrgName());
        return mobile;
    }

    private static LoginActivity logIn(String mobile, String password) {
        // setup runs the activity through create, start and resume, so its views exist before the
        // fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(mobile);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Calls the login handler directly, passing null for the view.
        activity.login(null);
        return activity;
    }

    @Test
    public void logInWithMobileAndPassword() throws Exception {
        String mobile = registerUser();
        LoginActivity activity = logIn(mobile, PASSWORD);
        // Waits until some screen was started; peek leaves it queued, so getNextStartedActivity
        // reads that same intent next.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, DaltazaApplication.getInstance().getCurrentUser().getMobile());
    }

    @Test
    public void wrongPasswordIsRefusedWithServerMessage() throws Exception {
        String mobile = registerUser();
        LoginActivity activity = logIn(mobile, "wrong-" + PASSWORD);
        // Waits for any toast, then checks that it holds the server's text and that no screen was
        // started.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Wrong mobile number or password"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
