/*
 * Exercises MainActivity's tabs, pushed messages, scan handling, work grid and quick-create dialog
 * for a fresh user from MainScreenTestCase.openMain. The tests press views, then read what
 * Robolectric's shadows recorded: started intents, intents started for a result, the latest
 * dialog, and results fed back. clickEntry finds a work-grid entry by binding the grid adapter's
 * rows itself. frame turns text into a camera preview frame, so ScanActivity's decoder can be
 * driven without a camera. push builds the broadcast that a pushed message arrives as.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenTestCase {

    /** The work tab opens first; each tab shows its page; a pushed work message counts on the badge. */
    @Test
    public void switchTabsAndSeeBadge() throws Exception {
        MainActivity main = openMain();
        assertTrue(main.findViewById(R.id.recycle_view_work).isShown());
        main.findViewById(R.id.btn_message).performClick();
        idle();
        assertTrue(main.findViewById(R.id.lv_message).isShown());
        assertFalse(main.findViewById(R.id.recycle_view_work).isShown());
        main.findViewById(R.id.btn_contact).performClick();
        main.findViewById(R.id.btn_find).performClick();
        idle();
        // The Me tab shows the mobile that MainScreenTestCase registered.
        assertEquals(mobile, ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());

        // The message is named by its uuid; the same uuid is withdrawn below.
        main.sendBroadcast(push("{\"uuid\":\"m1\",\"type\":1,\"category\":9,\"content\":\"Meeting\",\"actionType\":0}"));
        idle();
        TextView badge = (TextView) main.findViewById(R.id.tv_unread_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One pushed work message makes the badge read 1.
        assertEquals("1", badge.getText().toString());
        // a push with actionType -1 withdraws the message again
        main.sendBroadcast(push("{\"uuid\":\"m1\",\"type\":1,\"category\":9,\"actionType\":-1}"));
        idle();
        // Withdrawing the only message hides the badge with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    /** The message tab's scan button opens the scanner; a colleague's card code opens the colleague. */
    @Test
    public void scanColleagueQrCode() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.btn_message).performClick();
        idle();
        assertTrue(main.getPlusButton().isShown());
        main.getPlusButton().performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for a result with request code 31; receiveResult below matches
        // the answer through this same intent.
        assertEquals(31, scan.requestCode);

        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        // A blank 240x240 frame holds no code, so decodeFrame reports false and the scanner stays
        // open.
        assertFalse(scanner.decodeFrame(new byte[240 * 240 * 3 / 2], 240, 240));
        // A frame with a "userQrcode:" code is decoded. The scanner finishes with RESULT_OK, and
        // its result intent is handed back to main, which opens the colleague whose id follows the
        // prefix.
        assertTrue(scanner.decodeFrame(frame("userQrcode:chat42", 240), 240, 240));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertTrue(opened.getComponent().getClassName().endsWith(".UserInfoActivity"));
        assertEquals("chat42", opened.getBundleExtra("intent_bundle").getString("easemobId"));
    }

    /**
     * The work tab's grid: each entry opens its area's first screen. In a company where the
     * submitter picks the approvers (as in the demo company) every bill form then offers them,
     * though no bill waits for the user.
     */
    @Test
    public void workGrid_opensEachAreasFirstScreen() throws Exception {
        MainActivity main = openMain();
        // After the main screen has opened, the company record in the store is switched to
        // flowSetting 1; the app is only seen to use it later, when getApprovalMode turns 1.
        server.store.find("orgs", "id", server.store.find("users", "mobile", mobile).get("orgId").getAsInt()).addProperty("flowSetting", 1);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycle_view_work);
        // Each pair is a grid label and the simple class name of the screen it should open.
        String[][] expected = {{"My expenditure", "WebActivity"}, {"Company e-card", "WebViewActivity"},
                {"Approvals", "ApprovalActivity"}, {"Expense records", "ExpensesActivity"},
                {"Cash advance", "BillSubmitActivity"}, {"Business trip application", "BusinessTripListActivity"},
                {"Sign in", "SignActivity"}, {"Schedule", "ScheduleActivity"}, {"Notices", "NoticeActivity"},
                {"Work report", "WorkReportActivity"}, {"Overtime", "WorkOverTimeActivity"},
                {"Leave", "AskforleaveActivity"}, {"My invoices", "InvoiceUnOpenActivity"}};
        for (String[] entry : expected) {
            clickEntry(grid, entry[0]);
            Intent intent;
            // Intents with no component are drained until one names a screen.
            do { // skipping the system's permission request before the sign-in screen
                idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
                intent = shadowOf(main).getNextStartedActivity();
            } while (intent.getComponent() == null);
            // The regex removes everything up to the last ".activity." segment, so
            // ...yodoosaas.activity.SignActivity becomes activity.SignActivity; the label serves
            // as the failure message.
            assertEquals(entry[0], "activity." + entry[1], intent.getComponent().getClassName().replaceAll(".*\\.activity\\.", "activity."));
            if (entry[1].equals("WebActivity")) {
                // The expenditure entry opens a web page whose content URL carries a token query
                // parameter.
                assertTrue(intent.getStringExtra("content").contains("/api/view/billview.jsp?token="));
            }
        }
        // Waits until the application reports approval mode 1, the flowSetting written to the
        // store above, before the bill forms are built.
        idleUntil(() -> DaltazaApplication.getInstance().getApprovalMode() == 1);
        for (Class<? extends Activity> form : Arrays.asList(TravelApplicationBillCreateActivity.class, DailyExpensesApplicationBillCreateActivity.class,
                CashAdvanceBillCreateActivity.class, DailyExpensesClaimBillCreateActivity.class, TravelExpensesClaimBillCreateActivity.class)) {
            // Each bill form gets an empty intent_bundle, which is enough to build it without an
            // existing bill.
            Activity shown = Robolectric.buildActivity(form, new Intent(main, form).putExtra("intent_bundle", new android.os.Bundle())).setup().get();
            assertEquals(form.getSimpleName(), View.VISIBLE, shown.findViewById(R.id.lay_include_open_approval).getVisibility());
        }
    }

    /** The me tab shows the user and opens the settings. */
    @Test
    public void meTab_showsUserAndOpensSettings() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.btn_find).performClick();
        idle();
        assertEquals("Acme", ((TextView) main.findViewById(R.id.tv_company_name)).getText().toString());
        main.findViewById(R.id.btn_setting).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(".MySettingActivity"));
    }

    /** The quick-create dialog: a cost card opens the cost form; the chat card opens only the colleague picker. */
    @Test
    public void quickCreate_chatCardOpensOnlyThePicker() throws Exception {
        MainActivity main = openMain();
        // The empty loop drains everything the main screen started while opening, so the reads
        // below see only what the dialog starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.btn_speedy_create).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_view_quick_hotel).performClick();
        ShadowActivity.IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateCostActivity.class.getName(), form.intent.getComponent().getClassName());
        // The hotel card opens the cost form with the hotel expense label as its title.
        assertEquals(main.getString(R.string.lable_hotel_expense), form.intent.getBundleExtra("intent_bundle").getString("title"));

        main.findViewById(R.id.btn_speedy_create).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_view_quick_work_chat).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseColleaguesActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The chat card starts the colleague picker with request code 63, and the null check
        // proves that nothing else was started after it.
        assertEquals(63, picker.requestCode);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    private static Intent push(String content) {
        // The main screen's receiver reacts to this action, as the badge test shows; the message
        // JSON goes in the content extra.
        return new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION").putExtra("content", content);
    }

    /** Binds each grid row in turn and clicks the one that shows the name. */
    private static void clickEntry(RecyclerView grid, String name) {
        // Creates and binds a holder for each position instead of using the grid's laid-out
        // children, so an entry can be reached even if it would lie off screen. Either row layout
        // is read: the label is tv_work or else tv_name, and the click goes to rela_root or else
        // lay_item.
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            TextView label = (TextView) (row.findViewById(R.id.tv_work) != null ? row.findViewById(R.id.tv_work) : row.findViewById(R.id.tv_name));
            if (label != null && name.contentEquals(label.getText())) {
                (row.findViewById(R.id.rela_root) != null ? row.findViewById(R.id.rela_root) : row.findViewById(R.id.lay_item)).performClick();
                return;
            }
        }
        // Reached only when no row's label equals the name.
        throw new AssertionError("No entry " + name);
    }

    /** A camera preview frame (NV21) showing the QR code of the text. */
    static byte[] frame(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 is a full-size luma plane followed by half as many chroma bytes, hence
        // size*size*3/2 bytes: 240 gives 57600 + 28800 = 86400.
        byte[] data = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Only the luma plane is written, with dark modules as 0 and light ones as 255;
                // the chroma bytes stay zero, and the decode in the scan test still succeeds.
                data[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }
}
