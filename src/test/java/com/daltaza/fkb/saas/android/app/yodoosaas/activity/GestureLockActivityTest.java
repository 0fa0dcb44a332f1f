/*
 * Drives the gesture lock screen by sending synthetic touches to the centres of the lock view's
 * dots, then checks the prompt text and the state kept by the GestureLockHelper singleton. The
 * first test sets a pattern in SET mode, then reuses the same helper in a second activity opened
 * in VERIFY mode. The second test saves a pattern straight through the helper and draws five wrong
 * ones. Each test calls logIn and then helper.reset before anything else, so a pattern left by an
 * earlier test cannot affect the outcome.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GestureLockHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock: set a pattern (drawn twice), check it, and the lockout after wrong ones. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockActivityTest extends MainScreenTestCase {

    /**
     * The mode travels under the "gestureStatus" extra; setup() takes the activity through create,
     * start and resume, so the lock view exists before draw() looks it up.
     */
    private static GestureLockActivity open(GestureLockActivity.GestureMode mode) {
        Intent intent = new Intent().putExtra("gestureStatus", mode);
        return Robolectric.buildActivity(GestureLockActivity.class, intent).setup().get();
    }

    /** Draws a pattern through the dots with a finger. */
    private static void draw(GestureLockActivity activity, int... dots) {
        GestureLockActivity.GestureLockView view = activity.findViewById(R.id.glv_gesture);
        // One timestamp serves as both down time and event time for every event; n dots give
        // ACTION_DOWN on the first, ACTION_MOVE onto each later one, then ACTION_UP on the last,
        // so 3 dots send 4 events.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.centerX(dots[i]), view.centerY(dots[i]), 0));
        }
        int last = dots[dots.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.centerX(last), view.centerY(last), 0));
    }

    private static String prompt(GestureLockActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_prompt)).getText().toString();
    }

    @Test
    public void setThenVerifyGesture() throws Exception {
        logIn();
        GestureLockActivity set = open(GestureLockActivity.GestureMode.SET);
        GestureLockHelper helper = GestureLockHelper.getInstance(set);
        helper.reset();
        draw(set, 0, 1, 2);
        assertEquals(set.getString(R.string.lable_gesture_too_short, 4), prompt(set));
        // This four-dot drawing is accepted as a first pass; the next differs only in its last dot
        // (4 instead of 5), so the confirmation fails.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 4);
        assertEquals(set.getString(R.string.lable_gesture_not_same), prompt(set));
        // These two identical drawings finish the activity, so the mismatch above must have
        // dropped the first pass rather than comparing against 0,1,2,5.
        draw(set, 0, 4, 8, 5);
        draw(set, 0, 4, 8, 5);
        assertTrue(set.isFinishing());
        assertTrue(helper.isSet());
        // The stored pattern is the dot indices in the order they were drawn.
        assertArrayEquals(new int[]{0, 4, 8, 5}, helper.getGesture());

        GestureLockActivity verify = open(GestureLockActivity.GestureMode.VERIFY);
        draw(verify, 0, 4, 8, 6);
        assertEquals(verify.getString(R.string.lable_gesture_wrong, 4), prompt(verify));
        assertFalse(verify.isFinishing());
        draw(verify, 0, 4, 8, 5);
        assertTrue(verify.isFinishing());
        // The helper reports 5 once the right pattern is drawn, although the wrong try's prompt
        // showed 4.
        assertEquals(5, helper.getErrorCount());
    }

    @Test
    public void fiveWrongGesturesLogOut() throws Exception {
        logIn();
        GestureLockActivity verify = open(GestureLockActivity.GestureMode.VERIFY);
        GestureLockHelper helper = GestureLockHelper.getInstance(verify);
        helper.reset();
        // The saved pattern 2,4,6,8 shares no order with the drawn 0,1,2,3, so all five tries
        // count as wrong.
        helper.saveGesture(java.util.Arrays.asList(2, 4, 6, 8));
        for (int i = 0; i < 5; i++) {
            draw(verify, 0, 1, 2, 3);
        }
        assertFalse(helper.isSet());
        assertEquals(LoginActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());
    }
}
