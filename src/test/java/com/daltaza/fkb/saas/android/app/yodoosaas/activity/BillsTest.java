/*
 * Drives the app's bill screens through Robolectric as the logged-in user would, then checks what
 * the server's store holds. Some tests start a list or detail activity with extras and follow each
 * started intent into the next screen. Forms are filled through shared helpers that click views,
 * pick list-menu rows and hand results back in place of the child screens. Other tests seed bills
 * directly through the API with the fields the forms send. The user id captured before each test
 * filters the stored bills, and each interaction is followed by idle() or idleUntil(...) so later
 * answers arrive before the assertions run.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillBook;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Budget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpensesApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SpeechOneLineEditText;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bills, from their lists and forms against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest extends MainScreenTestCase {
    /**
     * Set before every test; bills() keeps only stored bills whose createBy equals it, and one
     * test compares it with the createBy handed to a detail screen.
     */
    private int userId;

    @Before
    public void logInUser() throws Exception {
        // Runs before each test, so every test works as a logged-in user whose id is known before
        // any screen starts.
        userId = logIn().getId();
    }

    // ---- the app's screens, as a user drives them ----

    private static <T extends Activity> T start(Class<T> screen, Bundle extras) throws Exception {
        // The intent targets the screen class so the activity sees its extras exactly as the app
        // would pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Callers pass null for screens that need no extras, such as the trip list.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() takes the activity through create, start and resume before it is returned, and
        // idle() then gives its first loads a chance to answer.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity opened last, started with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the next start, not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class first makes a wrong navigation fail here with both names shown,
        // rather than later inside buildActivity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks the row of the list menu that shows next. */
    private static void pickMenu(int row) throws Exception {
        // The menu dialog may open only after an answer comes back, so this waits for a showing
        // dialog that holds lv_menu; an older dialog without the list is never clicked.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu) != null);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        // The row index doubles as position and id; the child view is taken from the menu's
        // current children.
        menu.performItemClick(menu.getChildAt(row), row, row);
        idle();
    }

    /** Answers the remark page the row opened. */
    private static void answerRemark(Activity form, String text) throws Exception {
        // The remark row starts an edit screen, which is never built here; its answer is faked by
        // returning RESULT_OK with "longContent" to the form.
        click(form, R.id.ll_remark);
        Intent edit = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("longContent", text));
    }

    /** Approval method "by department", the first department, and the remark. */
    private static void fillCommon(Activity form, String remark) throws Exception {
        // Approval method, department and remark each take the first menu row; the department row
        // is filled after the approval method, as the form is driven.
        click(form, R.id.ll_approval_method);
        pickMenu(0);
        click(form, R.id.ll_accounting_department);
        pickMenu(0);
        answerRemark(form, remark);
    }

    /** Saves (and submits) through the save-type menu; the form closes when the server took it. */
    private static void save(Activity form, boolean submit) throws Exception {
        TextView payment = form.findViewById(R.id.tv_payment_method);
        // Forms without a payment row, or with it hidden, skip the wait; waiting on a hidden row's
        // text would never end.
        if (payment != null && payment.isShown()) idleUntil(() -> payment.length() > 0); // the default comes from the server
        // Clearing toasts first means the null check below fails only on a toast raised by this
        // save click, such as a validation message.
        ShadowToast.reset();
        click(form, R.id.btn_save);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Row 0 of the save-type menu only saves; row 1 saves and submits.
        pickMenu(submit ? 1 : 0);
        // The form finishes only after the server accepted the bill, so reading the store after
        // this sees the saved bill.
        idleUntil(form::isFinishing);
    }

    // ---- what the server holds ----

    private List<JsonObject> bills(int type) {
        // findAll gives this user's bills of every kind; removeIf then drops all whose type
        // differs, e.g. bills(1) keeps the cash advances the tests store as type 1.
        List<JsonObject> mine = server.store.findAll("bills", "createBy", userId);
        mine.removeIf(bill -> bill.get("type").getAsInt() != type);
        return mine;
    }

    /**
     * Builds the extras that choose which bill list BillSubmitActivity shows; the title resource
     * is the same for every type passed.
     */
    private static Bundle listOf(InvoiceMapper.ExpenseType type) {
        Bundle extras = new Bundle();
        extras.putSerializable("bills_type", type);
        extras.putInt("bills_type_title", R.string.title_cash_advance);
        return extras;
    }

    @Test
    public void createAndSubmitCashAdvance() throws Exception {
        // The cash advance list's submit row opens the create form, which the test then fills and
        // submits.
        BillSubmitActivity list = start(BillSubmitActivity.class, listOf(InvoiceMapper.ExpenseType.CASH_REPAYMENT));
        click(list, R.id.rl_submit_bill);
        CashAdvanceBillCreateActivity form = next(list, CashAdvanceBillCreateActivity.class);
        fillCommon(form, "Client visit");
        // Both entries take the first currency, so the server gets one entry of 700 (500 + 200)
        // while the form's list keeps 500 and 200 separately.
        for (String value : new String[]{"500", "200"}) {
            click(form, R.id.btn_add_advance_info);
            // The add button opens the amount dialog, which is the latest one until the currency
            // menu opens over it.
            Dialog amount = ShadowDialog.getLatestDialog();
            amount.findViewById(R.id.ll_currency).performClick();
            pickMenu(0);
            ((EditText) amount.findViewById(R.id.et_amount)).setText(value);
            amount.findViewById(R.id.tv_save).performClick();
        }
        save(form, true);
        // Exactly one type-1 bill must exist, with status 1, the value base() also uses for
        // submitted bills.
        List<JsonObject> saved = bills(1);
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).get("billApprovalStatus").getAsInt());
        assertEquals("Client visit", saved.get(0).get("remark").getAsString());
        // the two entries in one currency are sent as one, and the entries shown stay as entered
        assertEquals(700, saved.get(0).getAsJsonArray("cashAdvances").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals(500, ((AdvanceInfo) ((ListView) form.findViewById(R.id.lv_advance_info)).getItemAtPosition(0)).getAmount(), 0.001);
    }

    @Test
    public void browseBillsAndDeleteUnsubmitted() throws Exception {
        // One submitted advance for the first tab and one draft for tab 2; only the draft may be
        // deleted.
        String submitted = cashAdvance(200, true, false);
        String draft = cashAdvance(100, false, false);
        BillSubmitActivity list = start(BillSubmitActivity.class, listOf(InvoiceMapper.ExpenseType.CASH_REPAYMENT));
        // The first tab's fragment shows submitted bills in lv_unamortized.
        ListView done = listOf(shown(list), R.id.lv_unamortized);
        idleUntil(() -> rows(done) == 1);
        // getHeaderViewsCount() as position skips header rows, so this reads the first data row.
        assertEquals(submitted, ((com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList) done.getItemAtPosition(done.getHeaderViewsCount())).getUuid());
        selectTab(list, 2);
        BaseFragment unsubmitted = shown(list);
        ListView drafts = listOf(unsubmitted, R.id.lv_unsubmited);
        idleUntil(() -> rows(drafts) == 1);
        ((com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener) unsubmitted).onMenuItemClick(0, null, 0);
        // Deletion waits for the confirmation dialog; nothing changes in the store until it is
        // confirmed.
        confirm();
        idleUntil(() -> rows(drafts) == 0);
        // The draft is gone from the store while the submitted bill remains.
        assertEquals(null, bill(draft));
        assertTrue(bill(submitted) != null);
    }

    @Test
    public void createAndSubmitTravelApplication() throws Exception {
        BusinessTripListActivity trips = start(BusinessTripListActivity.class, null);
        click(trips, R.id.rl_add_invoice_data);
        TravelApplicationBillCreateActivity form = next(trips, TravelApplicationBillCreateActivity.class);
        ((SpeechOneLineEditText) form.findViewById(R.id.et_speech_remark)).setText("Sales meeting");
        for (String[] trip : new String[][]{{"Beijing", "Shanghai"}, {"Shanghai", "Beijing"}}) {
            click(form, R.id.tv_add_travel);
            Intent asked = shadowOf(form).getNextStartedActivity();
            TravelAddActivity leg = Robolectric.buildActivity(TravelAddActivity.class, asked).setup().get();
            // Each pair is a view id and a number; city[1] - 65523 yields 0 for the departure row
            // and 1 for the destination row, so the first leg goes from Beijing to Shanghai.
            for (int[] city : new int[][]{{R.id.tv_departure_city, 65523}, {R.id.tv_to_city, 65524}}) {
                click(leg, city[0]);
                Intent pick = shadowOf(leg).getNextStartedActivity();
                // The picked city comes back as a name and a code, both read by the leg screen
                // from the result.
                shadowOf(leg).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", trip[city[1] - 65523]).putExtra("code", "c" + city[1]));
            }
            // Both dates take today from the date dialog, so every leg starts and ends on the same
            // day.
            click(leg, R.id.tv_departure_time);
            today();
            click(leg, R.id.tv_end_time);
            today();
            ((EditText) leg.findViewById(R.id.et_speech_remark)).setText("Visit client");
            click(leg, R.id.btn_confirm);
            // The leg screen's result intent is handed to the form as the answer to the request it
            // made, adding one row per loop pass.
            shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(leg).getResultIntent());
        }
        // Same menu picks as fillCommon, but the remark here is typed into the speech field
        // instead of an edit screen.
        click(form, R.id.ll_approval_method);
        pickMenu(0);
        click(form, R.id.ll_accounting_department);
        pickMenu(0);
        // Two budget lines of 800 and 200; the stored bill keeps 800 as its first line.
        addBudget(form, R.id.btn_add_budget, "800");
        addBudget(form, R.id.btn_add_budget, "200");
        // inside the page's scroll view each list shows all its rows
        assertEquals(2, ((ListView) form.findViewById(R.id.lv_travel_reservation)).getChildCount());
        assertEquals(2, ((ListView) form.findViewById(R.id.lv_travel_budget)).getChildCount());
        // This form submits from its own button, with no save-type menu.
        click(form, R.id.btn_submit);
        idleUntil(form::isFinishing);
        // Travel applications are stored with type 0; the test's bill is the only one.
        JsonObject saved = bills(0).get(0);
        assertEquals(1, saved.get("billApprovalStatus").getAsInt());
        assertEquals("Sales meeting", saved.get("remark").getAsString());
        assertEquals("Shanghai", saved.getAsJsonArray("travelBooks").get(0).getAsJsonObject().get("toCity").getAsString());
        assertEquals(800, saved.getAsJsonArray("costBudgets").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void trackTripsByStatus() throws Exception {
        // Four trips, one per tab in tab order: a draft, a submitted one, an approved one ending
        // in five days, and an approved one that ended two days ago.
        trip("Draft", 5, false, false);
        trip("Waiting", 5, true, false);
        trip("Approved", 5, true, true);
        // With daysFromNow -2 the leg runs from three days ago to two days ago, which the test
        // expects in the last tab.
        trip("Travelled", -2, true, true);
        BusinessTripListActivity trips = start(BusinessTripListActivity.class, null);
        String[] remarks = {"Draft", "Waiting", "Approved", "Travelled"};
        for (int tab = 0; tab < 4; tab++) {
            selectTab(trips, tab);
            ListView list = listOf(shown(trips), R.id.lv_unamortized);
            // Each tab must show exactly one row, the trip whose remark matches the tab's place in
            // remarks.
            idleUntil(() -> rows(list) == 1);
            com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList row =
                    (com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList) list.getItemAtPosition(list.getHeaderViewsCount());
            assertEquals(remarks[tab], row.getRemark());
        }
    }

    @Test
    public void viewSubmittedTravelApplication() throws Exception {
        // Submitted but not approved, which is the state the withdraw button is expected for
        // below.
        String uuid = trip("Sales meeting", 5, true, false);
        Bundle extras = new Bundle();
        extras.putInt("type", 0);
        extras.putString("uuid", uuid);
        TravelApplicationDetailActivity detail = start(TravelApplicationDetailActivity.class, extras);
        TextView remark = detail.findViewById(R.id.tv_travel_qurey_remark);
        // The remark is set once the bill has loaded; the extra idle() lets answers that come
        // later fill the lists.
        idleUntil(() -> "Sales meeting".equals(remark.getText().toString()));
        idle();
        assertEquals(1, rows((ListView) detail.findViewById(R.id.lv_travel_query_list)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.travel_budget).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_withdraw_bill).getVisibility());
    }

    @Test
    public void repayCashAdvanceFromWaitingTab() throws Exception {
        // The advance is approved, so it is expected under the waiting tab, index 1.
        String advance = cashAdvance(300, true, true);
        BillSubmitActivity list = start(BillSubmitActivity.class, listOf(InvoiceMapper.ExpenseType.CASH_REPAYMENT));
        selectTab(list, 1);
        ListView waiting = listOf(shown(list), R.id.lv_submited);
        idleUntil(() -> rows(waiting) == 1);
        // getView builds a fresh row view from the adapter; clicking its tv_wait_dispose view
        // starts the repayment form for that advance.
        waiting.getAdapter().getView(waiting.getHeaderViewsCount(), null, waiting).findViewById(R.id.tv_wait_dispose).performClick();
        AdvanceRepaymentBillCreateActivity form = next(list, AdvanceRepaymentBillCreateActivity.class);
        click(form, R.id.ll_payment_method);
        pickMenu(0);
        answerRemark(form, "Repay");
        save(form, true);
        // Repayments are stored as type 2 and must point at the advance they repay.
        JsonObject repayment = bills(2).get(0);
        assertEquals(advance, repayment.get("cashAdvanceBillId").getAsString());
        assertEquals(1, repayment.get("billApprovalStatus").getAsInt());
        // Once the repayment is approved, the wait-list query for cash repayment is expected to
        // come back empty.
        approve(repayment.get("uuid").getAsString());
        ApiResult<List<com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillWaitList>> left = new ApiResult<>();
        api().queryWaitList(InvoiceMapper.ExpenseType.CASH_REPAYMENT, 2, 20, left);
        assertTrue(left.await().isEmpty());
    }

    @Test
    public void createAndSubmitDailyApplication() throws Exception {
        // The daily-application list's submit row opens the application create form.
        BillSubmitActivity list = start(BillSubmitActivity.class, listOf(InvoiceMapper.ExpenseType.DAILY_EXPENSES_APPLICATION));
        click(list, R.id.rl_submit_bill);
        DailyExpensesApplicationBillCreateActivity form = next(list, DailyExpensesApplicationBillCreateActivity.class);
        fillCommon(form, "Team workshop");
        click(form, R.id.ll_planned_date);
        today();
        click(form, R.id.ll_expense_participants);
        Intent edit = shadowOf(form).getNextStartedActivity();
        // The participants edit screen answers under EditActivity's CONTENT key, unlike the remark
        // row's "longContent".
        shadowOf(form).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "Ann, Bob"));
        addBudget(form, R.id.btn_application_budget, "300");
        save(form, true);
        // Daily applications are stored as type 5, with participants and budget as entered.
        JsonObject saved = bills(5).get(0);
        assertEquals("Ann, Bob", saved.get("joinPersonnel").getAsString());
        assertEquals(300, saved.getAsJsonArray("costBudgets").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals(1, saved.get("billApprovalStatus").getAsInt());
    }

    @Test
    public void dailyClaimWithRecordAndApplication() throws Exception {
        // Two expense records of 80 and 90 plus an approved daily application give the pickers
        // rows to choose from.
        ExpensesList record = record(80);
        record(90);
        String application = dailyApplication();
        BillSubmitActivity list = start(BillSubmitActivity.class, listOf(InvoiceMapper.ExpenseType.DAILY_TRAVEL));
        click(list, R.id.rl_submit_bill);
        // The submit row opens a dialog asking which claim to make; this choice leads to the daily
        // claim form.
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_view_work_fee_reimbursement).performClick();
        DailyExpensesClaimBillCreateActivity form = next(list, DailyExpensesClaimBillCreateActivity.class);
        fillCommon(form, "Office ink");
        click(form, R.id.btn_add_expense);
        // Rows 0 and 1 of the expense picker both go into the claim.
        answerPicker(form, ChooseExpenseActivity.class, 0, 1);
        // inside the page's scroll view the list shows both picked records
        assertEquals(2, ((ListView) form.findViewById(R.id.lv_expense)).getChildCount());
        click(form, R.id.ll_add_associated_travel);
        answerPicker(form, ChooseDailyApplicationBillActivity.class, 0);
        save(form, true);
        // Daily claims are stored as type 4, with both picked records as bill books.
        JsonObject claim = bills(4).get(0);
        assertEquals(application, claim.get("dailyExpenseBillId").getAsString());
        assertEquals(2, claim.getAsJsonArray("billBooks").size());
        // The first record's status must be 1 once the submitted claim holds it.
        assertEquals(1, server.store.find("basebills", "id", record.getId()).get("status").getAsInt());
    }

    @Test
    public void travelClaimWritesOffCashAdvance() throws Exception {
        // A 500 expense, a trip approved and ended yesterday, and an approved 200 advance give
        // each picker one row.
        record(500);
        String trip = trip("Sales meeting", -1, true, true);
        String advance = cashAdvance(200, true, true);
        BillSubmitActivity list = start(BillSubmitActivity.class, listOf(InvoiceMapper.ExpenseType.DAILY_TRAVEL));
        click(list, R.id.rl_submit_bill);
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_view_work_cost_reimbursement).performClick();
        TravelExpensesClaimBillCreateActivity form = next(list, TravelExpensesClaimBillCreateActivity.class);
        fillCommon(form, "Shanghai trip");
        click(form, R.id.btn_add_expense);
        answerPicker(form, ChooseExpenseActivity.class, 0);
        click(form, R.id.ll_add_associated_travel);
        answerPicker(form, ChooseTravelApplicationBillActivity.class, 0);
        // The write-off switch is turned on before its add row is clicked.
        click(form, R.id.tb_verification_of_cash_advance);
        click(form, R.id.ll_add_verification_of_cash_advance);
        answerPicker(form, ChooseCashAdvanceBillActivity.class, 0);
        save(form, true);
        JsonObject claim = bills(3).get(0);
        assertEquals(trip, claim.get("businessTripBillId").getAsString());
        assertEquals(advance, claim.getAsJsonArray("cashAdvanceBills").get(0).getAsJsonObject().get("id").getAsString());
        Bundle extras = new Bundle();
        extras.putInt("type", 3);
        extras.putString("uuid", claim.get("uuid").getAsString());
        TravelExpensesClaimDetailActivity detail = start(TravelExpensesClaimDetailActivity.class, extras);
        android.widget.LinearLayout sums = detail.findViewById(R.id.ll_claim_settlement_amount);
        idleUntil(() -> sums.getChildCount() == 1);
        // The settlement shows one line of 300, the 500 expense less the 200 advance written off.
        assertEquals("CNY 300.00", ((TextView) sums.getChildAt(0).findViewById(R.id.tv_curreny_amount)).getText().toString());
        assertEquals(1, rows((ListView) detail.findViewById(R.id.lv_travel_expense)));
    }

    @Test
    public void claimFromTravelApplicationLinksItWithItsCreator() throws Exception {
        // An approved trip that has ended, for which the detail screen is expected to show
        // btn_goto_next once it loads.
        String uuid = trip("Sales meeting", -1, true, true);
        Bundle extras = new Bundle();
        extras.putInt("type", 0);
        extras.putString("uuid", uuid);
        TravelApplicationDetailActivity detail = start(TravelApplicationDetailActivity.class, extras);
        View expense = detail.findViewById(R.id.btn_goto_next);
        idleUntil(() -> expense.getVisibility() == View.VISIBLE);
        // The handler is called directly with the button; the claim form it starts may only come
        // after more answers, hence the wait below.
        detail.onGotoNext(expense);
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        TravelExpensesClaimBillCreateActivity form = next(detail, TravelExpensesClaimBillCreateActivity.class);
        ListView applications = form.findViewById(R.id.lv_associated_travel);
        assertEquals(1, rows(applications));
        // Clicking the first data row with a null view opens the linked application's detail.
        applications.performItemClick(null, applications.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(TravelApplicationDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail is opened with the application's creator in intent_bundle, here the logged-in
        // user.
        assertEquals(userId, opened.getBundleExtra("intent_bundle").getInt("createBy"));
    }

    @Test
    public void reopenAndSubmitSavedBill() throws Exception {
        // A 150 draft to reopen from the unsubmitted tab, index 2.
        String draft = cashAdvance(150, false, false);
        BillSubmitActivity list = start(BillSubmitActivity.class, listOf(InvoiceMapper.ExpenseType.CASH_REPAYMENT));
        selectTab(list, 2);
        ListView drafts = listOf(shown(list), R.id.lv_unsubmited);
        idleUntil(() -> rows(drafts) == 1);
        drafts.performItemClick(null, drafts.getHeaderViewsCount(), 0);
        CashAdvanceBillCreateActivity form = next(list, CashAdvanceBillCreateActivity.class);
        TextView remark = form.findViewById(R.id.tv_remark);
        TextView payment = form.findViewById(R.id.tv_payment_method);
        // the payment type's name comes with a later answer than the bill
        idleUntil(() -> "Advance".equals(remark.getText().toString()) && payment.length() > 0);
        answerRemark(form, "Advance for the fair");
        // Only the remark changes; the amount saved earlier must come back unchanged at 150.
        save(form, true);
        JsonObject saved = bill(draft);
        assertEquals(1, saved.get("billApprovalStatus").getAsInt());
        assertEquals("Advance for the fair", saved.get("remark").getAsString());
        assertEquals(150, saved.getAsJsonArray("cashAdvances").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void viewClaimWithTotalsAndGauge() throws Exception {
        // A submitted daily claim for a 120 record; await() gives its uuid.
        ExpensesList record = record(120);
        String uuid = dailyClaim(record.getId(), true).await();
        Bundle extras = new Bundle();
        extras.putInt("type", 4);
        extras.putString("uuid", uuid);
        DailyExpensesClaimDetailActivity detail = start(DailyExpensesClaimDetailActivity.class, extras);
        TextView remark = detail.findViewById(R.id.tv_subject_remark);
        idleUntil(() -> "Office ink".equals(remark.getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.claim_items).getVisibility());
        android.widget.LinearLayout sums = detail.findViewById(R.id.ll_claim_settlement_amount);
        // One settlement line equal to the single 120 record.
        assertEquals("CNY 120.00", ((TextView) sums.getChildAt(0).findViewById(R.id.tv_curreny_amount)).getText().toString());
        // The right image button opens a popup window; its results-rate button opens the gauge
        // screen.
        detail.getRightImageButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_results_rate).performClick();
        PerformanceRateActivity gauge = next(detail, PerformanceRateActivity.class);
        assertEquals("30%", ((TextView) gauge.findViewById(R.id.tv_rate)).getText().toString());
    }

    @Test
    public void withdrawSubmittedBill() throws Exception {
        // Submitted but not approved, so the detail screen is expected to offer withdrawal.
        String uuid = cashAdvance(400, true, false);
        Bundle extras = new Bundle();
        extras.putInt("type", 1);
        extras.putString("uuid", uuid);
        CashAdvanceBillDetailActivity detail = start(CashAdvanceBillDetailActivity.class, extras);
        View withdraw = detail.findViewById(R.id.btn_withdraw_bill);
        idleUntil(() -> withdraw.getVisibility() == View.VISIBLE);
        assertEquals(1, rows((ListView) detail.findViewById(R.id.lv_advance_amount)));
        withdraw.performClick();
        confirm();
        idleUntil(detail::isFinishing);
        // After withdrawal the stored bill's status is back to 0, the value base() uses for
        // drafts.
        assertEquals(0, bill(uuid).get("billApprovalStatus").getAsInt());
    }

    @Test
    public void claimWithoutExpensesIsRefused() throws Exception {
        Bundle extras = new Bundle();
        // The form is started on its own with empty extras, not from a list.
        DailyExpensesClaimBillCreateActivity form = start(DailyExpensesClaimBillCreateActivity.class, extras);
        fillCommon(form, "Nothing to claim");
        // save() is not used because it asserts no toast; here the refusal toast is expected and
        // no type-4 bill may be stored.
        click(form, R.id.btn_save);
        assertEquals(form.getString(R.string.toast_please_add_expenses), ShadowToast.getTextOfLatestToast());
        assertTrue(bills(4).isEmpty());
    }

    @Test
    public void recordInAnotherClaimIsRefused() throws Exception {
        ExpensesList record = record(60);
        // The record is first held by a draft claim; a second, submitted claim for the same record
        // is expected to get status 1006 and leave the count at one.
        dailyClaim(record.getId(), false).await();
        ApiResult<String> second = dailyClaim(record.getId(), true);
        assertEquals(1006, second.status);
        assertEquals(1, bills(4).size());
    }

    @Test
    public void takenUpApplicationLeavesWaitingList() throws Exception {
        // An approved daily application is expected in the list of applications a claim can be
        // linked to.
        String application = dailyApplication();
        ApiResult<List<com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationDailyExpensesApplicationBill>> open = new ApiResult<>();
        api().queryRelationDailyExpenseBills(1, 20, open);
        assertEquals(application, open.await().get(0).getUuid());
        DailyExpenseClaimBill claim = base(new DailyExpenseClaimBill(), "Workshop costs", true);
        BillBook book = new BillBook();
        book.setId(record(90).getId());
        claim.setBillBooks(Collections.singletonList(book));
        claim.setDailyExpenseBillId(application);
        ApiResult<String> saved = new ApiResult<>();
        // Saving a claim linked to the application takes it up, after which the same query must
        // come back empty.
        api().saveDailyExpenseClaim(claim, saved);
        saved.await();
        ApiResult<List<com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationDailyExpensesApplicationBill>> after = new ApiResult<>();
        api().queryRelationDailyExpenseBills(1, 20, after);
        assertTrue(after.await().isEmpty());
    }

    // ---- bills made through the api, as the forms send them ----

    private static DaltazaSaasApi api() {
        // Every API call in the tests goes through the instance for the test application.
        return DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills the fields every seeded bill shares: status 1 when submitted and 0 as a draft,
     * approval type 1, a department, pay type "1" and the remark.
     */
    private static <T extends BaseBill> T base(T bill, String remark, boolean submit) {
        bill.setBillApprovalStatus(submit ? 1 : 0);
        bill.setApprovalType(1);
        bill.setTallyDepartName("Acme");
        bill.setPayType("1");
        bill.setRemark(remark);
        return bill;
    }

    private static String cashAdvance(double amount, boolean submit, boolean approve) throws Exception {
        CashAdvanceBill bill = base(new CashAdvanceBill(), "Advance", submit);
        bill.setReceiver("Ann"); // as the form sends it
        AdvanceInfo advance = new AdvanceInfo();
        advance.setAmount(amount);
        advance.setCurrency("CNY");
        bill.setCashAdvances(Collections.singletonList(advance));
        ApiResult<String> uuid = new ApiResult<>();
        api().saveCashAdvance(bill, uuid);
        // approve returns the uuid it was given, so both branches return the saved bill's uuid.
        return approve ? approve(uuid.await()) : uuid.await();
    }

    private static List<Budget> budget(double amount) {
        Budget line = new Budget();
        line.setBillProject("Hotel");
        line.setAmount(amount);
        line.setCurrency("CNY");
        return Collections.singletonList(line);
    }

    private static String dailyApplication() throws Exception {
        DailyExpensesApplicationBill bill = base(new DailyExpensesApplicationBill(), "Workshop", true);
        bill.setCostBudgets(budget(300));
        bill.setPlanDate(System.currentTimeMillis());
        bill.setJoinPersonnel("Ann");
        ApiResult<String> uuid = new ApiResult<>();
        api().saveDailyExpensesApplication(bill, uuid);
        return approve(uuid.await());
    }

    /** A trip of one leg ending daysFromNow days from now; submitted and approved when asked. */
    private static String trip(String remark, int daysFromNow, boolean submit, boolean approve) throws Exception {
        // The bill has one leg from Beijing to Shanghai and a 1000 budget.
        TravelApplicationBill bill = base(new TravelApplicationBill(), remark, submit);
        NewTravelBookDTO leg = new NewTravelBookDTO();
        leg.setStartCity("Beijing");
        leg.setToCity("Shanghai");
        // The leg starts one day before it ends, so daysFromNow 5 gives a start in four days and
        // an end in five; the L suffix keeps the millisecond product in long arithmetic.
        leg.setStartTime(System.currentTimeMillis() + (daysFromNow - 1) * 86400000L);
        leg.setEndTime(System.currentTimeMillis() + daysFromNow * 86400000L);
        leg.setTbType(1);
        leg.setRemark("Meeting");
        bill.setTravelBooks(Collections.singletonList(leg));
        bill.setCostBudgets(budget(1000));
        ApiResult<String> uuid = new ApiResult<>();
        api().saveTravelApplication(bill, uuid);
        return approve ? approve(uuid.await()) : uuid.await();
    }

    /** The user manages his company, so his bills wait for his own approval. */
    private static String approve(String uuid) throws Exception {
        ApiResult<String> done = new ApiResult<>();
        // Approves with status AGREE and the comment "OK"; the wait keeps later steps from seeing
        // the bill before approval.
        api().submitApproval(uuid, null, BillStatusManager.BillStatus.AGREE, "OK", 0, done);
        done.await();
        return uuid;
    }

    /** An expense record of the amount, as the office-expenses form saves it. */
    private static ExpensesList record(double amount) throws Exception {
        // Amount and currency in the shape the office-expenses form sends; the saved record comes
        // back with its id.
        JSONObject params = new JSONObject().put("amount", amount).put("currency", 1).put("currencyCode", "CNY");
        ApiResult<ExpensesList> saved = new ApiResult<>();
        api().saveOfficeSuppliesBasebill(params, System.currentTimeMillis(), "Ink", "1", null, saved);
        return saved.await();
    }

    private static ApiResult<String> dailyClaim(int recordId, boolean submit) throws Exception {
        DailyExpenseClaimBill bill = base(new DailyExpenseClaimBill(), "Office ink", submit);
        BillBook book = new BillBook();
        book.setId(recordId);
        bill.setBillBooks(Collections.singletonList(book));
        bill.setCashAdvanceBills(new ArrayList<>());
        ApiResult<String> uuid = new ApiResult<>();
        api().saveDailyExpenseClaim(bill, uuid);
        // Waits only for an answer of any kind and returns the result unawaited, so a caller can
        // read a refused status such as 1006 or call await() for the uuid.
        idleUntil(() -> uuid.status != 0);
        return uuid;
    }

    private JsonObject bill(String uuid) {
        return server.store.find("bills", "uuid", uuid);
    }

    // ---- list helpers ----

    /** The rows of the list, without its header and footer. */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter counts as empty; e.g. an adapter count of 3 with one header and
        // one footer gives 1 row.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView listOf(Fragment fragment, int id) {
        // The fragment must already have its view; findViewById is called on it directly.
        return (ListView) fragment.getView().findViewById(id);
    }

    private static BaseFragment shown(android.support.v4.app.FragmentActivity activity) {
        // Returns the first visible fragment in the manager's order, or null when none is visible.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    private static void selectTab(Activity activity, int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(index).select();
        idle();
    }

    /** Confirms the IOS-style dialog showing. */
    private static void confirm() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idle();
    }

    /** Takes today in the date dialog that showing. */
    private static void today() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_sure).performClick();
        idle();
    }

    /** Picks the first expense item and types the amount in the budget dialog of the form. */
    private static void addBudget(Activity form, int buttonId, String digits) throws Exception {
        click(form, buttonId);
        Dialog budget = ShadowDialog.getLatestDialog();
        budget.findViewById(R.id.ll_cost_items).performClick();
        pickMenu(0);
        budget.findViewById(R.id.ll_amount).performClick();
        // The amount row opens a second, keyboard dialog; this waits until the latest dialog is
        // that one and not the budget dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != budget && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        Dialog keyboard = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            // digit - '0' indexes the digit buttons, so "300" clicks btn_3, btn_0, btn_0; a
            // character outside 0–9 throws ArrayIndexOutOfBoundsException.
            keyboard.findViewById(new int[]{R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
                    R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9}[digit - '0']).performClick();
        }
        keyboard.findViewById(R.id.btn_sure).performClick();
        // The budget dialog is saved only after the keyboard has confirmed the amount.
        budget.findViewById(R.id.tv_save).performClick();
        idle();
    }

    /** Taps the rows in the picker the form opened, confirms, and hands the answer back to the form. */
    private static void answerPicker(Activity form, Class<? extends Activity> picker, int... picks) throws Exception {
        // The form's request must target the expected picker; the same intent is answered at the
        // end.
        Intent asked = shadowOf(form).getNextStartedActivity();
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(picker, asked).setup().get();
        ListView list = chooser.findViewById(R.id.lv_travel);
        // Waits until the list holds the last index asked for, so the last pick given should be
        // the largest.
        idleUntil(() -> rows(list) > picks[picks.length - 1]);
        for (int row : picks) {
            // getView builds each row's view outside the list, offset past the header rows.
            View item = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
            // A swipe-menu list wraps each row; the tap reaches the row's own view.
            while (!item.hasOnClickListeners() && item instanceof android.view.ViewGroup) {
                item = ((android.view.ViewGroup) item).getChildAt(0);
            }
            item.performClick();
        }
        // Confirming makes the picker set its result intent, which the form then receives as the
        // answer to its request.
        click(chooser, R.id.btn_confirm);
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
    }
}
