/*
 * Base class for tests that need a logged-in user with a company of their own. logIn registers a
 * new mobile through DaltazaApi and creates the company. openMain also builds MainActivity and
 * waits for its colleague list. mobile keeps the number for later checks, and each api step awaits
 * the answer before it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import com.daltaza.fkb.saas.android.ServerTestCase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs a new user of a new company in through the app's api, then opens the main screen. */
public abstract class MainScreenTestCase extends ServerTestCase {
    protected String mobile;

    protected User logIn() throws Exception {
        // Uses the prefix 137 plus eight digits taken from the clock, so these numbers stay apart
        // from the 139 ones that LoginActivityTest makes.
        mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        DaltazaApi api = DaltazaApi.getInstance(RuntimeEnvironment.getApplication());
        ApiResult<String> code = new ApiResult<>();
        api.sendRegisterCode(mobile, code);
        code.await();
        ApiResult<User> registered = new ApiResult<>();
        api.loginWithPassword(mobile, "secret1", registered);
        ApiResult<Organisation> org = new ApiResult<>();
        api.createOrganisation("Acme", "Ann", registered.await().getId(), 0, org);
        org.await();
        ApiResult<User> user = new ApiResult<>();
        // A second login after the company exists; this user is returned, not the earlier one, and
        // MyCompanyActivityTest reads the company id from it.
        api.login(mobile, "secret1", user);
        return user.await();
    }

    protected MainActivity openMain() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the colleague list the main screen loads replaces the user map and the current user
        idleUntil(() -> ChatSdkHelper.getInstance().isFriendsLoaded());
        return main;
    }

    protected static void idle() throws Exception {
        idleUntil(() -> true);
    }
}
