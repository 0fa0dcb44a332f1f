package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TB1-TB11: travel booking through the partners' pages (Ctrip, DiDi), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest extends MainScreenTestCase {
    private int userId;
    private MainActivity main;

    @Before
    public void logInUser() throws Exception {
        main = openMain();
        userId = server.store.find("users", "mobile", mobile).get("id").getAsInt();
    }

    // ---- the app's screens ----

    /** Taps the work tab's entry and answers the intent of the screen it opens. */
    private Intent entry(String name) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycle_view_work);
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = (TextView) holder.itemView.findViewById(R.id.tv_work);
            if (label != null && name.contentEquals(label.getText())) {
                holder.itemView.findViewById(R.id.rela_root).performClick();
                return next(main);
            }
        }
        throw new AssertionError("No entry " + name);
    }

    /** The intent the activity started next (waiting for the server's answer that starts it). */
    private static Intent next(Activity from) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows the count of rows. */
    private static ListView rows(Activity activity, int id, int count) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        return list;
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
        JsonObject answer = JsonParser.parseString(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        assertEquals(answer.toString(), 200, answer.get("statusCode").getAsInt());
        return answer.get("data").toString();
    }

    /** Ctrip reports a ticket the user booked on its pages; answers the ticket's id. */
    private String ticket(int type, String orderId, int payType, String approvalOrderNo) throws Exception {
        long day = 86400000L, start = System.currentTimeMillis() + 3 * day;
        return partner("admin/ctrip/reportOrder", "{\"employeeId\":" + userId + ",\"approvalOrderNo\":" + (approvalOrderNo == null ? null : "\"" + approvalOrderNo + "\"")
                + ",\"ticketType\":" + type + ",\"orderId\":\"" + orderId + "\",\"orderName\":\"" + (type == 3 ? "Lakeside Hotel" : "MU5101")
                + "\",\"levelName\":\"Economy\",\"startDate\":" + start + ",\"endDate\":" + (start + day) + ",\"city\":\"Beijing\",\"toCity\":\"Shanghai\""
                + ",\"startPortName\":\"PEK\",\"endPortName\":\"SHA\",\"orderStatus\":\"Travelled\",\"amount\":980.5,\"price\":900,\"fuelPrice\":80.5"
                + ",\"roomNum\":1,\"breakfast\":1,\"payType\":" + payType + ",\"contactName\":\"Ann\",\"contactTel\":\"" + mobile + "\""
                + ",\"passengers\":[{\"passengerName\":\"Ann\",\"idType\":\"ID \",\"idNum\":\"110101199001011234\"}]}");
    }

    /** Opens Ctrip for the company as its manager does from the not-opened page; answers the screen that opens next. */
    private Intent openCtripService(String entry) throws Exception {
        CtripUnOpenActivity unopened = open(CtripUnOpenActivity.class, entry(entry));
        assertEquals(View.VISIBLE, unopened.findViewById(R.id.btn_open_ctrip_service).getVisibility());
        click(unopened, R.id.btn_open_ctrip_service);
        Intent orders = next(unopened);
        assertTrue(unopened.isFinishing());
        return orders;
    }

    // ---- the jobs ----

    @Test
    public void tb6_openCtripServiceWhenNotEnabled() throws Exception {
        TravelReservationActivity4 orders = open(TravelReservationActivity4.class, openCtripService("Flights"));
        assertNotNull(server.store.find("ctripAccounts", "orgId", server.store.find("users", "id", userId).get("orgId").getAsInt()));
        assertEquals("Flights", orders.getTitle().toString());
    }

    @Test
    public void tb1_bookFlightThroughCtripAndSeeFlightOrders() throws Exception {
        openCtripService("Flights");
        TravelReservationActivity4 orders = open(TravelReservationActivity4.class, entry("Flights"));
        View none = orders.findViewById(R.id.view_none_travel);
        idleUntil(() -> none.getVisibility() == View.VISIBLE);

        click(orders, R.id.btn_goto_xc);
        Intent booking = next(orders);
        assertEquals("FlightSearch", booking.getStringExtra("InitPage"));
        assertNull(((CtripToken) booking.getSerializableExtra("CtripToken")).getApprovalOrderNo());
        CtripBrowserActivity page = open(CtripBrowserActivity.class, booking);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The partner's page books the flight (reported by Ctrip), then calls back to the app.
        ticket(2, "F1001", 1, null);
        ticket(3, "H1001", 1, null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/?done");
        assertTrue(page.isFinishing());

        orders = open(TravelReservationActivity4.class, entry("Flights"));
        rows(orders, R.id.lv_unamortized, 1);
        ListView list = (ListView) orders.findViewById(R.id.lv_unamortized);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Beijing", ((TextView) row.findViewById(R.id.tv_flight_formcity)).getText().toString());
        assertEquals("¥980.5", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
    }
}
