/*
 * Drives the app's travel screens under Robolectric against a server whose store the tests read,
 * and whose admin paths play the booking and ride partners reporting orders. Each test logs in
 * first. It then either walks the screens or calls the api singletons directly, and asserts on
 * views, toasts or store rows. Walking a screen means tapping a work-tab entry, taking the started
 * intent and building the next screen from it. Partner reports go through partner, which posts
 * JSON and requires a 200 status, so tickets and rides exist before the screens load them. The
 * navigation helpers take intents from Robolectric's started-activity queue in order, so each
 * start must be consumed before the next one is read.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillBook;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Budget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DiDiOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelBookDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TripBookingList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WriteOffCashAdvanceBill;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Travel booking through the partners' pages (Ctrip, DiDi), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest extends MainScreenTestCase {
    /**
     * The logged-in user's store id, sent as employeeId in ticket reports and used to find the
     * rows the screens saved.
     */
    private int userId;
    private MainActivity main;

    /**
     * Runs before every test, so each one begins on the main screen with a freshly logged-in user.
     */
    @Before
    public void logInUser() throws Exception {
        main = openMain();
        // Reads the id back from the users table by the mobile the login used.
        userId = server.store.find("users", "mobile", mobile).get("id").getAsInt();
    }

    // ---- the app's screens ----

    /** Taps the work tab's entry and answers the intent of the screen it opens. */
    private Intent entry(String name) throws Exception {
        // The work tab's grid of entries, searched by its label text.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycle_view_work);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Binds each item itself instead of reading laid-out children, so entries that would be
        // off screen are found too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = (TextView) holder.itemView.findViewById(R.id.tv_work);
            // contentEquals compares the label's CharSequence directly; rows without the label
            // view are skipped.
            if (label != null && name.contentEquals(label.getText())) {
                // The click goes to the row's root view, not to the label.
                holder.itemView.findViewById(R.id.rela_root).performClick();
                // Some entries start their screen only after a server answer, so next waits
                // instead of reading the queue at once.
                return next(main);
            }
        }
        // No label in the grid matched the name.
        throw new AssertionError("No entry " + name);
    }

    /** The intent the activity started next (waiting for the server's answer that starts it). */
    private static Intent next(Activity from) throws Exception {
        // peek leaves the intent queued while polling; only the get below removes it.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // Fails with both class names shown if the intent targets another screen, before anything
        // is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the idle after it lets the screen's first loads
        // run.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks, then idles so the handlers and any work they post have run before the test goes on.
     */
    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows the count of rows (-1: two or more). */
    private static ListView rows(Activity activity, int id, int count) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        // Counts data rows only, without headers and footers; an adapter count of 5 with one
        // header and one footer is 3 rows. With count -1 the wait ends as soon as there is more
        // than one row.
        idleUntil(() -> list.getAdapter() != null && (count < 0 ? list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count));
        return list;
    }

    /** The list's row i as the list shows it. */
    private static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row; the index is shifted past the
        // headers so i counts data rows.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static void clickRow(ListView list, int i) throws Exception {
        int position = list.getHeaderViewsCount() + i;
        // The adapter position is passed as both position and id to the item click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    // ---- the partners, through the stand-in's admin paths ----

    /** Posts to an admin path as the partner's server would; answers the data of a 200 answer. */
    private static String partner(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(SERVER_URL + "/api/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token.
        JsonObject answer = JsonParser.parseString(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        // The whole answer is the failure message, so a non-200 status shows what the server said.
        assertEquals(answer.toString(), 200, answer.get("statusCode").getAsInt());
        // Gives the data element back as JSON text, which the tests keep as the order's id.
        return answer.get("data").toString();
    }

    /** Ctrip reports a ticket the user booked on its pages; answers the ticket's id. */
    private String ticket(int type, String orderId, int payType, String approvalOrderNo) throws Exception {
        // The trip starts three days from now and ends one day (86400000 ms) after that.
        long day = 86400000L, start = System.currentTimeMillis() + 3 * day;
        // A null approval order is written as JSON null, otherwise quoted; type 3 gets a hotel
        // name, other types a flight number. The amount 980.5 is price 900 plus fuelPrice 80.5,
        // the figure the list and expense-record checks expect. The detail checks show payType 1
        // as personal payment and 2 as company payment.
        return partner("admin/ctrip/reportOrder", "{\"employeeId\":" + userId + ",\"approvalOrderNo\":" + (approvalOrderNo == null ? null : "\"" + approvalOrderNo + "\"")
                + ",\"ticketType\":" + type + ",\"orderId\":\"" + orderId + "\",\"orderName\":\"" + (type == 3 ? "Lakeside Hotel" : "MU5101")
                + "\",\"levelName\":\"Economy\",\"startDate\":" + start + ",\"endDate\":" + (start + day) + ",\"city\":\"Beijing\",\"toCity\":\"Shanghai\""
                + ",\"startPortName\":\"PEK\",\"endPortName\":\"SHA\",\"orderStatus\":\"Travelled\",\"amount\":980.5,\"price\":900,\"fuelPrice\":80.5"
                + ",\"roomNum\":1,\"breakfast\":1,\"payType\":" + payType + ",\"contactName\":\"Ann\",\"contactTel\":\"" + mobile + "\""
                + ",\"passengers\":[{\"passengerName\":\"Ann\",\"idType\":\"ID \",\"idNum\":\"110101199001011234\"}]}");
    }

    /** Opens Ctrip for the company as its manager does from the not-opened page; answers the screen that opens next. */
    private Intent openCtripService(String entry) throws Exception {
        // Before the company's service is opened, the work entry leads to the not-opened screen,
        // which open asserts.
        CtripUnOpenActivity unopened = open(CtripUnOpenActivity.class, entry(entry));
        assertEquals(View.VISIBLE, unopened.findViewById(R.id.btn_open_ctrip_service).getVisibility());
        click(unopened, R.id.btn_open_ctrip_service);
        Intent orders = next(unopened);
        // The not-opened screen finishes once it starts the next one, so it is not left behind it.
        assertTrue(unopened.isFinishing());
        return orders;
    }

    // ---- made through the api, as the forms send them ----

    private static TravelBookApi travel() {
        // Both api singletons are bound to the Robolectric application.
        return TravelBookApi.getInstance(RuntimeEnvironment.getApplication());
    }

    private static DaltazaSaasApi saas() {
        return DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A submitted travel application of one flight (and the booking requests it takes up); approved when asked. */
    private static String trip(boolean approve, String... requestIds) throws Exception {
        TravelApplicationBill bill = new TravelApplicationBill();
        // Approval status 1 marks the application as submitted when it is saved.
        bill.setBillApprovalStatus(1);
        bill.setApprovalType(1);
        bill.setTallyDepartName("Acme");
        bill.setPayType("1");
        bill.setRemark("Fair");
        NewTravelBookDTO leg = new NewTravelBookDTO();
        leg.setStartCity("Beijing");
        leg.setToCity("Shanghai");
        // The single leg runs from one to three days ahead, with tbType 2, the value the flight
        // requests carry in the store.
        leg.setStartTime(System.currentTimeMillis() + 86400000L);
        leg.setEndTime(System.currentTimeMillis() + 3 * 86400000L);
        leg.setTbType(2);
        leg.setRemark("Fair");
        bill.setTravelBooks(Collections.singletonList(leg));
        List<WriteOffCashAdvanceBill> requests = new ArrayList<>();
        // Each booking request id is wrapped so the application takes up those requests.
        for (String id : requestIds) {
            requests.add(new WriteOffCashAdvanceBill(id));
        }
        bill.setTravelBook(requests);
        Budget budget = new Budget();
        budget.setBillProject("Hotel");
        budget.setAmount(1000);
        budget.setCurrency("CNY");
        bill.setCostBudgets(Collections.singletonList(budget));
        ApiResult<String> uuid = new ApiResult<>();
        // The save is asynchronous; its uuid is read only through await.
        saas().saveTravelApplication(bill, uuid);
        // Approval needs the uuid, so it waits for the save first, then waits for the approval to
        // finish before returning.
        if (approve) {
            ApiResult<String> done = new ApiResult<>();
            saas().submitApproval(uuid.await(), null, BillStatusManager.BillStatus.AGREE, "OK", 0, done);
            done.await();
        }
        return uuid.await();
    }

    private static int tripId(String uuid) {
        // The bill row holds its legs in travelBooks; the first leg's id is the trip id that
        // tokens and approval orders use.
        return server.store.find("bills", "uuid", uuid).getAsJsonArray("travelBooks").get(0).getAsJsonObject().get("id").getAsInt();
    }

    private static void openCtripByApi() throws Exception {
        ApiResult<CtripToken> token = new ApiResult<>();
        // All-zero arguments ask for a token tied to no trip. viewBookedTicketDetails relies on
        // the work entries opening the orders list directly after this call.
        travel().getCtripToken(0, 0, 0, token);
        token.await();
    }

    private static <T> ApiResult<T> failed(ApiResult<T> result, int status) throws Exception {
        // A nonzero status marks a finished call; the message is shown if the status differs from
        // the expected one.
        idleUntil(() -> result.status != 0);
        assertEquals(result.message, status, result.status);
        return result;
    }

    /** The screen a for-result start opened, answered with what the picker gave back. */
    private static Intent forResult(Activity from) throws Exception {
        idle();
        // Takes the for-result start, then removes the same start from the plain queue, so a later
        // next sees only newer starts.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        return started.intent;
    }

    private static void answer(Activity from, Intent request, Intent result) throws Exception {
        // The idle lets the form's onActivityResult, and any save it triggers, run before the test
        // continues.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    private static void pickMenu(int row) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView menu = (ListView) dialog.findViewById(R.id.lv_menu);
        // Clicks the child at that index, so the menu must already be laid out; row is also the
        // position and id.
        menu.performItemClick(menu.getChildAt(row), row, row);
        idle();
    }

    private static void confirm() throws Exception {
        // The latest dialog is the confirmation the step before opened; its positive button
        // commits.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idle();
    }

    /** Fills a train booking's date, cities and seat. */
    private void fillTrain(TrainBookingActivity train) throws Exception {
        click(train, R.id.rl_ETD);
        // Departure three days ahead, then the second city as departure and the first as arrival.
        pickDate(3);
        pickCity(train, R.id.rl_DCity, 1);
        pickCity(train, R.id.rl_ACity, 0);
        // The seat screen answers with a result intent; the seat picked here is stored with
        // positionLevelCode M, as a later test asserts.
        click(train, R.id.rl_seat_level);
        Intent seat = forResult(train);
        TrainSeatLevelActivity seats = open(TrainSeatLevelActivity.class, seat);
        // Tapping tvNice shows the llNice group, whose first child is picked.
        click(seats, R.id.tvNice);
        ((ViewGroup) seats.findViewById(R.id.llNice)).getChildAt(0).performClick();
        answer(train, seat, shadowOf(seats).getResultIntent());
    }

    /** Picks a date days from now in the date dialog that shows. */
    private static void pickDate(int days) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Calendar.add rolls over month and year ends, and DatePicker takes the same zero-based
        // month as Calendar.MONTH, so no conversion is needed.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.dp_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The sure button sends the chosen date back to the form.
        dialog.findViewById(R.id.btn_date_sure).performClick();
        idle();
    }

    /** Picks row i of the city picker the form opened. */
    private static void pickCity(Activity form, int row, int i) throws Exception {
        click(form, row);
        Intent request = forResult(form);
        ChooseCityActivity cities = open(ChooseCityActivity.class, request);
        // Waits for the city list to fill with more than one row before clicking row i.
        clickRow(rows(cities, R.id.lvCountry, -1), i);
        // Delivers the picker's own result intent to the form.
        answer(form, request, shadowOf(cities).getResultIntent());
    }

    /** Opens the flights (or hotels, trains) of Ctrip, books one there and answers the list that then shows it. */
    private TravelReservationActivity4 bookOnCtrip(String entry, String initPage, int type) throws Exception {
        // Opens the service from the not-opened screen, so the company has no tickets yet and the
        // list starts empty.
        TravelReservationActivity4 orders = open(TravelReservationActivity4.class, openCtripService(entry));
        View none = orders.findViewById(R.id.view_none_travel);
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        click(orders, R.id.btn_goto_xc);
        Intent booking = next(orders);
        // The booking intent names the search page to open; a booking made outside a trip carries
        // no approval order.
        assertEquals(initPage, booking.getStringExtra("InitPage"));
        assertNull(((CtripToken) booking.getSerializableExtra("CtripToken")).getApprovalOrderNo());
        CtripBrowserActivity page = open(CtripBrowserActivity.class, booking);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The partner's page books (Ctrip reports the order), then calls back to the app.
        ticket(type, "T" + type, 1, null);
        // A second ticket of another type (a flight when booking hotels, else a hotel) makes the
        // one-row check below show that the list filters by type.
        ticket(type == 3 ? 2 : 3, "X" + type, 1, null);
        // The page's web client receiving this URL is the partner's call back to the app; the page
        // must finish on it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/?done");
        assertTrue(page.isFinishing());
        // Reopening through the entry makes the list load the reported tickets from the server.
        orders = open(TravelReservationActivity4.class, entry(entry));
        rows(orders, R.id.lv_unamortized, 1);
        return orders;
    }

    // ---- the screens, as a user drives them ----

    @Test
    public void openCtripServiceWhenNotEnabled() throws Exception {
        // The orders screen reached right after opening the service carries the entry's name as
        // its title.
        TravelReservationActivity4 orders = open(TravelReservationActivity4.class, openCtripService("Flights"));
        // Opening the service stores an account for the user's company, looked up by the user's
        // orgId.
        assertNotNull(server.store.find("ctripAccounts", "orgId", server.store.find("users", "id", userId).get("orgId").getAsInt()));
        assertEquals("Flights", orders.getTitle().toString());
    }

    @Test
    public void bookFlightThroughCtripAndSeeFlightOrders() throws Exception {
        // Type 2 is a flight. The row shows the departure city, the arrival port name and the
        // amount with its currency sign.
        View row = row((ListView) bookOnCtrip("Flights", "FlightSearch", 2).findViewById(R.id.lv_unamortized), 0);
        assertEquals("Beijing", ((TextView) row.findViewById(R.id.tv_flight_formcity)).getText().toString());
        assertEquals("SHA", ((TextView) row.findViewById(R.id.tv_flight_toaddress)).getText().toString());
        assertEquals("¥980.5", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void bookHotelThroughCtripAndSeeHotelOrders() throws Exception {
        // Type 3 rows show the hotel name the report gave.
        View row = row((ListView) bookOnCtrip("Hotels", "HotelSearch", 3).findViewById(R.id.lv_unamortized), 0);
        assertEquals("Lakeside Hotel", ((TextView) row.findViewById(R.id.tv_hotel_name)).getText().toString());
    }

    @Test
    public void bookTrainThroughCtripAndSeeTrainOrders() throws Exception {
        // Train rows show the departure port name PEK from the report instead of the city.
        View row = row((ListView) bookOnCtrip("Trains", "TrainSearch", 1).findViewById(R.id.lv_unamortized), 0);
        assertEquals("PEK", ((TextView) row.findViewById(R.id.tv_train_formcity)).getText().toString());
    }

    @Test
    public void viewBookedTicketDetails() throws Exception {
        openCtripByApi();
        // F4 is paid personally and H4 by the company, so each shows on a different tab of its
        // list.
        ticket(2, "F4", 1, null);
        ticket(3, "H4", 2, null);
        TravelReservationActivity4 flights = open(TravelReservationActivity4.class, entry("Flights"));
        clickRow(rows(flights, R.id.lv_unamortized, 1), 0);
        FlightDetailActivity flight = open(FlightDetailActivity.class, next(flights));
        // The detail fills in from the server, so the test waits until the order id appears.
        idleUntil(() -> "F4".equals(text(flight, R.id.tv_orderid)));
        assertEquals("PEK", text(flight, R.id.tv_flight_fromaddress));
        // The report's single passenger gives one passenger row.
        assertEquals(1, ((ViewGroup) flight.findViewById(R.id.lay_peers_msg)).getChildCount());
        assertEquals(flight.getString(R.string.lable_personal_payment), text(flight, R.id.tv_flight_detail_payname));

        TravelReservationActivity4 hotels = open(TravelReservationActivity4.class, entry("Hotels"));
        // the loading dialog covers the tabs until the first list came
        Dialog loading = org.robolectric.util.ReflectionHelpers.getField(hotels, "progressDialog");
        // Taps on the tabs would not land while the loading dialog shows, so the test waits for
        // the dialog, read by reflection, to close.
        idleUntil(() -> !loading.isShowing());
        // Company-paid orders are listed on this tab, in lv_unsubmited.
        click(hotels, R.id.ctvCompanyPay);
        clickRow(rows(hotels, R.id.lv_unsubmited, 1), 0);
        HotelDetailActivity hotel = open(HotelDetailActivity.class, next(hotels));
        idleUntil(() -> "Lakeside Hotel".equals(text(hotel, R.id.tv_detail_title)));
        // The company-paid hotel shows the enterprise payment label.
        assertEquals(hotel.getString(R.string.lable_enterprise_payment), text(hotel, R.id.tv_flight_detail_payname));
    }

    @Test
    public void reimbursePersonallyPaidTicketsOrDeleteOne() throws Exception {
        openCtripByApi();
        ticket(2, "F51", 1, null);
        // The list shows the newest ticket first, so row 0 is F52 and row 1 is F51.
        Thread.sleep(5); // F52 booked later: the newest is listed first
        ticket(2, "F52", 1, null);
        TravelReservationActivity4 orders = open(TravelReservationActivity4.class, entry("Flights"));
        ListView list = rows(orders, R.id.lv_unamortized, 2);
        // Checking F52's box selects it for the claim.
        row(list, 0).findViewById(R.id.cbox_item_choose).performClick();
        click(orders, R.id.tvAmortize);
        Intent claim = next(orders);
        assertEquals(TravelExpensesClaimBillCreateActivity.class.getName(), claim.getComponent().getClassName());
        // Amortizing makes an expense record for the order with its amount, and the claim screen
        // gets that record's id in expenses_list.
        JsonObject record = server.store.find("basebills", "orderId", "F52");
        assertEquals(980.5, record.get("amount").getAsDouble(), 0.001);
        assertTrue(claim.getBundleExtra("intent_bundle").getString("expenses_list").contains("\"id\":" + record.get("id")));
        open(TravelExpensesClaimBillCreateActivity.class, claim);

        // The first argument picks row 1, the older F51; the confirmation then deletes it from the
        // store.
        orders.onMenuItemClick(1, null, 0);
        confirm();
        idleUntil(() -> server.store.find("ctripTickets", "orderId", "F51") == null);
        // Only F52 is left in the list.
        rows(orders, R.id.lv_unamortized, 1);
    }

    @Test
    public void bookForApprovedTripAndSeeItsBookings() throws Exception {
        openCtripByApi();
        // An approved application with one leg, so the detail list shows exactly one trip.
        String uuid = trip(true);
        // The detail screen is opened directly, with type 0 and the bill's uuid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelApplicationDetailActivity.class).putExtra("type", 0).putExtra("uuid", uuid);
        TravelApplicationDetailActivity detail = open(TravelApplicationDetailActivity.class, intent);
        ListView trips = (ListView) detail.findViewById(R.id.lv_travel_query_list);
        idleUntil(() -> trips.getAdapter() != null && trips.getAdapter().getCount() == 1);
        clickRow(trips, 0);
        Intent tripIntent = next(detail);
        TravelCtripQueryActivity query = open(TravelCtripQueryActivity.class, tripIntent);
        // The reserve button shows only after the trip's state has come from the server.
        idleUntil(() -> query.findViewById(R.id.btn_ctrip_tomark_reserve).getVisibility() == View.VISIBLE);
        click(query, R.id.btn_ctrip_tomark_reserve);
        Intent booking = next(query);
        assertEquals("FlightSearch", booking.getStringExtra("InitPage"));
        String approval = ((CtripToken) booking.getSerializableExtra("CtripToken")).getApprovalOrderNo();
        // The approval order joins the bill id, padded to six digits, with the trip id; bill 42
        // and trip 7 give TA000042-7.
        assertEquals(String.format("TA%06d-%d", server.store.find("bills", "uuid", uuid).get("id").getAsInt(), tripId(uuid)), approval);
        CtripBrowserActivity page = open(CtripBrowserActivity.class, booking);
        // A company-paid flight ticket is reported against that approval order.
        ticket(2, "F7", 2, approval);
        // Back closes the partner page; after that the store must mark the approval order
        // released.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(page::isFinishing);
        assertTrue(server.store.find("ctripApprovals", "approvalOrderNo", approval).get("released").getAsBoolean());

        // Reopening with the same intent lists the ticket booked for this trip; its row opens the
        // flight detail.
        TravelCtripQueryActivity again = open(TravelCtripQueryActivity.class, tripIntent);
        ListView tickets = rows(again, R.id.lv_ctrip_query, 1);
        clickRow(tickets, 0);
        assertEquals(FlightDetailActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void fillBookingRequestsAndBrowseThem() throws Exception {
        TripBookingActivity requests = open(TripBookingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripBookingActivity.class));
        click(requests, R.id.tv_book_flight);
        FlightBookingActivity flight = open(FlightBookingActivity.class, next(requests));
        click(flight, R.id.rl_type);
        // Menu row 0 of the type menu is the one stored as productType OW.
        pickMenu(0);
        click(flight, R.id.rl_ETD);
        pickDate(2);
        pickCity(flight, R.id.rl_DCity, 0);
        pickCity(flight, R.id.rl_ACity, 1);
        click(flight, R.id.rl_class);
        pickMenu(0);
        click(flight, R.id.rl_discount);
        // The discount is typed through the edit screen; the store keeps 8.5 as 0.85.
        answer(flight, forResult(flight), new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "8.5"));
        click(flight, R.id.rl_preferred_airline);
        Intent airline = forResult(flight);
        // The airline picker answers with its first row, stored with the airline's name and code.
        ChooseAirlineActivity airlines = open(ChooseAirlineActivity.class, airline);
        ListView carriers = (ListView) airlines.findViewById(R.id.lvCountry);
        clickRow(carriers, 0);
        answer(flight, airline, shadowOf(airlines).getResultIntent());
        click(flight, R.id.tv_save);
        // The form finishes after saving, and only then is the store checked.
        idleUntil(flight::isFinishing);
        // The flight request is the user's only travelBooks row at this point.
        JsonObject saved = server.store.find("travelBooks", "userId", userId);
        assertEquals(2, saved.get("tbType").getAsInt());
        assertEquals(0.85, saved.get("discount").getAsDouble(), 0.001);
        assertEquals("OW", saved.get("productType").getAsString());
        assertEquals("Air China", saved.get("airlineName").getAsString());
        assertEquals("CA", saved.get("airlineCode").getAsString());

        click(requests, R.id.tv_book_train);
        TrainBookingActivity train = open(TrainBookingActivity.class, next(requests));
        fillTrain(train);
        click(train, R.id.tv_save);
        idleUntil(train::isFinishing);
        // The train request is found by tbType 1.
        assertEquals("M", server.store.findAll("travelBooks", "tbType", 1).get(0).get("positionLevelCode").getAsString());

        click(requests, R.id.tv_book_hotel);
        HotelBookingActivity hotel = open(HotelBookingActivity.class, next(requests));
        // The hotel request uses the first city and checks in tomorrow.
        pickCity(hotel, R.id.rl_hotel_city, 0);
        click(hotel, R.id.rl_hotel_checkin);
        pickDate(1);
        click(hotel, R.id.tv_save);
        idleUntil(hotel::isFinishing);

        requests = open(TripBookingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripBookingActivity.class));
        // Three requests now exist and the newest comes first, so row 0 is the hotel request.
        View row = row(rows(requests, R.id.lv_approval, 3), 0);
        assertEquals(requests.getString(R.string.title_hotel_booking), ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        click(requests, R.id.tv_all_orders);
        // The all-orders screen lists the same three requests.
        AllTripBookingOrder all = open(AllTripBookingOrder.class, next(requests));
        rows(all, R.id.lv_unamortized, 3);
    }

    @Test
    public void trainBookingSavedAndAddedLeavesItsRemarkBehind() throws Exception {
        TripBookingActivity requests = open(TripBookingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripBookingActivity.class));
        click(requests, R.id.tv_book_train);
        TrainBookingActivity train = open(TrainBookingActivity.class, next(requests));
        // The same form is filled twice. The first pass adds a remark and saves with add, which
        // keeps the form open for the second booking.
        for (int booking = 0; booking < 2; booking++) {
            fillTrain(train);
            if (booking == 0) {
                click(train, R.id.rl_remark);
                answer(train, forResult(train), new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "Window seat"));
                click(train, R.id.tv_add);
                // Waits for the first booking to be stored, so the second save does not race it.
                idleUntil(() -> server.store.findAll("travelBooks", "userId", userId).size() == 1);
            }
        }
        click(train, R.id.tv_save);
        idleUntil(train::isFinishing);
        List<JsonObject> books = server.store.findAll("travelBooks", "userId", userId);
        assertEquals(2, books.size());
        // Drops the bookings with a non-empty remark. Exactly one left shows that the second
        // booking did not inherit the first one's remark.
        books.removeIf(book -> book.has("remark") && !book.get("remark").isJsonNull() && !book.get("remark").getAsString().isEmpty());
        assertEquals(1, books.size());
    }

    @Test
    public void callDidiCar() throws Exception {
        // Before the admin path opens the service for the user's phone, the entry leads to the
        // not-opened screen.
        open(DiDiTravelNotOpenedActivity.class, entry("DiDi taxi"));
        partner("admin/dd/open", "{\"phone\":\"" + mobile + "\"}");
        DiDiTravelActivity didi = open(DiDiTravelActivity.class, entry("DiDi taxi"));
        View none = didi.findViewById(R.id.view_none_travel);
        // The ride list starts empty.
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        click(didi, R.id.btn_call_car);
        // Calling a car keeps this screen open.
        assertTrue(!didi.isFinishing());
    }

    /** DiDi reports a ride of the user; answers its id. */
    private String ride(String payType, double price, String time) throws Exception {
        // Rides are stamped today at the given time, so the time alone orders them.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // totalPrice is price plus 5, which the detail shows as the deduction; price 45 sends
        // actualPrice 45.0 and totalPrice 50.0.
        return partner("admin/dd/reportOrder", "{\"phone\":\"" + mobile + "\",\"useCarType\":\"3\",\"payType\":\"" + payType
                + "\",\"payTime\":\"" + today + " " + time + "\",\"startName\":\"Office\",\"endName\":\"Airport\",\"normalDistance\":\"21.5\""
                + ",\"totalPrice\":\"" + (price + 5) + "\",\"actualPrice\":\"" + price + "\"}");
    }

    private DiDiTravelActivity openDidi() throws Exception {
        // Opens the service for the user's phone first, so the entry reaches the ride list.
        partner("admin/dd/open", "{\"phone\":\"" + mobile + "\"}");
        return open(DiDiTravelActivity.class, entry("DiDi taxi"));
    }

    @Test
    public void browseDidiRidesAndViewOne() throws Exception {
        // The ride with payType 1 is listed under personal and the one with 0 under the enterprise
        // tab.
        ride("1", 30, "08:30:00");
        ride("0", 45, "09:00:00");
        DiDiTravelActivity didi = openDidi();
        rows(didi, R.id.lv_unamortized, 1);
        click(didi, R.id.ctvEnterprise);
        ListView company = rows(didi, R.id.lv_unsubmited, 1);
        clickRow(company, 0);
        DiDiOrderDetailActivity detail = open(DiDiOrderDetailActivity.class, next(didi));
        // Paid is the actual price 45.0; the deduction 50.0 minus 45.0 is shown with two decimals.
        assertEquals(detail.getString(R.string.btn_total_paid, "45.0"), text(detail, R.id.tvPaid));
        assertEquals(detail.getString(R.string.btn_total_deduction, "5.00"), text(detail, R.id.tvDeduction));
    }

    @Test
    public void reimburseDidiRidesOrDeleteOne() throws Exception {
        // Both rides are paid personally; the 09:30 ride costing 18 is newer, so it is row 0.
        String first = ride("1", 30, "08:30:00");
        ride("1", 18, "09:30:00");
        DiDiTravelActivity didi = openDidi();
        ListView list = rows(didi, R.id.lv_unamortized, 2);
        row(list, 0).findViewById(R.id.cb_order).performClick();
        click(didi, R.id.tvAmortize);
        // After amortizing a menu shows, and row 1 leads to the reimburse screen.
        pickMenu(1);
        Intent claim = next(didi);
        assertEquals(DiDiTravelReimburseActivity.class.getName(), claim.getComponent().getClassName());
        // The record made for the ride has ditchType 2 and the ride's amount of 18.
        JsonObject record = server.store.find("basebills", "ditchType", 2);
        assertEquals(18, record.get("amount").getAsDouble(), 0.001);
        open(DiDiTravelReimburseActivity.class, claim);

        // The older ride is the list's second data row.
        assertEquals(first, String.valueOf(((DiDiOrder) ((ListView) didi.findViewById(R.id.lv_unamortized)).getItemAtPosition(list.getHeaderViewsCount() + 1)).getId()));
        // Deleting row 1 removes that ride from the store and leaves one row in the list.
        didi.onMenuItemClick(1, null, 0);
        confirm();
        idleUntil(() -> server.store.find("ddOrders", "id", first) == null);
        rows(didi, R.id.lv_unamortized, 1);
    }

    // ---- the rules these rest on ----

    /** A ticket whose expense record a claim holds counts as reimbursed: it can't be deleted. */
    @Test
    public void reimbursedTicketCannotBeDeleted() throws Exception {
        openCtripByApi();
        ticket(3, "H9", 1, null);
        ApiResult<List<ExpensesList>> records = new ApiResult<>();
        // The first expense record of H9 goes into a saved daily claim, which is what makes the
        // ticket count as reimbursed.
        travel().getOrderExpenses("H9", records);
        DailyExpenseClaimBill claim = new DailyExpenseClaimBill();
        claim.setApprovalType(1);
        claim.setTallyDepartName("Acme");
        claim.setPayType("1");
        BillBook book = new BillBook();
        book.setId(records.await().get(0).getId());
        claim.setBillBooks(Collections.singletonList(book));
        claim.setCashAdvanceBills(new ArrayList<>());
        ApiResult<String> saved = new ApiResult<>();
        saas().saveDailyExpenseClaim(claim, saved);
        saved.await();

        TravelReservationActivity4 hotels = open(TravelReservationActivity4.class, entry("Hotels"));
        rows(hotels, R.id.lv_unamortized, 1);
        ShadowToast.reset();
        // Deleting row 0 is refused on screen with the not-delete toast.
        hotels.onMenuItemClick(0, null, 0);
        assertEquals(hotels.getString(R.string.bill_not_delete), ShadowToast.getTextOfLatestToast());
        // The anonymous subclass makes the call from its initializer with itself as the callback;
        // failed then waits for its status.
        failed(new ApiResult<String>() {{ saas().deleteTravelBook("H9", this); }}, 1006);
        failed(new ApiResult<List<ExpensesList>>() {{ travel().getOrderExpenses("H9", this); }}, 1006);
    }

    /** Only personally paid tickets and rides become expense records. */
    @Test
    public void companyPaidOrdersAreNotReimbursed() throws Exception {
        openCtripByApi();
        // A company-paid ticket and a company-paid ride (pay types 2 and "0"); asking for records
        // for either fails.
        ticket(2, "F8", 2, null);
        partner("admin/dd/open", "{\"phone\":\"" + mobile + "\"}");
        String ride = ride("0", 20, "10:00:00");
        failed(new ApiResult<List<ExpensesList>>() {{ travel().getOrderExpenses("F8", this); }}, 1006);
        failed(new ApiResult<List<ExpensesList>>() {{ travel().submitDidiOrders(Collections.singletonList(ride), this); }}, 1006);
    }

    /** A token books on a trip only once its application is approved. */
    @Test
    public void tripBookingNeedsApprovedApplication() throws Exception {
        openCtripByApi();
        // The application is saved but not approved.
        int trip = tripId(trip(false));
        failed(new ApiResult<CtripToken>() {{ travel().getCtripToken(trip, 0, 1, this); }}, 1004);
    }

    /**
     * A booking request follows the application that takes it up: deletable only before it is
     * submitted, bookable with an approval order once approved, booked when a ticket comes for it.
     */
    @Test
    public void bookingRequestFollowsItsApplication() throws Exception {
        openCtripByApi();
        TravelBookDetail request = new TravelBookDetail();
        request.setStartCity("Beijing");
        request.setToCity("Shanghai");
        request.setStartTime(System.currentTimeMillis() + 86400000L);
        ApiResult<String> saved = new ApiResult<>();
        // Saves a standalone booking request; its id is read back from the store.
        travel().saveDetail(request, saved);
        saved.await();
        String id = server.store.find("travelBooks", "userId", userId).get("id").getAsString();
        // An application that takes up the request is saved unapproved, and after that the request
        // cannot be deleted.
        String uuid = trip(false, id);
        failed(new ApiResult<String>() {{ travel().deleteDetail(id, this); }}, 1006);
        ApiResult<String> done = new ApiResult<>();
        // After approval, a token for the request carries an approval order, and a train ticket
        // reported against it books the request.
        saas().submitApproval(uuid, null, BillStatusManager.BillStatus.AGREE, "OK", 0, done);
        done.await();
        ApiResult<CtripToken> token = new ApiResult<>();
        travel().getCtripToken(id, token);
        ticket(1, "T10", 1, token.await().getApprovalOrderNo());
        ApiResult<List<TripBookingList>> booked = new ApiResult<>();
        // The booking query returns exactly the one request that was booked.
        travel().queryTripBookings(3, 20, 0, 1, booked);
        assertEquals(1, booked.await().size());
    }
}
