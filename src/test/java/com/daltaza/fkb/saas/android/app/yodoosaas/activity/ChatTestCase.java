/*
 * Builds a chat test's two accounts on top of the inherited login. It fetches a company
 * invitation, registers a second number, joins that number to the company under the remark "Bob",
 * logs back in as the first user, and picks Bob out of the fetched users by that remark. Each api
 * result is awaited before the next step uses it, so the steps run in the order written. chatAs
 * and follow are static helpers for subclasses to use once logged in.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A logged-in user ("Ann") with a colleague ("Bob") who joined her company by invitation. */
public abstract class ChatTestCase extends MainScreenTestCase {
    /**
     * Set from the last login in logInWithColleague, so it holds the first user again and not Bob.
     */
    protected User me;
    /**
     * Stays null when no fetched user has the remark "Bob". If several do, the last one in the
     * list wins.
     */
    protected User bob;

    @Before
    public void forgetChatSingletons() throws Exception {
        forgetSingletons(GroupManager.class, ContactLoader.class);
    }

    protected void logInWithColleague() throws Exception {
        logIn();
        DaltazaApi api = DaltazaApi.getInstance(RuntimeEnvironment.getApplication());
        ApiResult<String> invitation = new ApiResult<>();
        api.getInvitation(0, invitation);
        String path = invitation.await();
        // Gives a fresh 11-digit number each run. A nanoTime of 123456789012 leaves 56789012 after
        // the modulo, giving "13656789012"; a small remainder such as 1234 is zero-padded to
        // "13600001234".
        String bobMobile = "136" + String.format("%08d", System.nanoTime() % 100000000L);
        ApiResult<String> code = new ApiResult<>();
        api.sendRegisterCode(bobMobile, code);
        code.await();
        ApiResult<User> registered = new ApiResult<>();
        api.loginWithPassword(bobMobile, "secret2", registered);
        ApiResult<Organisation> joined = new ApiResult<>();
        api.joinOrganisationByInvitation(path, "Bob", registered.await().getId(), joined);
        joined.await();
        ApiResult<User> ann = new ApiResult<>();
        // Logging in again with the first user's number after Bob's login makes me that user.
        api.login(mobile, "secret1", ann);
        me = ann.await();
        // The chat helper is a process-wide singleton that saved the name in the first test's
        // Application; this test's one needs it too.
        chatAs(me.getEasemobId());
        ApiResult<List<User>> users = new ApiResult<>();
        UserRepository.getInstance(RuntimeEnvironment.getApplication()).fetchUsers(users);
        for (User user : users.await()) {
            if ("Bob".equals(user.getRemark())) {
                bob = user;
            }
        }
    }

    /** The chat SDK's logged-in user, as the app saves it. */
    protected static void chatAs(String easemobId) {
        // commit writes synchronously, so the name is in place before the next step reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", easemobId).commit();
    }

    /** Starts the activity the given one started last, with that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
