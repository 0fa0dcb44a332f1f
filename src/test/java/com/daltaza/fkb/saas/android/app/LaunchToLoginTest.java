/*
 * Drives a first start of the app from the launcher intent, through the splash and guide screens,
 * to the login screen. Robolectric only records started activities and does not run them, so each
 * next screen is built by hand from the intent the previous one recorded. The main looper is idled
 * between steps so that posted and delayed work runs.
 */
package com.daltaza.fkb.saas.android.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.ServerTestCase;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GuideActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its launcher screen and, on a first start through the guide, reaches the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchToLoginTest extends ServerTestCase {

    @Test
    public void launcherReachesLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be the splash screen; the test starts from that exact
        // intent.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Advances the paused main looper's clock by three seconds, so tasks the splash posted
        // with a delay of up to three seconds run before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent guideIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Jumps to the last guide page without animation (false); the idle that follows lets the
        // pager lay out its pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager keeps neighbouring pages as children and each has an ib_experience button.
        // Only the visible one counts, and the last visible one found wins. If none is visible,
        // start stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.ib_experience);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();

        Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The login screen is checked for its two input fields, a visible login button and its
        // title.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertNotNull(login.findViewById(R.id.username));
        assertNotNull(login.findViewById(R.id.password));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertEquals(login.getString(R.string.title_login), login.getTitle().toString());
    }
}
