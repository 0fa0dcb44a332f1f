/*
 * Tests the work-report screens against the server API. Reports are created straight through
 * api(), often as another user after loginAs, and the test then switches back to see them on
 * screen. The order of loginAs calls therefore decides who sends and who receives, and box() reads
 * the lists as whoever is logged in at that moment. Loads and uploads are asynchronous, so each
 * step waits with idleUntil on a list row count, a started activity, a toast or an activity
 * finishing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OSSFiles;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkReportsTest extends ScheduleTestCase {

    /** A daily report of today, sent to the user (status 1) or kept as a draft (0). */
    static WorkReport report(int status, int to, String summary, String files) throws Exception {
        ApiResult<WorkReport> saved = new ApiResult<>();
        // Creates a type-1 report dated today with the given summary, "Tomorrow" as the plan, the
        // given file URLs and recipient id `to`; await returns the saved report, or blocks until
        // it arrives.
        api().createWorkReport(null, 1, status, today(0, 0), 0, summary, "Tomorrow", files, "", to, "",
                new ArrayList<OSSFiles>(), new ArrayList<OSSFiles>(), saved);
        return saved.await();
    }

    static List<WorkReport> box(int type, int status) throws Exception {
        ApiResult<List<WorkReport>> reports = new ApiResult<>();
        // Fetches page 1, up to 20 items, of the given type and status. Type 1 sends -1 as the
        // third argument and any other type sends 0. In these tests box(1, 0) holds drafts, box(1,
        // 1) holds submitted reports and box(2, 0) holds reports received.
        api().getWorkReports(1, 20, type == 1 ? -1 : 0, -1, type, status, reports);
        return reports.await();
    }

    static void tapPopup(int id) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clicks the view with the given id in the latest popup, then idles so the click's queued
        // work runs before the test goes on.
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    static WorkReportActivity openReports() throws Exception {
        return open(WorkReportActivity.class, new Intent());
    }

    /** A report sent to me is listed; I take it out of my list. */
    @Test
    public void browseAndHide() throws Exception {
        MainActivity main = openMain();
        // The current user is read before switching accounts, so Bob's report can be addressed to
        // this user's id.
        User me = UserRepository.getInstance(main).getCurrentUser();
        String bob = addColleague("Bob");
        loginAs(bob);
        report(1, me.getId(), "Fixed the build", "");
        // The test switches back to mobile so the list shows what this user received.
        loginAs(mobile);

        WorkReportActivity screen = (WorkReportActivity) fromWorkTab(main, "Work report");
        ListView list = (ListView) screen.findViewById(R.id.lv_report);
        // The list fills asynchronously, so the test waits for Bob's single report to appear.
        idleUntil(() -> rows(list) == 1);
        // Menu item 0 is picked on row 0, and once the dialog confirms it the row goes away.
        screen.onMenuItemClick(0, null, 0);
        confirmDialog();
        idleUntil(() -> rows(list) == 0);
        // The server's received list is empty as well, which shows the hide reached the server and
        // wasn't only a change to the ListView.
        assertTrue(box(2, 0).isEmpty());
    }

    /** A daily report written on its form, with an attachment uploaded to the bucket, submitted. */
    @Test
    public void writeDailyReport() throws Exception {
        logIn();
        String bob = addColleague("Bob");
        WorkReportActivity reports = openReports();
        // The title's right button opens a popup of report kinds, and btn_daily picks the daily
        // form.
        reports.findViewById(R.id.ib_title_right).performClick();
        tapPopup(R.id.btn_daily);
        CreateWorkReportActivity form = next(reports, CreateWorkReportActivity.class);

        form.findViewById(R.id.ll_start_date).performClick();
        // Confirming the date dialog without changing anything keeps the date it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_sure).performClick();
        ((EditText) form.findViewById(R.id.et_summary)).setText("Wrote the schedule screens");
        form.findViewById(R.id.ll_people_read).performClick();
        // The picked colleague comes back as the result of the readers picker.
        answer(form, picked(colleague.getEasemobId()));

        // Write-storage permission is granted first so the attachment picker can go ahead. The
        // file is then handed back as the result with a file Uri.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        form.findViewById(R.id.btn_summary_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        answer(form, new Intent().setData(Uri.fromFile(file("notes.txt", "Minutes of the meeting"))));
        LinearLayout files = (LinearLayout) form.findViewById(R.id.ll_summary_enclosures);
        // The attachment row is added only after the upload finishes, so the test waits for it.
        idleUntil(() -> files.getChildCount() == 1);

        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes once the submit succeeds, and only then is the server's list checked
        // as Bob.
        idleUntil(form::isFinishing);
        loginAs(bob);
        Report sent = box(2, 0).get(0).getReport();
        assertEquals("Wrote the schedule screens", sent.getTodaySummary());
        // The file list holds the bucket URL of the upload, ending in the original file name.
        assertTrue(sent.getTodayFiles().startsWith("https://daltaza.oss.invalid/"));
        assertTrue(sent.getTodayFiles().endsWith("/notes.txt"));
    }

    /** I open a report sent to me: it is marked read, and its attachment downloads. */
    @Test
    public void readReport() throws Exception {
        User me = logIn();
        String bob = addColleague("Bob");
        loginAs(bob);
        ApiResult<PostFile> uploaded = new ApiResult<>();
        // Bob uploads the file first, and its URL becomes the report's file list.
        api().uploadFileToOss(file("plan.txt", "The plan").getPath(), 10, "report", uploaded);
        report(1, me.getId(), "Sprint done", uploaded.await().getUrl());
        loginAs(mobile);

        WorkReportActivity reports = openReports();
        ListView list = (ListView) reports.findViewById(R.id.lv_report);
        idleUntil(() -> rows(list) == 1);
        // ListView positions count header views first, so getHeaderViewsCount() is the position of
        // the first report row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The detail screen starts for a result only after an asynchronous step, so the test waits
        // for it.
        idleUntil(() -> shadowOf(reports).peekNextStartedActivityForResult() != null);
        ReportDetailActivity detail = next(reports, ReportDetailActivity.class);
        assertEquals("Sprint done", text(detail, R.id.et_summary));
        // iv_readed being visible shows the report was marked read when it was opened.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_readed).getVisibility());

        ((ViewGroup) detail.findViewById(R.id.ll_summary_enclosures)).getChildAt(0).performClick();
        EnclosurePreviewActivity preview = open(EnclosurePreviewActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("plan.txt", text(preview, R.id.tv_name));
        preview.findViewById(R.id.btn_download).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Saved to"));
        // The toast text is "Saved to " followed by the path, so the path starts right after that
        // prefix.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        // "The plan" is 8 ASCII characters, so a full download is 8 bytes.
        assertEquals(8, saved.length());
    }

    /** A draft opened from the draft box and submitted. */
    @Test
    public void submitDraft() throws Exception {
        logIn();
        addColleague("Bob");
        // Status 0 keeps the report as a draft, so it is listed only in the draft box.
        report(0, colleague.getId(), "Half done", "");
        WorkReportActivity reports = openReports();
        reports.findViewById(R.id.tv_title).performClick();
        // Tapping the title opens a popup, and btn_draft_box switches the list to drafts.
        tapPopup(R.id.btn_draft_box);
        ListView list = (ListView) reports.findViewById(R.id.lv_report);
        idleUntil(() -> rows(list) == 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ReportDetailActivity draft = next(reports, ReportDetailActivity.class);
        draft.findViewById(R.id.btn_title_right).performClick();
        // Item 2 of the detail menu submits the draft. Afterwards the draft box is empty and the
        // submitted list holds the report.
        tapPopupItem(2);
        idleUntil(draft::isFinishing);
        assertTrue(box(1, 0).isEmpty());
        assertEquals("Half done", box(1, 1).get(0).getReport().getTodaySummary());
    }

    /** A draft edited from the draft box, then deleted; a submitted report can't be deleted. */
    @Test
    public void draftEditedThenDeleted() throws Exception {
        logIn();
        addColleague("Bob");
        WorkReport draft = report(0, colleague.getId(), "Scrap", "");
        // The detail screen is opened directly, with the draft passed as JSON next to the filter
        // and report type extras.
        Intent intent = new Intent().putExtra("filterType", 303).putExtra("reportType", 1)
                .putExtra("report", JsonUtils.toJson(draft));
        ReportDetailActivity screen = open(ReportDetailActivity.class, intent);
        screen.findViewById(R.id.btn_title_right).performClick();
        // Item 0 opens the edit form. Saving the draft there changes the existing draft, so the
        // draft box still has one entry, now with the new summary.
        tapPopupItem(0);
        CreateWorkReportActivity form = next(screen, CreateWorkReportActivity.class);
        ((EditText) form.findViewById(R.id.et_summary)).setText("Scrap, second try");
        form.findViewById(R.id.btn_save_draft).performClick();
        idleUntil(form::isFinishing);
        assertEquals("Scrap, second try", box(1, 0).get(0).getReport().getTodaySummary());

        screen = open(ReportDetailActivity.class, intent);
        screen.findViewById(R.id.btn_title_right).performClick();
        // Item 1 deletes the draft once the dialog confirms it.
        tapPopupItem(1);
        confirmDialog();
        idleUntil(screen::isFinishing);
        assertTrue(box(1, 0).isEmpty());

        WorkReport sent = report(1, colleague.getId(), "Final", "");
        ApiResult<String> deleted = new ApiResult<>();
        api().deleteWorkReport(sent.getReport().getId(), deleted);
        // status stays 0 until the callback sets it, so the test waits for it to change.
        idleUntil(() -> deleted.status != 0);
        // The test expects status 1030 when a submitted report is deleted.
        assertEquals(1030, deleted.status);
    }

    /** Taps item (from 0) of the drop-down menu on top. */
    static void tapPopupItem(int index) throws Exception {
        // The popup's content view must be a ViewGroup whose direct children are the menu items,
        // in order from 0.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(index).performClick();
        idle();
    }
}
