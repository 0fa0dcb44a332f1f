/*
 * Builds the intent for the schedule detail screen in one place and starts it. The Schedule
 * overloads serialise through JsonUtils.toJson, and all of them end in createIntent, which puts
 * the extras both flat and nested under intent_bundle. Screen callers start the screen for a
 * result, while the context variant starts it in a new task.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScheduleDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;

/**
 * Opens the schedule detail screen. It gets "schedule" (the schedule as JSON), "userSchedule"
 * (true when opened from a colleague's calendar), "fromConflict" (opened from the conflict list)
 * and "selectedTime" (start of the occurrence shown, in ms; 0 for the schedule's own start).
 */
public class ScheduleNavigator {

    /**
     * The result comes back to the activity's onActivityResult with requestCode.
     */
    public static void navigate(Activity activity, Schedule schedule, boolean userSchedule, boolean fromConflict,
                                long selectedTime, int requestCode) {
        openSchedule(activity, JsonUtils.toJson(schedule), userSchedule, fromConflict, selectedTime, requestCode);
    }

    /**
     * For a caller that already holds the JSON, which is passed on unchanged.
     */
    public static void navigateWithScheduleExtra(Activity activity, String scheduleJson, boolean userSchedule,
                                                 boolean fromConflict, long selectedTime, int requestCode) {
        openSchedule(activity, scheduleJson, userSchedule, fromConflict, selectedTime, requestCode);
    }

    public static void openSchedule(Activity activity, Schedule schedule, boolean userSchedule, boolean fromConflict,
                                    long selectedTime, int requestCode) {
        openSchedule(activity, JsonUtils.toJson(schedule), userSchedule, fromConflict, selectedTime, requestCode);
    }

    public static void openSchedule(Activity activity, String scheduleJson, boolean userSchedule, boolean fromConflict,
                                    long selectedTime, int requestCode) {
        activity.startActivityForResult(createIntent(activity, scheduleJson, userSchedule, fromConflict, selectedTime),
                requestCode);
    }

    /**
     * Opens one of my schedules from outside a screen (e.g. a reminder), in a new task.
     */
    public static void openSchedule(Context context, Schedule schedule, long selectedTime) {
        // Always opened as my own schedule, not from the conflict list.
        Intent intent = createIntent(context, JsonUtils.toJson(schedule), false, false, selectedTime);
        // Android needs this flag to start an activity from a context that is not an activity,
        // such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts a screen with a shared-element transition from the given view.
     */
    public static void startWithTransition(Activity activity, Class<?> target, Bundle extras, View sharedView,
                                           String transitionName) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
            // The same extras also go nested under intent_bundle, as in createIntent, so the
            // target screen can read either form.
            intent.putExtra("intent_bundle", extras);
        }
        // The animation runs only when the shared view in the target layout carries the same
        // transition name.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    private static Intent createIntent(Context context, String scheduleJson, boolean userSchedule, boolean fromConflict,
                                       long selectedTime) {
        Bundle bundle = new Bundle();
        bundle.putString("schedule", scheduleJson);
        bundle.putBoolean("userSchedule", userSchedule);
        bundle.putBoolean("fromConflict", fromConflict);
        bundle.putLong("selectedTime", selectedTime);
        // The target screen is fixed; callers choose only the extras and how the screen is
        // started.
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("intent_bundle", bundle);
        return intent;
    }
}
