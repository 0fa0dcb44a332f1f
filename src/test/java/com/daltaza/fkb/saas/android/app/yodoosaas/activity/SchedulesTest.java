/*
 * Drives the schedule screens end to end on Robolectric's simulated Android. Each test logs in or
 * switches users with the base case helpers, and builds its data either through the screens or
 * directly through api() calls. It then walks from one activity to the next with next(...) and
 * hands each sub-screen's result back with answer(...). Asynchronous work is awaited by polling
 * with idleUntil, so an assertion reads a list or flag only after it has settled. Results are
 * checked on screen and also by reading the calendar again for a timestamp and searching it with
 * find. Tests that act as two users switch back with loginAs(mobile) before opening screens, so
 * each screen loads as the main test account.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Activities are built and driven in the same process, and results and started intents are read
 * from their Robolectric shadows instead of a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest extends ScheduleTestCase {

    /** The month calendar opens on today with today's schedules listed under it. */
    @Test
    public void viewCalendar() throws Exception {
        MainActivity main = openMain();
        // The schedule is created before the screen opens, so the screen's first load from the
        // server already includes it.
        create("Standup", today(10, 0), null);
        // The screen is reached from the main screen's Work tab entry labelled Schedule, the same
        // way a user gets there.
        ScheduleActivity screen = (ScheduleActivity) fromWorkTab(main, "Schedule");
        ListView list = (ListView) screen.findViewById(R.id.lv_report);
        // The test reads the created schedule at position 1, not 0, so it waits until the adapter
        // holds more than one row.
        idleUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals("Standup", ((Schedule) list.getAdapter().getItem(1)).getName());
        // GONE on the empty-state view shows that the list, not the placeholder, is on screen.
        assertEquals(View.GONE, screen.findViewById(R.id.none_schedule).getVisibility());
    }

    /** A weekly schedule with a colleague, made on the form with its repeat screen. */
    @Test
    public void createSchedule() throws Exception {
        // Logs in and adds one colleague; the participant steps below reach that colleague through
        // the colleague field.
        logIn();
        addColleague("Bob");
        ScheduleActivity calendar = open(ScheduleActivity.class, new Intent());
        // The calendar's right title button starts the create form.
        calendar.findViewById(R.id.ib_title_right).performClick();
        CreateScheduleActivity form = next(calendar, CreateScheduleActivity.class);
        ((EditText) form.findViewById(R.id.et_title)).setText("Planning");

        // Repeat settings are edited on their own screen, and answer passes that screen's result
        // intent to the form so the form's result handler runs as it would on a device.
        form.findViewById(R.id.ll_repeat).performClick();
        RepeatSetActivity repeat = next(form, RepeatSetActivity.class);
        ((CheckBox) repeat.findViewById(R.id.cb_repeat)).setChecked(true);
        ((RadioButton) repeat.findViewById(R.id.rb_week)).setChecked(true);
        ((RadioButton) repeat.findViewById(R.id.rb_count)).setChecked(true);
        ((EditText) repeat.findViewById(R.id.et_count)).setText("3");
        // Confirming with the right title button sets the result that the next line hands back; if
        // it is not passed on, the form keeps its previous repeat text.
        repeat.findViewById(R.id.btn_title_right).performClick();
        answer(form, shadowOf(repeat).getResultIntent());
        // Weekly with a count of three is summarised in this text, with the full-width comma the
        // form writes.
        assertEquals("Every 1 week(s)，3 times", text(form, R.id.tv_repeat));

        // On the first tap the picker is answered directly with the colleague's chat id, so the
        // participants label then names that colleague.
        form.findViewById(R.id.rl_participants).performClick();
        answer(form, picked(colleague.getEasemobId()));
        assertEquals("Bob", text(form, R.id.tv_participants));
        // A second tap now opens the participant screen, which lists the one picked colleague
        // among the not-yet-confirmed users.
        form.findViewById(R.id.rl_participants).performClick();
        JoinUserActivity participants = next(form, JoinUserActivity.class);
        assertEquals(1, ((AdapterView<?>) participants.findViewById(R.id.gv_unconfirm)).getCount());
        // Backing out still produces a result intent, and that intent is passed back so the form
        // ends in the state a device would leave it in.
        participants.onBackPressed();
        answer(form, shadowOf(participants).getResultIntent());

        // The long detail text is typed on its own screen and returned to the form the same way as
        // the other sub-screens.
        form.findViewById(R.id.rl_schedule_detail).performClick();
        EditLongContentActivity detail = next(form, EditLongContentActivity.class);
        ((EditText) detail.findViewById(R.id.et_content)).setText("Plan the next sprint");
        detail.findViewById(R.id.btn_title_right).performClick();
        answer(form, shadowOf(detail).getResultIntent());

        form.findViewById(R.id.rl_enclosure).performClick();
        EnclosureActivity files = next(form, EnclosureActivity.class);
        // onFileSelected is called directly instead of going through a file picker; the attachment
        // row is added asynchronously, so the test waits for exactly one row before leaving.
        files.onFileSelected(file("agenda.txt", "1. Goals").getPath());
        idleUntil(() -> ((ViewGroup) files.findViewById(R.id.ll_enclosures)).getChildCount() == 1);
        files.onBackPressed();
        answer(form, shadowOf(files).getResultIntent());
        // With at least one attachment, the enclosure label reads View.
        assertEquals("View", text(form, R.id.tv_enclosure));
        form.findViewById(R.id.btn_save).performClick();
        // Saving finishes the form only after the server call returns, so this wait guards the
        // server reads below.
        idleUntil(form::isFinishing);

        // The saved schedule is read back from the calendar for the current time instead of from
        // the form's state.
        Schedule made = find(calendar(System.currentTimeMillis()), "Planning", 0);
        // Each value set on a sub-screen is checked on the stored record: the weekly unit, the end
        // value "3", the colleague as first participant with status 0 because they have not
        // answered, the detail text, and a file path ending in the attachment name.
        assertEquals(CommonConstants.RepeatUnit.A_WEEK.getCode(), made.getRepeatType());
        assertEquals("3", made.getEndValue());
        assertEquals(colleague.getId(), made.getScheduleUsers().get(0).getUserId());
        assertEquals(0, made.getScheduleUsers().get(0).getStatus());
        assertEquals("Plan the next sprint", made.getContent());
        assertTrue(made.getFiles().endsWith("/agenda.txt"));
    }

    /** Attachments all removed again on their screen leave the form with none. */
    @Test
    public void removeAllAttachments() throws Exception {
        logIn();
        ScheduleActivity calendar = open(ScheduleActivity.class, new Intent());
        calendar.findViewById(R.id.ib_title_right).performClick();
        CreateScheduleActivity form = next(calendar, CreateScheduleActivity.class);
        form.findViewById(R.id.rl_enclosure).performClick();
        EnclosureActivity files = next(form, EnclosureActivity.class);
        // First one attachment is added and returned, so the form's label reads View before
        // anything is removed.
        files.onFileSelected(file("agenda.txt", "1. Goals").getPath());
        ViewGroup added = files.findViewById(R.id.ll_enclosures);
        idleUntil(() -> added.getChildCount() == 1);
        files.onBackPressed();
        answer(form, shadowOf(files).getResultIntent());
        assertEquals("View", text(form, R.id.tv_enclosure));

        form.findViewById(R.id.rl_enclosure).performClick();
        // Reopening the screen lists the earlier attachment again, so child 0's delete icon refers
        // to it.
        EnclosureActivity again = next(form, EnclosureActivity.class);
        ViewGroup listed = again.findViewById(R.id.ll_enclosures);
        listed.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // The row is removed at once on the click, so no wait is needed before counting.
        assertEquals(0, listed.getChildCount());
        again.onBackPressed();
        answer(form, shadowOf(again).getResultIntent());
        // When every attachment is gone the label becomes the empty string rather than keeping
        // View.
        assertEquals("", text(form, R.id.tv_enclosure));
    }

    /** One occurrence of a weekly schedule changed from its detail; the others stay. */
    @Test
    public void editOneOccurrence() throws Exception {
        logIn();
        // A repeating schedule at 10:00 today, with end value "3".
        create("Weekly sync", today(10, 0), null, CommonConstants.RepeatFlag.REPEAT, "3");
        ScheduleActivity calendar = openCalendar();
        ListView list = (ListView) calendar.findViewById(R.id.lv_report);
        // Position 1 is the schedule row, as in viewCalendar; a null view is allowed because the
        // click listener receives the position and id along with that view.
        list.performItemClick(null, 1, 0);
        ScheduleDetailActivity detail = next(calendar, ScheduleDetailActivity.class);
        assertEquals("Weekly sync", text(detail, R.id.tv_title));
        // On a schedule the user owns, the detail's right title button opens the edit form.
        detail.findViewById(R.id.btn_title_right).performClick();
        CreateScheduleActivity form = next(detail, CreateScheduleActivity.class);
        ((EditText) form.findViewById(R.id.et_title)).setText("Moved sync");
        form.findViewById(R.id.btn_save).performClick();
        // Saving a repeating schedule brings up two choices in a row; options 1 and 2, picked in
        // this order, limit the change to this one occurrence, as the assertions below show.
        chooseOption(1);
        chooseOption(2);
        idleUntil(form::isFinishing);

        // Today's slot now holds the new title and no longer the old one, while the occurrence at
        // today(10, 7) keeps the old title, so the rest of the series is untouched.
        assertEquals("Moved sync", find(calendar(today(10, 0)), "Moved sync", today(10, 0)).getName());
        assertEquals(null, find(calendar(today(10, 0)), "Weekly sync", today(10, 0)));
        assertTrue(find(calendar(today(10, 7)), "Weekly sync", today(10, 7)) != null);
    }

    /** Bob's schedule "Review" today at 15, which I accepted; its detail opened from my calendar. */
    private ScheduleDetailActivity openAcceptedReview() throws Exception {
        // The colleague creates Review with this user's id, passed as a string, as participant;
        // logging back in as mobile makes the rest of the setup act as this user.
        User me = logIn();
        String bob = addColleague("Bob");
        loginAs(bob);
        Schedule review = create("Review", today(15, 0), String.valueOf(me.getId()));
        loginAs(mobile);
        // Acceptance goes through the API instead of the screen, and await blocks until the
        // callback fires, so the calendar loads with the schedule already accepted.
        ApiResult<String> accepted = new ApiResult<>();
        api().confirmSchedule(CommonConstants.ScheduleConflictStatus.CONFIRM, review.getId(), accepted);
        accepted.await();
        ScheduleActivity calendar = openCalendar();
        ListView list = (ListView) calendar.findViewById(R.id.lv_report);
        // Position 1 is the accepted schedule, whose detail the callers check.
        list.performItemClick(null, 1, 0);
        return next(calendar, ScheduleDetailActivity.class);
    }

    /** A colleague's schedule I accepted: its detail, then I quit it. */
    @Test
    public void detailAndQuit() throws Exception {
        ScheduleDetailActivity detail = openAcceptedReview();
        // The colleague is shown as promoter, and the edit button is hidden because this user only
        // takes part.
        assertEquals("Bob", text(detail, R.id.tv_promoter));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_title_right).getVisibility());
        // Quitting asks for confirmation first; once confirmed, the detail finishes with RESULT_OK
        // so the screen that opened it can refresh.
        detail.findViewById(R.id.btn_quit).performClick();
        confirmDialog();
        idleUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // After quitting, the schedule no longer appears in the calendar at its time.
        assertEquals(null, find(calendar(today(15, 0)), "Review", 0));
    }

    /** The chat with the schedule's participants opens from its detail. */
    @Test
    public void chatWithParticipants() throws Exception {
        ScheduleDetailActivity detail = openAcceptedReview();
        detail.findViewById(R.id.btn_chat).performClick();
        // The chat screen starts after an asynchronous step; peek leaves the intent queued, so
        // getNextStartedActivity on the next line still finds it.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with a groupId extra, and only its prefix is checked.
        assertTrue(chat.getStringExtra("groupId").startsWith("group"));
    }

    /** An invitation that clashes with my schedule: its conflicts, then I accept it. */
    @Test
    public void answerInvitation() throws Exception {
        User me = logIn();
        // Lunch at 12:00 belongs to this user; the colleague's Budget starts 1800000 ms (30
        // minutes) later and invites this user, so the two clash.
        create("Lunch", today(12, 0), null);
        String bob = addColleague("Bob");
        loginAs(bob);
        create("Budget", today(12, 0) + 1800000L, String.valueOf(me.getId()));
        loginAs(mobile);

        ScheduleActivity calendar = openCalendar();
        // The status icon becomes visible once the unanswered invitations are known, and only then
        // is the invitation button tapped.
        idleUntil(() -> calendar.findViewById(R.id.iv_status).getVisibility() == View.VISIBLE);
        calendar.findViewById(R.id.btn_no_schedule).performClick();
        NoScheduleActivity invitations = next(calendar, NoScheduleActivity.class);
        ListView list = (ListView) invitations.findViewById(R.id.lv_schedule);
        idleUntil(() -> rows(list) > 0);
        // The first data row comes after any header views, so its position equals the header
        // count, and the child view at that index is passed along with it.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        ScheduleDetailActivity detail = next(invitations, ScheduleDetailActivity.class);
        // The time-conflict marker appears because Budget overlaps Lunch.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_time_conflict).getVisibility());

        detail.findViewById(R.id.tv_time_conflict).performClick();
        ConflictActivity conflicts = next(detail, ConflictActivity.class);
        ListView clashing = (ListView) conflicts.findViewById(R.id.lv_schedule);
        idleUntil(() -> rows(clashing) > 0);
        // The conflict list's first data row, after its headers, is the clashing Lunch.
        Schedule lunch = (Schedule) clashing.getAdapter().getItem(clashing.getHeaderViewsCount());
        assertEquals("Lunch", lunch.getName());

        // Confirming hides the answer buttons; the test then finishes the detail itself to show
        // that it set RESULT_OK for the invitation list.
        detail.findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> detail.findViewById(R.id.ll_confirm).getVisibility() == View.GONE);
        detail.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Once accepted, Budget is in the calendar and flagged as a conflict.
        assertTrue(find(calendar(today(12, 0)), "Budget", 0).isConflict());
    }

    /** I choose a colleague to follow and see his open schedules. */
    @Test
    public void followColleague() throws Exception {
        logIn();
        String bob = addColleague("Bob");
        loginAs(bob);
        // The colleague creates a schedule with no participants, which is what this user should
        // see after following them.
        create("Client visit", today(9, 0), null);
        loginAs(mobile);

        UserScheduleActivity screen = open(UserScheduleActivity.class, new Intent());
        // the picker opens once the server said that I follow nobody yet
        idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // The picker's result carries the colleague's chat id, which chooses whom to follow.
        answer(screen, picked(colleague.getEasemobId()));
        ListView list = (ListView) screen.findViewById(R.id.lv_report);
        // As on the calendar, the first schedule sits at position 1, and the title names whose
        // schedules these are.
        idleUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals("Client visit", ((Schedule) list.getAdapter().getItem(1)).getName());
        assertEquals("Bob's schedule", screen.getTitle().toString());
    }

    /** A declined invitation leaves both my calendar and my invitations; the organizer can't quit. */
    @Test
    public void declinedInvitationIsGone() throws Exception {
        User me = logIn();
        String bob = addColleague("Bob");
        loginAs(bob);
        // The colleague organises Party with this user as participant, then tries to quit it while
        // still acting as the organiser.
        Schedule party = create("Party", today(18, 0), String.valueOf(me.getId()));
        ApiResult<String> quit = new ApiResult<>();
        api().quitSchedule(ScheduleDetailActivity.ScheduleUpdateScope.Currtent, today(18, 0), party.getId(), quit);
        // The wait is on a nonzero status instead of await, and the test expects the exact code
        // 1030 for the organiser's quit.
        idleUntil(() -> quit.status != 0);
        assertEquals(1030, quit.status);
        loginAs(mobile);
        ApiResult<String> declined = new ApiResult<>();
        // Declining is sent as the CONFLICT status through confirmSchedule.
        api().confirmSchedule(CommonConstants.ScheduleConflictStatus.CONFLICT, party.getId(), declined);
        declined.await();
        // Declined, Party is gone from the calendar, and the unconfirmed list fetched with these
        // arguments is empty.
        assertEquals(null, find(calendar(today(18, 0)), "Party", 0));
        ApiResult<List<Schedule>> pending = new ApiResult<>();
        api().getUnconfirmedSchedules(false, 1, 20, pending);
        assertTrue(pending.await().isEmpty());
    }

    /** Changing a weekly schedule from its second occurrence on ends the old series there. */
    @Test
    public void editFromOccurrenceOnSplitsTheSeries() throws Exception {
        logIn();
        // A repeating series at 08:00 today with end value "3".
        Schedule sync = create("Sync", today(8, 0), null, CommonConstants.RepeatFlag.REPEAT, "3");
        ApiResult<Schedule> changed = new ApiResult<>();
        // Updates from the second occurrence at today(8, 7) with scope CurrtentAndAfter: the new
        // title Sync 2 runs from today(9, 7) to today(10, 7), weekly, and ends after a count of
        // "2".
        api().updateScheduleWithFields(ScheduleDetailActivity.ScheduleUpdateScope.CurrtentAndAfter, today(8, 7),
                sync.getId(), "Sync 2", today(9, 7), today(10, 7), CommonConstants.AllDayFlag.NOT_ALL_DAY,
                CommonConstants.RepeatFlag.REPEAT, CommonConstants.RepeatUnit.A_WEEK, null, CommonConstants.EndRule.COUNT,
                "2", "", "", null, CommonConstants.VisibilityScope.NOT_PUBLIC, "", null, 1,
                CommonConstants.RemindInterval.NONE, null, false, null, changed);
        changed.await();
        // The first occurrence keeps its old title, and the second no longer belongs to the old
        // series.
        assertTrue(find(calendar(today(8, 0)), "Sync", today(8, 0)) != null);
        assertEquals(null, find(calendar(today(8, 7)), "Sync", today(8, 7)));
        // The new series has a count of 2, so it holds today(9, 7) and today(9, 14) but nothing at
        // today(9, 21).
        assertTrue(find(calendar(today(9, 14)), "Sync 2", today(9, 14)) != null);
        assertEquals(null, find(calendar(today(9, 21)), "Sync 2", today(9, 21)));
        // The old series now ends before its third slot, so no schedule named Sync starts exactly
        // at today(8, 14).
        assertFalse(calendar(today(8, 14)).stream().anyMatch(s -> s.getName().equals("Sync")
                && s.getStartDate() == today(8, 14)));
    }
}
