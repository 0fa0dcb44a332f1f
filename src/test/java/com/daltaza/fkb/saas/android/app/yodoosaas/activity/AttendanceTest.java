/*
 * Drives the attendance screens under Robolectric as the company's test users and checks the
 * results against the attendance API. Static helpers set up server state directly through
 * AttendanceApi, such as a work site, punches or today's records. locate() feeds simulated GPS
 * locations until a screen reports that it is ready. Tests click through real activities, opening
 * each launched screen with next() and handing results back to the caller with answer(). Outcomes
 * are checked both on screen and by reading records back from the API, as whichever user logInAs
 * last selected.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrgConfiguration;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignRemark;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkLocationAndTime;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignDbHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AlarmUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance in Ann's company (ApprovalTestCase: Ann administers it, Bob and Cara are
 * members). The device is in Berlin; its fixes come in through the location manager, as a GPS
 * receiver delivers them, and reach the screens through the AMap location client.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends ApprovalTestCase {

    /**
     * Drops the cached SignDbHelper and AlarmUtil instances before each test, so signReminder's
     * database query and any alarm work start from an instance built in this test rather than one
     * kept from an earlier test.
     */
    @Before
    public void forgetSignSingletons() throws Exception {
        forgetSingletons(SignDbHelper.class, AlarmUtil.class);
    }
    /**
     * A point in central Berlin. LAT + 0.01 lies about 1.1 km north, since a hundredth of a degree
     * of latitude is roughly 1.11 km, and LAT + 0.05 lies about 5.6 km north.
     */
    static final double LAT = 52.520008, LNG = 13.404954;
    /**
     * All seven day names joined by commas, the form saveWorkSetting takes. manageWorkLocations
     * reads the same form back from getWorkingDays for Monday to Friday.
     */
    static final String EVERY_DAY = "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday";

    /**
     * Each call asks getInstance for the API bound to the current Robolectric application, so the
     * helpers keep no API reference between tests.
     */
    private static AttendanceApi api() {
        return AttendanceApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the organisation configuration and returns its id, the key under which work sites are
     * saved and listed. It sends a new request on every call rather than caching.
     */
    private static String settingId() throws Exception {
        ApiResult<OrgConfiguration> setting = new ApiResult<>();
        api().fetchOrgConfiguration("orgSetting/queryOrgSetting", setting);
        return setting.await().getId();
    }

    /** Ann's company's default work location, at the device's place, all day every day. */
    private static void workSite() throws Exception {
        ApiResult<String> saved = new ApiResult<>();
        // Running from "00:00" to "23:59" on all seven days puts any moment of a test run inside
        // working time. This is the site that theDefaultLocationCannotBeDeleted later fails to
        // delete.
        api().saveWorkSetting("site/saveSignInsSite", "Office", EVERY_DAY, "00:00", "23:59", "Unter den Linden 1",
                LAT, LNG, settingId(), true, saved);
        saved.await();
    }

    /**
     * Tests read index 0 after creating a single site; memberChoosesHisOwnWorkLocation is the only
     * test here that lists two sites.
     */
    private static List<WorkLocationAndTime> sites() throws Exception {
        ApiResult<List<WorkLocationAndTime>> sites = new ApiResult<>();
        api().fetchWorkLocations("site/findSignInsSite", settingId(), sites);
        return sites.await();
    }

    /** Delivers device fixes while the clock runs, until the condition holds. */
    static void locate(double lat, double lng, Callable<Boolean> until) throws Exception {
        // Enables the GPS provider before the first location is sent.
        LocationManager manager = gps();
        long end = System.currentTimeMillis() + 20000;
        while (!until.call()) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setAltitude(35);
            fix.setSpeed(0.4f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            // "satellites" is the usual Location extras key for the satellite count, filled in as
            // a GPS receiver reports it.
            extras.putInt("satellites", 7);
            fix.setExtras(extras);
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // A short real sleep lets work on other threads land before the condition is checked
            // again.
            Thread.sleep(20);
            assertTrue("condition not met", System.currentTimeMillis() < end);
        }
    }

    /**
     * Marks GPS as enabled on the application's LocationManager shadow, so screens checking for a
     * live provider find one. It returns the same manager that locate feeds.
     */
    private static LocationManager gps() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /** The sign screen, once it knows where the device is and how many punches were made today. */
    private static SignActivity signScreen(double lat, double lng) throws Exception {
        // Enables the provider before the activity is built, so the screen's setup already sees
        // GPS switched on.
        gps();
        return located(Robolectric.buildActivity(SignActivity.class).setup().get(), lat, lng);
    }

    private static SignActivity located(SignActivity sign, double lat, double lng) throws Exception {
        TextView place = sign.findViewById(R.id.tv_sign_location_detail);
        // Waits for two separate signals: the screen's canSign field and the place label no longer
        // showing the loading string. Locations keep coming until both are seen.
        locate(lat, lng, () -> sign.canSign && !sign.getString(R.string.sign_toast_on_loading).equals(place.getText().toString()));
        return sign;
    }

    private static String day() {
        // Today's date in the default time zone, in the yyyy-MM-dd form the records request takes.
        // The missed-punch form also builds its 09:00 time from this value.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static List<UserMySignData> today() throws Exception {
        ApiResult<List<UserMySignData>> records = new ApiResult<>();
        // Returns today's records of the user last passed to logInAs.
        api().fetchSignRecords("signin/findOneelf", day(), records);
        return records.await();
    }

    /** A punch as the sign screen sends it, at the device's place. */
    private static void punch(int type) throws Exception {
        ApiResult<String> done = new ApiResult<>();
        // Longitude is passed before latitude, both as strings. The type argument comes back
        // through getType: punchInAtWorkLocation shows 1 for an ordinary sign-in.
        api().submitSignIn("signin/createSignin", "Unter den Linden 1", String.valueOf(LNG), String.valueOf(LAT),
                new ArrayList<>(), type, "", new ArrayList<>(), 1, 0, "", "", done);
        done.await();
    }

    /** Starts the activity that the screen started last, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the oldest launch from the screen's started-activity queue, so two calls in a row
        // return successive launches. The assert fails at once if the screen opened something
        // else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the same intent carries its extras into the new activity. setup then runs
        // it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of the started screen back to the screen that started it for a result. */
    private static void answer(Activity from, Activity started, int code, Intent data) {
        // A screen built with next() already had its launch taken off the plain started queue.
        // When none was built, the launch is popped here: a start for a result lands on that queue
        // too, and a later next() would otherwise return it.
        if (started == null) {
            shadowOf(from).getNextStartedActivity();
        }
        // receiveResult matches this request intent to recover its request code, then calls the
        // screen's onActivityResult with the given code and data.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, code, data);
    }

    @Test
    public void punchInAtWorkLocation() throws Exception {
        // Creates a site at the device's position covering the whole day, so the screen has a
        // range to punch inside.
        workSite();
        gps();
        // From the start: the main screen's work tab, its "Sign in" entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycle_view_work);
        // Each item is bound into a fresh holder made by the adapter itself, so labels can be read
        // without depending on which children the RecyclerView has laid out. Every item labelled
        // "Sign in" has its root clicked; the loop does not stop at the first match.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(i));
            grid.getAdapter().bindViewHolder(holder, i);
            TextView label = holder.itemView.findViewById(R.id.tv_work);
            if (label != null && "Sign in".contentEquals(label.getText())) {
                holder.itemView.findViewById(R.id.rela_root).performClick();
            }
        }
        // Opens the SignActivity launched by that click, then feeds it locations at the site until
        // it is ready.
        SignActivity sign = located(next(main, SignActivity.class), LAT, LNG);
        sign.findViewById(R.id.tv_card_sign).performClick();
        // The whole day is the working time, so a punch after midnight is a late sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // The punch reaches the server asynchronously, so the test waits for today's list to hold
        // one record rather than reading right after the click.
        idleUntil(() -> today().size() == 1);
        UserMySignData punch = today().get(0);
        // Type 1 is the ordinary sign-in. The stored latitude must match LAT within 1e-6 degrees,
        // roughly 0.1 m.
        assertEquals(1, punch.getType());
        assertEquals(LAT, Double.parseDouble(punch.getLatitude()), 1e-6);
        // After one sign-in the same button switches to the sign-out label.
        idleUntil(() -> sign.getString(R.string.sign_lable_sign_out).equals(((TextView) sign.findViewById(R.id.tv_card_sign)).getText().toString()));
    }

    @Test
    public void outOfRangePunchOffersThePhotoPunch() throws Exception {
        workSite();
        // LAT + 0.01 puts the device about 1.1 km north of the site.
        SignActivity sign = signScreen(LAT + 0.01, LNG);
        sign.findViewById(R.id.tv_card_sign).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // More than the 300 m of the range away: the photo punch is offered instead.
        assertEquals(0, today().size());
        // The newest dialog is now the photo-punch offer, which replaces the confirmation clicked
        // above.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.btn_dialog_positive).performClick();
        // Accepting launches SignCardActivity with the site as its "site" extra, whose title is
        // the "Office" saved by workSite.
        Intent card = shadowOf(sign).getNextStartedActivity();
        assertEquals(SignCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("Office", ((WorkLocationAndTime) card.getParcelableExtra("site")).getTitle());
    }

    @Test
    public void outsidePunchWithPhotoRemarkAndColleague() throws Exception {
        workSite();
        // Grants camera and storage permissions up front, so the outside-punch flow is not held at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignActivity sign = signScreen(LAT, LNG);
        sign.findViewById(R.id.tv_outside_sign).performClick();
        SignOutSideActivity outside = next(sign, SignOutSideActivity.class);
        // The camera is the device's: its picture comes back as a camera hands back a thumbnail.
        outside.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        // Waits until no dialog shown so far is still showing before the remark is typed.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        ((EditText) outside.findViewById(R.id.tv_outside_add_remark)).setText("Visiting a client");
        outside.findViewById(R.id.sign_outside_nominator).performClick();
        // The colleague picker answers with "newmembers", an array of user ids. Returning bob's id
        // makes the colleague label read "Bob".
        answer(outside, null, Activity.RESULT_OK, new Intent().putExtra("newmembers", new String[]{bob.getEasemobId()}));
        assertEquals("Bob", ((TextView) outside.findViewById(R.id.tv_sign_select_colleage)).getText().toString());
        outside.findViewById(R.id.bt_outside_submit).performClick();
        idleUntil(() -> today().size() == 1);
        UserMySignData punch = today().get(0);
        // Type 2 marks the outside punch, against 1 for the plain sign-in. The remark and the
        // single picture both come from this screen.
        assertEquals(2, punch.getType());
        assertEquals("Visiting a client", punch.getRemark());
        assertEquals(1, punch.getPicList().size());
    }

    @Test
    public void myRecordsByDayAndOnTheMap() throws Exception {
        // Two punches, of types 1 and 3, give two records for today.
        punch(1);
        punch(3);
        Bundle extras = new Bundle();
        extras.putBoolean("permissionFlag", true);
        SignWatchRemarkActivity records = Robolectric.buildActivity(SignWatchRemarkActivity.class,
                new Intent().putExtras(extras)).setup().get();
        records.findViewById(R.id.btn_select_self_sign).performClick();
        MySignActivity mine = next(records, MySignActivity.class);
        ListView list = mine.findViewById(R.id.lv);
        // Waits until the adapter is set and holds two rows, one per punch.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        mine.getRightImageButton().performClick();
        MySignMapActivity map = next(mine, MySignMapActivity.class);
        // The map screen holds one page and one marker per record, so both lists reach 2.
        idleUntil(() -> map.pageViews.size() == 2 && map.markerOptions.size() == 2);
    }

    @Test
    public void colleaguesRecords() throws Exception {
        // bob punches once, then the test switches back to ann to view his records.
        logInAs(bob);
        punch(1);
        logInAs(ann);
        Bundle extras = new Bundle();
        extras.putBoolean("permissionFlag", true);
        SignWatchRemarkActivity records = Robolectric.buildActivity(SignWatchRemarkActivity.class,
                new Intent().putExtras(extras)).setup().get();
        records.findViewById(R.id.btn_select_colleague_sign).performClick();
        SignChooseColleaguesActivity choose = next(records, SignChooseColleaguesActivity.class);
        ListView contacts = choose.findViewById(R.id.lv_contact);
        idleUntil(() -> contacts.getAdapter().getCount() > 1);
        // The scan starts at index 1, so position 0 is never clicked. Each later row whose User
        // carries bob's getEasemobId value is clicked.
        for (int i = 1; i < contacts.getAdapter().getCount(); i++) {
            View row = contacts.getAdapter().getView(i, null, contacts);
            if (bob.getEasemobId().equals(((com.daltaza.fkb.saas.android.app.yodoosaas.entity.User) contacts.getAdapter().getItem(i)).getEasemobId())) {
                row.performClick();
            }
        }
        choose.findViewById(R.id.btn_save).performClick();
        SignColleagueActivity colleagues = next(choose, SignColleagueActivity.class);
        ExpandableListView list = colleagues.findViewById(R.id.ep_lv);
        // Expects one group with one child: bob, with his single punch.
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1
                && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        // The group summary reads "Sign in N times" for some whole number N.
        assertTrue(((TextView) group.findViewById(R.id.tv_sign_colleague_sign)).getText().toString().matches("Sign in \\d+ times"));
        colleagues.getRightImageButton().performClick();
        SignColleagueMap map = next(colleagues, SignColleagueMap.class);
        // The map holds one page for the one colleague chosen.
        idleUntil(() -> map.pageViews.size() == 1);
    }

    /** Ann applies for a missed punch at the office, with Bob as approver. */
    private void applyForMissedPunch() throws Exception {
        // workSite leaves exactly one entry in the site list, which the form picks below.
        workSite();
        MySignActivity mine = Robolectric.buildActivity(MySignActivity.class).setup().get();
        TextView add = mine.findViewById(R.id.tv_add_sign_history);
        idleUntil(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        SignRecordAddActivity form = next(mine, SignRecordAddActivity.class);
        Date nine = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day() + " 09:00");
        // Sets 09:00 today as the time of the missed punch, passing the same Date for both date
        // arguments and empty strings for the rest.
        form.onDateSet(null, nine, nine, "", "");
        form.findViewById(R.id.tv_sign_address_map).performClick();
        SignAddLocationMapActivity map = next(form, SignAddLocationMapActivity.class);
        EditText place = map.findViewById(R.id.et_sign_location_address);
        // Sends locations until the map screen's private "selected" field is non-null, as read by
        // hasFix.
        locate(LAT, LNG, () -> hasFix(map));
        place.setText("Office door");
        map.getRightButton().performClick();
        // The map screen set its result when the right button was pressed. That result is handed
        // back to the form's onActivityResult.
        answer(form, map, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        form.findViewById(R.id.tv_sign_address).performClick();
        SignWorkLocationActivity sites = next(form, SignWorkLocationActivity.class);
        ListView siteList = sites.findViewById(R.id.lv_sign_work_locations);
        // Expects one site, the one created by workSite.
        idleUntil(() -> siteList.getAdapter().getCount() == 1);
        shadowOf(siteList).performItemClick(0);
        answer(form, sites, shadowOf(sites).getResultCode(), shadowOf(sites).getResultIntent());
        ((EditText) form.findViewById(R.id.et_add_sign_cause)).setText("Forgot my phone");
        // Writes a 40×40 JPEG at quality 90 into the app cache, and its path goes to onSave as the
        // attachment.
        File scan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(scan)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.onSave(scan.getPath());
        // The attachment area turns visible once the image is added to the form.
        idleUntil(() -> form.findViewById(R.id.ll_summary_enclosure_image).getVisibility() == View.VISIBLE);
        GridView approvers = form.findViewById(R.id.gridview_sign_apply);
        // Clicking the first approver cell opens the member picker, which is answered with bob's
        // id.
        approvers.getAdapter().getView(0, null, approvers).findViewById(R.id.button_avatar).performClick();
        answer(form, null, Activity.RESULT_OK, new Intent().putExtra("newmembers", new String[]{bob.getEasemobId()}));
        form.findViewById(R.id.btn_save).performClick();
        // The form finishes after a successful save; the wait fails if it never does.
        idleUntil(form::isFinishing);
    }

    @Test
    public void applyForMissedPunchAtTheOffice() throws Exception {
        applyForMissedPunch();
        UserMySignData application = today().get(0);
        // A new application reads remedy 1, which viewApplicationAndItsApproval sees become 2
        // after bob agrees. The stored address is the text typed on the map, not the site title.
        assertEquals(1, application.getRemedy());
        assertEquals("Office door", application.getAddress());
    }

    @Test
    public void viewApplicationAndItsApproval() throws Exception {
        applyForMissedPunch();
        // The record's id is the id that both the detail screen and submitApproval take.
        String id = today().get(0).getId();
        logInAs(bob);
        Bundle extras = new Bundle();
        extras.putString("id", id);
        SignApplyDetailActivity detail = Robolectric.buildActivity(SignApplyDetailActivity.class,
                new Intent().putExtras(extras)).setup().get();
        idleUntil(() -> detail.findViewById(R.id.btn_approve).getVisibility() == View.VISIBLE);
        // The detail shows the site title "Office", whereas the record itself holds the typed
        // "Office door".
        assertEquals("Office", ((TextView) detail.findViewById(R.id.tv_sign_address)).getText().toString());
        detail.findViewById(R.id.btn_approve).performClick();
        // Clicking approve only opens BillStatusActivity. The decision itself is sent through
        // submitApproval below.
        assertEquals(BillStatusActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        ApiResult<String> approved = new ApiResult<>();
        DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication()).submitApproval(id, "ok", BillStatusManager.BillStatus.AGREE, null, 14, approved);
        approved.await();
        logInAs(ann);
        // Read back as ann, the record's remedy has moved from 1 to 2.
        assertEquals(2, today().get(0).getRemedy());
    }

    @Test
    public void adminSetsTheRulesAndMembersSeeThem() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // Waits for the configuration to load before the settings button is used.
        idleUntil(() -> sign.orgConfiguration != null);
        sign.getRightImageButton().performClick();
        SignSettingActivity settings = next(sign, SignSettingActivity.class);
        TextView scope = settings.findViewById(R.id.tv_sign_attendanceScope);
        // The punch range starts at "300m".
        idleUntil(() -> "300m".equals(scope.getText().toString()));
        settings.findViewById(R.id.rl_sign_punch_card_scope).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        // Menu position 3 is the "500m" choice.
        shadowOf(menu).performItemClick(3);
        assertEquals("500m", scope.getText().toString());
        settings.findViewById(R.id.rl_sign_work_time_setting).performClick();
        // The work-time screen answers with result code 1, not RESULT_OK (-1), carrying 1 hour
        // ahead and 3 hours later as floats.
        answer(settings, null, 1, new Intent().putExtra("goWorkAheadTime", 1f).putExtra("offWorkLaterTime", 3f));
        settings.getRightButton().performClick();
        // Waits for the settings screen to finish after the save button is pressed.
        idleUntil(settings::isFinishing);
        logInAs(bob);
        SignActivity member = Robolectric.buildActivity(SignActivity.class).setup().get();
        idleUntil(() -> member.orgConfiguration != null);
        // For bob the same button opens SignGeneralSettingActivity instead of SignSettingActivity.
        member.getRightImageButton().performClick();
        SignGeneralSettingActivity general = next(member, SignGeneralSettingActivity.class);
        assertEquals("500m", ((TextView) general.findViewById(R.id.tv_general_attendance_scope)).getText().toString());
        // The floats 1f and 3f appear with one decimal place, as "1.0 h" and "3.0 h".
        assertEquals("1.0 h before work to 3.0 h after", ((TextView) general.findViewById(R.id.tv_general_work_time)).getText().toString());
    }

    @Test
    public void onlyHimselfAsCheckerLeavesTheLabelEmpty() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        idleUntil(() -> sign.orgConfiguration != null);
        sign.getRightImageButton().performClick();
        SignSettingActivity settings = next(sign, SignSettingActivity.class);
        settings.findViewById(R.id.rl_sign_remark).performClick();
        // The checker list is answered with ann's id alone; the label is then expected to stay
        // empty.
        answer(settings, null, Activity.RESULT_OK, new Intent().putExtra("newmembers", new String[]{ann.getEasemobId()}));
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_set_check_man)).getText().toString());
    }

    @Test
    public void aLoneDecimalPointKeepsTheHours() throws Exception {
        Bundle extras = new Bundle();
        // The screen opens in admin mode with the current values, 1 hour ahead and 3 hours later.
        extras.putBoolean("isAdmin", true);
        extras.putFloat("goWorkAheadTime", 1f);
        extras.putFloat("offWorkLaterTime", 3f);
        SignAttendanceTimeSettingActivity time = Robolectric.buildActivity(SignAttendanceTimeSettingActivity.class,
                new Intent().putExtras(extras)).setup().get();
        time.findViewById(R.id.rl_ahead_time).performClick();
        // Answers the ahead-time edit with a lone "." as the content.
        answer(time, null, Activity.RESULT_OK, new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "."));
        time.getRightButton().performClick();
        // Saving keeps goWorkAheadTime at 1.0 instead of taking a value from the dot.
        assertEquals(1f, shadowOf(time).getResultIntent().getFloatExtra("goWorkAheadTime", 0), 0);
    }

    @Test
    public void manageWorkLocations() throws Exception {
        Bundle extras = new Bundle();
        // The list screen needs the configuration id to load and save sites.
        extras.putString("settingId", settingId());
        SignWorkLocationActivity list = Robolectric.buildActivity(SignWorkLocationActivity.class,
                new Intent().putExtras(extras)).setup().get();
        ((EditText) list.findViewById(R.id.et_add_work_location_name)).setText("Depot");
        list.findViewById(R.id.rl_add_work_location).performClick();
        SignAddLocationMapActivity map = next(list, SignAddLocationMapActivity.class);
        EditText place = map.findViewById(R.id.et_sign_location_address);
        // Sends locations until the map screen holds a selected place.
        locate(LAT, LNG, () -> hasFix(map));
        place.setText("Hafenstrasse 5");
        map.getRightButton().performClick();
        // Hands the map's result back to the list as its chosen place.
        answer(list, map, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        list.findViewById(R.id.rl_add_work_days).performClick();
        // Days 1 to 5 come back as the names Monday to Friday, as the assertion on getWorkingDays
        // below shows.
        answer(list, null, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("weekDays", new ArrayList<>(java.util.Arrays.asList(1, 2, 3, 4, 5))));
        ((TextView) list.findViewById(R.id.tv_add_goto_work)).setText("08:30");
        ((TextView) list.findViewById(R.id.tv_add_off_work)).setText("17:30");
        list.findViewById(R.id.bt_add_work_location).performClick();
        ListView rows = list.findViewById(R.id.lv_sign_work_locations);
        // Expects one row, the new "Depot".
        idleUntil(() -> rows.getAdapter().getCount() == 1);
        WorkLocationAndTime depot = sites().get(0);
        assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday", depot.getWorkingDays());
        shadowOf(rows).performItemClick(0);
        // The row click starts the edit screen only after later looper work, so the test waits for
        // a launch before calling next().
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        SignCheckWorkLocationActivity edit = next(list, SignCheckWorkLocationActivity.class);
        ((EditText) edit.findViewById(R.id.et_work_location_name)).setText("Harbour depot");
        edit.getRightButton().performClick();
        idleUntil(edit::isFinishing);
        assertEquals("Harbour depot", sites().get(0).getTitle());
        // Reopens the edit screen with the renamed site, read back from the server, as its
        // "WorkLocationAndTime" extra.
        edit = Robolectric.buildActivity(SignCheckWorkLocationActivity.class,
                new Intent().putExtra("WorkLocationAndTime", sites().get(0))).setup().get();
        edit.findViewById(R.id.bt_hava_setting_delect).performClick();
        // Confirming the dialog deletes the site; afterwards the site list is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(0, sites().size());
    }

    @Test
    public void memberChoosesHisOwnWorkLocation() throws Exception {
        workSite();
        ApiResult<String> saved = new ApiResult<>();
        // A second site, "Depot", saved with false where workSite passes true, lying about 5.6 km
        // north.
        api().saveWorkSetting("site/saveSignInsSite", "Depot", EVERY_DAY, "08:00", "17:00", "Hafenstrasse 5",
                LAT + 0.05, LNG, settingId(), false, saved);
        saved.await();
        logInAs(bob);
        Bundle extras = new Bundle();
        extras.putString("settingId", settingId());
        // With the "fromSignCeneralSetting" extra the list hides its add panel, as the next
        // assertion checks.
        extras.putString("fromSignCeneralSetting", "fromSignCeneralSetting");
        SignWorkLocationActivity list = Robolectric.buildActivity(SignWorkLocationActivity.class,
                new Intent().putExtras(extras)).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.ll_sign_add_work_location).getVisibility());
        ListView rows = list.findViewById(R.id.lv_sign_work_locations);
        idleUntil(() -> rows.getAdapter().getCount() == 2);
        // Row 1 is picked; the title read back below shows it is "Depot".
        shadowOf(rows).performItemClick(1);
        idleUntil(list::isFinishing);
        // After bob picks a site the list finishes with result code 3.
        assertEquals(3, shadowOf(list).getResultCode());
        ApiResult<WorkLocationAndTime> mine = new ApiResult<>();
        // Reads back the logged-in user's own chosen site.
        api().fetchWorkLocation("signin/findUserSite", mine);
        assertEquals("Depot", mine.await().getTitle());
    }

    @Test
    public void theDefaultLocationCannotBeDeleted() throws Exception {
        workSite();
        SignCheckWorkLocationActivity edit = Robolectric.buildActivity(SignCheckWorkLocationActivity.class,
                new Intent().putExtra("WorkLocationAndTime", sites().get(0))).setup().get();
        edit.findViewById(R.id.bt_hava_setting_delect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        // Confirming the delete on workSite's site shows this toast and removes nothing.
        assertEquals("The default work location can't be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sites().size());
    }

    @Test
    public void workingDaysClearedAreNotSaved() throws Exception {
        ApiResult<String> saved = new ApiResult<>();
        api().saveWorkSetting("site/saveSignInsSite", "Depot", EVERY_DAY, "08:00", "17:00", "Hafenstrasse 5",
                LAT, LNG, settingId(), false, saved);
        saved.await();
        SignCheckWorkLocationActivity edit = Robolectric.buildActivity(SignCheckWorkLocationActivity.class,
                new Intent().putExtra("WorkLocationAndTime", sites().get(0))).setup().get();
        edit.findViewById(R.id.rl_sign_set_work_day).performClick();
        // An empty weekDays list clears every working day.
        answer(edit, null, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("weekDays", new ArrayList<Integer>()));
        edit.getRightButton().performClick();
        // Saving is refused with a toast, and the screen stays open.
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
    }

    /**
     * Reads the map screen's private "selected" field by reflection. Non-null is the point that
     * locate waits for.
     */
    private static boolean hasFix(SignAddLocationMapActivity map) throws Exception {
        java.lang.reflect.Field selected = SignAddLocationMapActivity.class.getDeclaredField("selected");
        selected.setAccessible(true);
        return selected.get(map) != null;
    }

    @Test
    public void signReminder() throws Exception {
        SignRemarkActivity reminders = Robolectric.buildActivity(SignRemarkActivity.class).setup().get();
        // The right button opens the create-reminder screen.
        reminders.getRightButton().performClick();
        SignCreateRemind create = next(reminders, SignCreateRemind.class);
        ((TextView) create.findViewById(R.id.tv_remind_time)).setText("23:59");
        create.findViewById(R.id.rl_remind_repeat).performClick();
        // Days 1 through 7 are stored and summarised as "Every day".
        answer(create, null, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("weekDays", new ArrayList<>(java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7))));
        create.getRightButton().performClick();
        // Hands the create screen's result back to the reminder list. Afterwards the sign database
        // holds exactly one reminder.
        answer(reminders, create, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        List<SignRemark> saved = SignDbHelper.getInstance(reminders).getSignRemarkDao().queryForAll();
        assertEquals(1, saved.size());
        assertEquals("Every day", saved.get(0).getStrWeeks());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Passes if an alarm is scheduled, or if the test happens to run during 23:59, the
        // reminder's own minute.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null || new SimpleDateFormat("HH:mm").format(new Date()).equals("23:59"));
    }
}
