/*
 * Covers two ways sessions end from the main screen: the app's own logout from the Me tab, and
 * web-console sessions opened by scanning a "webToken:" code. scan hands such text to
 * MainActivity, builds the LoginWebActivity it starts, and waits until the server store holds the
 * pending session with status 0. The tests then confirm that session (status 1), end it from the
 * logged-in page, or cancel it, and check the store each time. session looks a token up in the
 * store and gives null once the session is gone.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the Me tab; log in to the web console with a scanned token, and out again. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest extends MainScreenTestCase {

    private JsonObject session(String webToken) {
        return server.store.find("webSessions", "webToken", webToken);
    }

    /** The web-login screen MainActivity opens for a scanned "webToken:..." code. */
    private LoginWebActivity scan(MainActivity main, String webToken) throws Exception {
        main.handleScanResult("webToken:" + webToken);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginWebActivity.class.getName(), intent.getComponent().getClassName());
        LoginWebActivity web = Robolectric.buildActivity(LoginWebActivity.class, intent).setup().get();
        // The new screen registers the session in the background, so the store is polled before
        // the status is read.
        idleUntil(() -> session(webToken) != null);
        assertEquals(0, session(webToken).get("status").getAsInt());
        return web;
    }

    @Test
    public void logOutFromMeTab() throws Exception {
        MainActivity main = openMain();
        String mobile = this.mobile;
        main.findViewById(R.id.btn_find).performClick();
        idle();
        main.findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming finishes the main screen, opens LoginActivity and leaves the chat SDK at
        // once; only the removal of the user's token from the store is awaited afterwards.
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(ChatSdkHelper.getInstance().isLoggedIn());
        idleUntil(() -> !server.store.find("users", "mobile", mobile).has("token"));
    }

    @Test
    public void confirmWebLoginFromScannedCode() throws Exception {
        MainActivity main = openMain();
        LoginWebActivity web = scan(main, "tok-confirm");
        web.findViewById(R.id.btn_login).performClick();
        idleUntil(web::isFinishing);
        assertEquals(web.getString(R.string.toast_web_logined), ShadowToast.getTextOfLatestToast());
        // Confirming moves the session from pending 0 to 1.
        assertEquals(1, session("tok-confirm").get("status").getAsInt());

        // the Messages tab shows the web session; its row opens the logged-in page, which ends it
        main.findViewById(R.id.btn_message).performClick();
        idle();
        // Row that the Messages tab shows while a web session is open; it is kept to check again
        // after logout.
        View row = main.findViewById(R.id.tv_web_logined);
        assertTrue(row.isShown());
        row.performClick();
        Intent logined = shadowOf(main).getNextStartedActivity();
        LoginWebActivity manage = Robolectric.buildActivity(LoginWebActivity.class, logined).setup().get();
        idle();
        manage.findViewById(R.id.btn_logout_web_fkb).performClick();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_options);
        // The first option of the bottom sheet ends the web session.
        options.getChildAt(0).performClick();
        idleUntil(manage::isFinishing);
        assertEquals(manage.getString(R.string.toast_logouted_web_fkb), ShadowToast.getTextOfLatestToast());
        // Ending the session deletes its record from the store rather than changing its status.
        assertNull(session("tok-confirm"));
        // Switching to the Me tab and back brings the Messages tab up again, and the row found
        // earlier is now hidden.
        main.findViewById(R.id.btn_find).performClick();
        main.findViewById(R.id.btn_message).performClick();
        idle();
        assertFalse(row.isShown());
    }

    @Test
    public void cancelledWebLoginEndsPendingSession() throws Exception {
        MainActivity main = openMain();
        LoginWebActivity web = scan(main, "tok-cancel");
        web.findViewById(R.id.btn_cancel_login).performClick();
        // Cancel finishes the screen at once; the session record is only removed later, so that is
        // awaited.
        assertTrue(web.isFinishing());
        idleUntil(() -> session("tok-cancel") == null);
    }

    @Test
    public void scanOfOtherTextOpensNoWebLogin() throws Exception {
        MainActivity main = openMain();
        // Text with a further colon after the prefix is not taken as a web token, so no screen is
        // started.
        main.handleScanResult("webToken:a:b");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
