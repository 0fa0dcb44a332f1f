/*
 * Robolectric tests that drive the app's entry points that have no screen of their own (push
 * broadcasts, notification taps, boot receivers, alarm-started services, the session-rejected
 * handler and the resume-from-background check) and assert on what they leave behind: started
 * activities and services, scheduled alarms, posted notifications and shown dialogs. Pushes arrive
 * as broadcasts built by push(), which the MessageReceiver stub dispatches by their event extra.
 * Two tests reset process-wide singletons before use, because those can still hold an application
 * from an earlier test. The openMain, logIn, idle and idleUntil helpers come from
 * MainScreenTestCase.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AliPopupActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.IOSDialogActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainScreenTestCase;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WebActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ScheduleReminderManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignRemark;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.service.ScheduleNotifyService;
import com.daltaza.fkb.saas.android.app.yodoosaas.service.SignService;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignDbHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AlarmUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GestureLockHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entry points that run without a screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest extends MainScreenTestCase {
    /**
     * The Robolectric application; shadowOf(app) records the activities and services that the
     * receivers start from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The MessageReceiver stub picks its hook from the event extra. For example, "message" calls
     * onMessage with a CPushMessage built from the messageId, title and content extras.
     */
    private static Intent push(String event) {
        return new Intent(MessageReceiver.ACTION).putExtra(MessageReceiver.EXTRA_EVENT, event);
    }

    /** A data push reaches the main screen's lists and badge through AliPushService. */
    @Test
    public void pushMessageUpdatesMainScreen() throws Exception {
        MainActivity main = openMain();
        // With the "message" event, title and content become the CPushMessage's title and content,
        // and no messageId is set. The content is JSON text holding one notice.
        app.sendBroadcast(push("message").putExtra("title", "实时消息数据更新")
                .putExtra("content", "{\"uuid\":\"p1\",\"type\":0,\"category\":3,\"content\":\"Claim approved\"}"));
        // Lets the work the receiver posted run before the main screen's lists are read.
        idle();
        assertEquals(1, main.getNoticeMessages().size());
        assertEquals("Claim approved", main.getNoticeMessages().get(0).getContent());
    }

    /** Tapping a notification opens the item it names; a vendor-channel tap goes through the main screen. */
    @Test
    public void notificationTapOpensItsTarget() throws Exception {
        User user = logIn();
        // The "clickedWithNoAction" event hands extraMap on as raw JSON text, so the JSON numbers
        // stay numbers.
        app.sendBroadcast(push("clickedWithNoAction").putExtra("extraMap",
                "{\"category\":9,\"type\":1,\"index\":\"12\",\"senderId\":" + user.getId() + "}"));
        idle();
        // Pops the activity that the receiver started from the application context.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.getComponent().getClassName().endsWith(".ScheduleDetailActivity"));
        // The schedule travels as JSON inside the "intent_bundle" bundle, and the push's index 12
        // becomes its id.
        assertTrue(opened.getBundleExtra("intent_bundle").getString("schedule").contains("\"id\":12"));

        // The vendor-channel path gives every extraMap value as a string, matching what the
        // AndroidPopupActivity stub expects: a JSON object of strings.
        Intent popup = new Intent(app, AliPopupActivity.class).putExtra("extraMap",
                "{\"category\":\"9\",\"type\":\"1\",\"index\":\"12\",\"sendDate\":\"0\",\"senderId\":\"" + user.getId() + "\"}");
        // create() alone is enough, because the stub calls onSysNoticeOpened straight after
        // onCreate.
        AliPopupActivity popupActivity = Robolectric.buildActivity(AliPopupActivity.class, popup).create().get();
        Intent toMain = shadowOf(popupActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The main screen, opened with the intent the popup forwarded, is what starts the detail
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(".ScheduleDetailActivity"));
    }

    /** After a reboot the sign reminders are set again; the alarm posts the reminder. */
    @Test
    public void bootReArmsSignRemindersAndAlarmNotifies() throws Exception {
        // Set two minutes ahead so that the reminder's minute is still in the future after the
        // "HH:mm" format drops the seconds.
        long at = System.currentTimeMillis() + 120000L;
        // The weekday is written the way AlarmUtil writes it, so the stored reminder applies to
        // today.
        String today = AlarmUtil.getWeekDay(app, new Date());
        SignRemark remark = new SignRemark(new SimpleDateFormat("HH:mm").format(new Date(at)), "", today, true, null);
        SignDbHelper.getInstance(app).getSignRemarkDao().create(remark);

        // The boot receiver only starts SignService; no alarm exists until that service runs.
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SignService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SignService.class, service).create().startCommand(0, 1);
        // The saved reminder is minute-precise. With at at 10:05:40, the remark reads "10:05", so
        // the alarm fires about 40 s before at; the 61000 ms tolerance covers up to a full minute.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(Math.abs(alarm.getTriggerAtMs() - at) < 61000L);
        assertEquals(SignReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Fires the alarm by handing its saved intent to SignReceiver directly.
        new SignReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // size() counts the notifications currently posted; exactly one is expected.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** The schedule reminder runs each minute after a boot; a schedule that is due shows its reminder. */
    @Test
    public void dueScheduleShowsReminder() throws Exception {
        User user = logIn();
        ScheduleReminderManager.clearInstance(); // a singleton of an earlier test's application
        new StartServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The tick repeats every 60000 ms, which is one minute.
        assertEquals(60000L, alarm.getIntervalMs());
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ScheduleNotifyService.class.getName(), tick.getComponent().getClassName());

        Schedule schedule = new Schedule();
        schedule.setId(77);
        schedule.setName("Standup");
        schedule.setUserId(user.getId());
        // The schedule starts in 5 minutes and warns 5 minutes ahead, so its reminder falls due at
        // about now.
        schedule.setStartDate(System.currentTimeMillis() + 300000L);
        schedule.setEndDate(System.currentTimeMillis() + 900000L);
        schedule.setWarn(CommonConstants.RemindInterval.FIVE_MINUTES.getCode());
        ScheduleReminderManager.getInstance(app).saveSchedules(Collections.singletonList(schedule));
        // The tick intent the alarm would send is run here directly, after the schedule was saved
        // through the reminder manager.
        Robolectric.buildService(ScheduleNotifyService.class, tick.putExtra("neetGetSchedule", false)).create().startCommand(0, 1);
        // The reminder shows as a dialog, which may come up only after queued work runs, so the
        // test waits for one to be showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ScheduleReminderManager.getInstance(app).isReminded(schedule));
    }

    /**
     * A 90000 answer (the session is no longer valid) opens the dialog screen, one at a time;
     * closing it logs the user out, so the next start opens the login screen.
     */
    @Test
    public void sessionRejectedOpensDialog() throws Exception {
        MainActivity main = openMain();
        // A token the server no longer accepts, so the next request gets the 90000 answer.
        DaltazaApplication.getInstance().setToken("expired");
        HttpRequest.setErrorHandler(DaltazaApi.getInstance(app)); // not one of an earlier test's application
        DaltazaApi.getInstance(app).refreshUserInfo(new ApiResult<User>());
        // Waits until the error handler has started an activity.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.getComponent().getClassName().endsWith(".IOSDialogActivity"));
        // The manifest's singleTop launch mode keeps repeated rejections from stacking several
        // dialog screens.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(opened.getComponent(), 0).launchMode);
        Robolectric.buildActivity(IOSDialogActivity.class, opened).setup();
        // Closing the dialog is what logs the user out.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertFalse(ChatSdkHelper.getInstance().isLoggedIn());
        List<String> started = new ArrayList<>(); // a late answer of the main screen may open the dialog again
        // Drains every activity the main screen started. Their order is not fixed, so they are
        // collected and checked with contains.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            // An implicit intent such as ACTION_VIEW has no component, so its action is recorded
            // instead.
            started.add(next.getAction() != null ? next.getAction() : next.getComponent().getClassName());
        }
        assertTrue(started.contains(Intent.ACTION_VIEW)); // the download page
        assertTrue(started.contains(LoginActivity.class.getName()));
    }

    /** Coming back from the background to a screen asks for the gesture lock when one is set. */
    @Test
    public void gestureLockAskedOnResumeFromBackground() throws Exception {
        logIn();
        Intent intent = new Intent(app, WebActivity.class).putExtra("title", "t").putExtra("content", "about:blank");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        // A saved pattern (1, 2, 3, 4) means that a gesture lock is set.
        GestureLockHelper.getInstance(controller.get()).saveGesture(Arrays.asList(1, 2, 3, 4));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // With the app's only process marked as background, the screen's return counts as coming
        // back from the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // A full stop and restart cycle, so the screen runs its return path on resume.
        controller.pause().stop().restart().start().resume();
        Intent lock = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(lock.getComponent().getClassName().endsWith(".GestureLockActivity"));
    }
}
