/*
 * Shared base for the schedule and work report tests: it empties the static schedule cache before
 * each test, creates colleagues and schedules through the app's api, and reads a month of the
 * calendar back. Screens are opened with Robolectric and driven through its shadows; next and
 * answer work as a pair, next opening the screen an activity started for a result and remembering
 * its intent, answer handing a result back to that activity. Most helpers are static and use the
 * application from RuntimeEnvironment, so they need no screen; colleague is the one piece of
 * per-test state, set by addColleague.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.MySchedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the schedule and work report tests: colleagues, screens opened and answered. */
public abstract class ScheduleTestCase extends MainScreenTestCase {

    /** A new process: no month of an earlier test's user in the schedule cache. */
    @Before
    public void clearScheduleCache() {
        // Both static collections outlive a test in the same JVM, so both are emptied, the loaded
        // months and the pending schedules alike.
        CommonConstants.ScheduleCache.schedulesByDate.clear();
        CommonConstants.ScheduleCache.pendingSchedules.clear();
    }

    /**
     * Every api call in this class goes through this instance, bound to the test application.
     */
    static DaltazaApi api() {
        return DaltazaApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Today at the hour given, plus days. */
    static long today(int hour, int days) {
        // Uses the default time zone; minutes, seconds and milliseconds are zeroed so the result
        // can match a schedule's start exactly in find. Days are added after the fields are set,
        // so Calendar rolls over months: the 31st plus 1 day gives the 1st of the next month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis();
    }

    static String month(long time) {
        // Formats the time with the app's year-month format, the key getMonthSchedules takes.
        return CommonConstants.yearMonthFormat.format(time);
    }

    /**
     * A colleague who joins my company through an invitation, made with the app's api; then I am
     * logged in again and the app loads the colleagues. Returns his mobile; his user is colleague.
     */
    User colleague;

    /**
     * The invitation is taken under my login first; the new number then gets a register code, logs
     * in with the shared password, and joins through the invitation's path using the id from that
     * login.
     */
    String addColleague(String name) throws Exception {
        String me = mobile;
        ApiResult<String> invitation = new ApiResult<>();
        api().getInvitation(0, invitation);
        String path = invitation.await();
        // A mobile number from 136 and the last eight decimal digits of nanoTime, zero-padded: a
        // remainder of 1234 gives 13600001234.
        String his = "136" + String.format("%08d", System.nanoTime() % 100000000L);
        ApiResult<String> code = new ApiResult<>();
        api().sendRegisterCode(his, code);
        code.await();
        ApiResult<User> registered = new ApiResult<>();
        api().loginWithPassword(his, "secret1", registered);
        ApiResult<Organisation> joined = new ApiResult<>();
        api().joinOrganisationByInvitation(path, name, registered.await().getId(), joined);
        joined.await();
        // The colleague is logged in only after joining, so the returned user reflects his
        // membership; logging me back in afterwards makes later calls run as me.
        colleague = loginAs(his);
        loginAs(me);
        ApiResult<List<User>> users = new ApiResult<>();
        // Colleagues are fetched after my login is restored, so the repository holds my company's
        // users, the new one included.
        UserRepository.getInstance(RuntimeEnvironment.getApplication()).fetchUsers(users);
        users.await();
        return his;
    }

    /**
     * Every account in these tests uses the password "secret1".
     */
    static User loginAs(String mobile) throws Exception {
        ApiResult<User> user = new ApiResult<>();
        api().login(mobile, "secret1", user);
        return user.await();
    }

    /**
     * Creates a one-hour schedule at start; with a repeat flag it repeats weekly and ends after
     * count occurrences, everything else fixed.
     */
    static Schedule create(String title, long start, String participants, CommonConstants.RepeatFlag repeat, String count) throws Exception {
        ApiResult<Schedule> created = new ApiResult<>();
        api().createSchedule(title, start, start + 3600000L, CommonConstants.AllDayFlag.NOT_ALL_DAY, repeat,
                CommonConstants.RepeatUnit.A_WEEK, null, CommonConstants.EndRule.COUNT, count, "Room 1", "Notes", null,
                CommonConstants.VisibilityScope.ALL_WORKMATES, "", participants, 1, CommonConstants.RemindInterval.NONE,
                null, null, created);
        return created.await();
    }

    /**
     * A single, non-repeating schedule: the count is "1".
     */
    static Schedule create(String title, long start, String participants) throws Exception {
        return create(title, start, participants, CommonConstants.RepeatFlag.NOT_REPEAT, "1");
    }

    /** My calendar's occurrences in the month of the time given. */
    static List<Schedule> calendar(long time) throws Exception {
        // Flattens the month's per-day lists into one list, so a repeating schedule appears once
        // per occurrence.
        ApiResult<List<MySchedule>> days = new ApiResult<>();
        api().getMonthSchedules(month(time), days);
        List<Schedule> all = new ArrayList<>();
        for (MySchedule day : days.await()) {
            all.addAll(day.getScheduleList());
        }
        return all;
    }

    /**
     * A start of 0 matches any start; the first match is returned, or null if none matches.
     */
    static Schedule find(List<Schedule> list, String name, long start) {
        for (Schedule s : list) {
            if (s.getName().equals(name) && (start == 0 || s.getStartDate() == start)) {
                return s;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup runs the activity through create, start and resume; idle then lets queued work
        // finish before the screen is used.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Intent of the screen next opened last, used by answer when the activity has started nothing
     * new since.
     */
    private static Intent lastStarted;

    /** The screen the activity started for a result, opened. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Robolectric records a start for a result in two queues; both are consumed so the next
        // call sees the next start in each.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        // Fails when the activity started a different screen than expected.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        lastStarted = started.intent;
        return open(type, started.intent);
    }

    /** Hands the screen the answer of the screen it started last for a result. */
    static void answer(Activity from, Intent data) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        // receiveResult needs the intent that was started, to find its request code; without a
        // fresh start the one next remembered is used.
        shadowOf(from).receiveResult(started == null ? lastStarted : started.intent, Activity.RESULT_OK, data);
        idle();
    }

    static Intent picked(String... chatIds) {
        // Result data for answer: the chosen chat ids under "newmembers".
        return new Intent().putExtra("newmembers", chatIds);
    }

    /** Taps option (from 1) of the bottom menu on top. */
    static void chooseOption(int which) throws Exception {
        // Options count from 1, so option 1 is child 0 of the latest dialog's option row.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.ll_sheet_options)).getChildAt(which - 1).performClick();
        idle();
    }

    static void confirmDialog() throws Exception {
        // Taps the positive button of the latest dialog, then lets its work run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idle();
    }

    /** The screen a tap on the work tab's entry of that name opens (the app's way in). */
    static Activity fromWorkTab(MainActivity main, String name) throws Exception {
        // Each position is bound into a new holder, so every label can be read whatever the grid
        // has laid out; the first entry whose label matches is tapped and the activity it started
        // is opened.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycle_view_work);
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = (TextView) holder.itemView.findViewById(R.id.tv_work);
            // contentEquals compares the String with the label's CharSequence by content, whatever
            // its type.
            if (label != null && name.contentEquals(label.getText())) {
                holder.itemView.findViewById(R.id.rela_root).performClick();
                Intent intent = shadowOf(main).getNextStartedActivity();
                return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            }
        }
        // No entry with that label: the test fails.
        throw new AssertionError("No entry " + name);
    }

    /** A file of the text in the app's cache. */
    static File file(String name, String text) throws Exception {
        // Overwrites any cache file of that name with the text's UTF-8 bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    static ScheduleActivity openCalendar() throws Exception {
        ScheduleActivity screen = open(ScheduleActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.lv_report);
        // getCount includes header and footer rows, unlike rows, so more than one item means the
        // calendar list has loaded.
        idleUntil(() -> list.getAdapter().getCount() > 1);
        return screen;
    }

    static int rows(ListView list) {
        // Header and footer rows are subtracted: 5 items with one header and one footer give 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(Activity screen, int id) {
        // The view with that id must be a TextView, or the cast fails.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
