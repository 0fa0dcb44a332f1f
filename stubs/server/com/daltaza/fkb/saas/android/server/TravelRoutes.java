// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Part of the SaaS server stand-in: travel booking. The travel partners (Ctrip's
 * booking pages, DiDi's rides) can't be had, so what they would report reaches the stand-in
 * through its ADMIN PATHS, which no screen of the app calls (tests and a person at the launcher
 * use them, as the partner's servers would):
 * <ul>
 * <li>admin/ctrip/reportOrder: a ticket booked on Ctrip's pages, with "employeeId" (the user id
 * the app signs in with), "approvalOrderNo" (the EndorsementID the page got, optional) and the
 * fields of the app's TicketBean (ticketType 1 train, 2 flight, 3 hotel; payType 1 personal).</li>
 * <li>admin/dd/open: DiDi opened for the company of the user "phone".</li>
 * <li>admin/dd/reportOrder: a DiDi ride of the user "phone", with the fields of the app's DiDiOrder
 * (payType "0" paid by the company, payTime "yyyy-MM-dd HH:mm:ss").</li>
 * </ul>
 * A company opens Ctrip once (a manager, from the not-opened page); then every token request gets a
 * fresh token, and one for a trip of an approved travel application or an approved booking request
 * an approval order number that the tickets booked for it report back. Tickets ("ctripTickets"),
 * rides ("ddOrders") and booking requests ("travelBooks": 1 train, 2 flight, 3 hotel; their status
 * follows the travel application that takes them up, see {@link #requestStatus}) belong to their
 * user. A personally paid ticket or ride becomes an expense record ("basebills") for a
 * claim; while a claim holds that record, it counts as reimbursed (ticket status 2, ride fkbStatus
 * 1) and can't be deleted.
 */
public class TravelRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004, NOT_ALLOWED = 1006, CTRIP_NOT_OPENED = 1102, NOT_MANAGER = 1103,
            DIDI_NOT_OPENED = 20000;
    private static final String[] TICKET_FIELDS = {"ticketType", "orderId", "orderName", "levelName", "discount",
            "startDate", "endDate", "city", "toCity", "startPortName", "endPortName", "status", "orderStatus", "amount",
            "price", "fuelPrice", "roomNum", "breakfast", "passengers", "contactName", "contactTel", "payType",
            "deliveryAddress"};
    private static final String[] RIDE_FIELDS = {"useCarType", "payType", "payTime", "startName", "endName",
            "normalDistance", "totalPrice", "actualPrice"};
    private static final String[] REQUEST_FIELDS = {"productType", "startTime", "startCity", "startCityCode", "toCity",
            "toCityCode", "positionLevelName", "positionLevelCode", "discount", "airlineCode", "airlineName", "price",
            "currencyCode", "remark", "trainsNo", "userName", "ifBeyondStandard"};

    @Override
    public void register(SaasServer server) {
        // ---- Ctrip ----
        server.route("ctrip/token", c -> {
            JsonObject user = c.user();
            JsonObject account = c.store().find("ctripAccounts", "orgId", user.get("orgId").getAsInt());
            if (account == null) {
                if (c.integer("checkOpen", 1) != 0) {
                    throw c.fail(CTRIP_NOT_OPENED, "Ctrip booking is not opened for your company");
                }
                if (user.get("type").getAsInt() == 0) {
                    throw c.fail(NOT_MANAGER, "Only a manager can open Ctrip booking");
                }
                account = new JsonObject();
                account.add("orgId", user.get("orgId"));
                account.addProperty("appkey", "ctrip" + user.get("orgId").getAsInt());
                account.addProperty("appSecurity", UUID.randomUUID().toString());
                c.store().insert("ctripAccounts", account);
            }
            JsonObject token = new JsonObject();
            token.add("appkey", account.get("appkey"));
            token.add("appSecurity", account.get("appSecurity"));
            token.addProperty("token", UUID.randomUUID().toString());
            token.addProperty("approvalOrderNo", approvalOrder(c, user));
            return token;
        });
        server.route("ctrip/releaseApprovalOrder", c -> {
            JsonObject approval = c.store().find("ctripApprovals", "approvalOrderNo", c.required("approvalOrderNo"));
            if (approval == null || approval.get("userId").getAsInt() != userId(c)) {
                throw c.fail(NOT_FOUND, "No such approval order");
            }
            approval.addProperty("released", true);
            return "";
        });
        server.route("ctrip/ticketList", c -> {
            int type = c.integer("ticketType", 0);
            boolean personal = c.integer("amortized", 1) == 1;
            Calendar since = Calendar.getInstance();
            since.add(Calendar.MONTH, -new int[]{1, 1, 3, 6}[Math.max(0, Math.min(3, c.integer("timesType", 1)))]);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject ticket : c.store().findAll("ctripTickets", "userId", userId(c))) {
                if (ticket.get("ticketType").getAsInt() == type && personal == (ticket.get("payType").getAsInt() == 1)
                        && ticket.get("bookedOn").getAsLong() >= since.getTimeInMillis()) {
                    rows.add(ticket);
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject t) -> t.get("bookedOn").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            int size = Math.max(1, c.integer("pageSize", 10));
            for (int i = (Math.max(1, c.integer("page", 1)) - 1) * size; i < rows.size() && page.size() < size; i++) {
                page.add(ticket(c.store(), rows.get(i)));
            }
            return page;
        });
        server.route("ctrip/ticketDetail", c -> ticket(c.store(), own(c, "ctripTickets", "id", c.required("id"))));
        server.route("ctrip/orderExpenses", c -> {
            JsonArray records = new JsonArray();
            for (String orderId : c.required("orderIds").split(",")) {
                JsonObject ticket = own(c, "ctripTickets", "orderId", orderId);
                if (ticket.get("payType").getAsInt() != 1) {
                    throw c.fail(NOT_ALLOWED, "Only personally paid tickets are reimbursed");
                }
                int type = ticket.get("ticketType").getAsInt();
                records.add(expense(c, ticket, type == 3 ? 3 : 2, 1, ticket.get("amount").getAsDouble(),
                        ticket.get("startDate").getAsLong(), orderId, type));
            }
            return records;
        });
        server.route("business/deleteTravelBookTicket", c -> delete(c, "ctripTickets", own(c, "ctripTickets", "orderId", c.required("orderId"))));
        server.route("business/queryTravelBookTicketDetail", c -> {
            JsonObject user = c.user();
            JsonObject trip = trip(c.store(), c.integer("id", 0));
            JsonObject bill = trip == null ? null : tripBill(c.store(), trip.get("id").getAsInt());
            JsonObject owner = bill == null ? null : c.store().find("users", "id", bill.get("createBy").getAsInt());
            if (owner == null || !owner.get("orgId").equals(user.get("orgId"))) {
                throw c.fail(NOT_FOUND, "No such trip");
            }
            JsonObject detail = trip.deepCopy();
            JsonArray tickets = new JsonArray();
            for (JsonObject ticket : c.store().findAll("ctripTickets", "travelBookId", trip.get("id").getAsInt())) {
                tickets.add(ticket(c.store(), ticket));
            }
            detail.add("ticketBean", tickets);
            return detail;
        });
        server.route("admin/ctrip/reportOrder", c -> {
            JsonObject user = c.store().find("users", "id", c.required("employeeId"));
            if (user == null || c.store().find("ctripAccounts", "orgId", user.get("orgId").getAsInt()) == null) {
                throw c.fail(CTRIP_NOT_OPENED, "No such Ctrip employee");
            }
            JsonObject ticket = copy(c.json(), TICKET_FIELDS);
            if (!ticket.has("orderId") || !ticket.has("ticketType") || !ticket.has("amount") || !ticket.has("payType") || !ticket.has("startDate")) {
                throw c.fail(NOT_FOUND, "An order needs orderId, ticketType, amount, payType and startDate");
            }
            ticket.add("userId", user.get("id"));
            ticket.addProperty("bookedOn", System.currentTimeMillis());
            String approvalNo = c.str("approvalOrderNo");
            JsonObject approval = approvalNo == null ? null : c.store().find("ctripApprovals", "approvalOrderNo", approvalNo);
            if (approval != null) {
                ticket.add("travelBookId", approval.get("travelBookId"));
                JsonObject request = c.store().find("travelBooks", "id", approval.get("bookingId").getAsString());
                if (request != null) {
                    request.addProperty("booked", true);
                    request.addProperty("updatedOn", System.currentTimeMillis());
                }
            }
            return c.store().insert("ctripTickets", ticket).get("id");
        });

        // ---- booking requests ----
        server.route("travelBook/save", c -> {
            JsonObject sent = c.json();
            int type = c.integer("tbType", 0);
            if (type < 1 || type > 3 || !sent.has("toCity") || !sent.has("startTime")) {
                throw c.fail(NOT_FOUND, "A booking request needs its kind, city and date");
            }
            if (type != 3 && (!sent.has("startCity") || sent.get("startCity").equals(sent.get("toCity")))) {
                throw c.fail(NOT_ALLOWED, "Choose two different cities");
            }
            String id = c.str("id");
            JsonObject row = id == null ? null : own(c, "travelBooks", "id", id);
            if (row != null && requestStatus(c.store(), row) != 0) {
                throw c.fail(NOT_ALLOWED, "This booking request can no longer change");
            }
            JsonObject fields = copy(sent, REQUEST_FIELDS);
            fields.addProperty("tbType", type);
            fields.addProperty("userId", userId(c));
            fields.addProperty("updatedOn", System.currentTimeMillis());
            if (row == null) {
                c.store().insert("travelBooks", fields);
            } else {
                fields.entrySet().forEach(field -> row.add(field.getKey(), field.getValue()));
            }
            return "Saved";
        });
        server.route("travelBook/list", c -> requests(c, c.integer("status", -1), c.integer("tbType", 0),
                Long.parseLong(c.str("lastUpdatedOn") == null ? "0" : c.str("lastUpdatedOn")), c.integer("pageSize", 20)));
        // The requests a travel application of the old form can take up (TravelReserve).
        server.route("travelBook/{endTime}/{pageSize}", c -> requests(c, 0, 0, Long.parseLong(c.params.get("endTime")),
                Integer.parseInt(c.params.get("pageSize"))));
        server.route("travelBook/detail", c -> request(c.store(), own(c, "travelBooks", "id", c.required("uuid"))));
        server.route("travelBook/delete", c -> {
            JsonObject row = own(c, "travelBooks", "id", c.required("uuid"));
            if (requestStatus(c.store(), row) != 0) {
                throw c.fail(NOT_ALLOWED, "Only a request not yet submitted can be deleted");
            }
            c.store().remove("travelBooks", row);
            return "Deleted";
        });

        // ---- DiDi ----
        server.route("dd/check", c -> {
            if (c.store().find("ddCompanies", "orgId", c.user().get("orgId").getAsInt()) == null) {
                throw c.fail(DIDI_NOT_OPENED, "DiDi is not opened for your company");
            }
            return "";
        });
        server.route("dd/orders", c -> {
            boolean personal = c.integer("queryType", 1) == 1;
            String from = c.required("startDate"), to = c.required("endDate");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject ride : c.store().findAll("ddOrders", "userId", userId(c))) {
                String day = ride.get("payTime").getAsString().substring(0, 10);
                if (personal != "0".equals(ride.get("payType").getAsString()) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    rows.add(ride);
                }
            }
            rows.sort(Comparator.comparing((JsonObject r) -> r.get("payTime").getAsString()).reversed());
            JsonArray page = new JsonArray();
            int size = Math.max(1, c.integer("pageSize", 10));
            for (int i = (Math.max(1, c.integer("page", 1)) - 1) * size; i < rows.size() && page.size() < size; i++) {
                page.add(ride(c.store(), rows.get(i)));
            }
            return page;
        });
        server.route("dd/orderDetail", c -> ride(c.store(), own(c, "ddOrders", "id", c.required("orderId"))));
        server.route("dd/submitOrders", c -> {
            JsonElement ids = c.json().get("orderIds");
            JsonArray records = new JsonArray();
            for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
                JsonObject ride = own(c, "ddOrders", "id", id.getAsString());
                if ("0".equals(ride.get("payType").getAsString())) {
                    throw c.fail(NOT_ALLOWED, "Only personally paid rides are reimbursed");
                }
                records.add(expense(c, ride, 1, 2, ride.get("actualPrice").getAsDouble(),
                        time(ride.get("payTime").getAsString()), id.getAsString(), 0));
            }
            if (records.size() == 0) {
                throw c.fail(NOT_FOUND, "Choose the rides to reimburse");
            }
            return records;
        });
        server.route("dd/deleteDDOrder", c -> delete(c, "ddOrders", own(c, "ddOrders", "id", c.required("orderId"))));
        server.route("admin/dd/open", c -> {
            JsonObject user = employee(c);
            if (c.store().find("ddCompanies", "orgId", user.get("orgId").getAsInt()) == null) {
                JsonObject row = new JsonObject();
                row.add("orgId", user.get("orgId"));
                c.store().insert("ddCompanies", row);
            }
            return "";
        });
        server.route("admin/dd/reportOrder", c -> {
            JsonObject user = employee(c);
            JsonObject ride = copy(c.json(), RIDE_FIELDS);
            if (!ride.has("payType") || !ride.has("payTime") || !ride.has("actualPrice")) {
                throw c.fail(NOT_FOUND, "A ride needs payType, payTime and actualPrice");
            }
            time(ride.get("payTime").getAsString());
            ride.add("userId", user.get("id"));
            return c.store().insert("ddOrders", ride).get("id");
        });
    }

    /** Gives each trip of a travel application an id of its own (one that came with an id keeps it). */
    static void numberTrips(Store store, JsonObject bill) {
        JsonElement trips = bill.get("travelBooks");
        for (JsonElement trip : trips != null && trips.isJsonArray() ? trips.getAsJsonArray() : new JsonArray()) {
            JsonObject row = trip.getAsJsonObject();
            if (!row.has("id") || row.get("id").getAsInt() <= 0) {
                row.addProperty("id", store.insert("tripIds", new JsonObject()).get("id").getAsInt());
            }
        }
    }

    /**
     * The approval order a token request books on: a trip (travelBookId) of the caller's approved
     * travel application, or the caller's booking request (bookingId) that waits for booking; else
     * null (booking without approval).
     */
    private static String approvalOrder(SaasServer.Call c, JsonObject user) {
        int tripId = c.integer("travelBookId", 0);
        String bookingId = c.str("bookingId");
        String number;
        if (tripId > 0) {
            JsonObject bill = tripBill(c.store(), tripId);
            if (bill == null || bill.get("createBy").getAsInt() != user.get("id").getAsInt() || !BillRoutes.approved(bill)) {
                throw c.fail(NOT_FOUND, "No such approved trip");
            }
            number = String.format("TA%06d-%d", bill.get("id").getAsInt(), tripId);
        } else if (bookingId != null && !bookingId.isEmpty()) {
            JsonObject request = own(c, "travelBooks", "id", bookingId);
            if (requestStatus(c.store(), request) != 2) {
                return null;
            }
            number = String.format("TB%06d", request.get("id").getAsInt());
        } else {
            return null;
        }
        JsonObject approval = c.store().find("ctripApprovals", "approvalOrderNo", number);
        if (approval == null) {
            approval = new JsonObject();
            approval.addProperty("approvalOrderNo", number);
            approval.add("userId", user.get("id"));
            approval.addProperty("travelBookId", tripId);
            approval.addProperty("bookingId", bookingId == null ? "" : bookingId);
            c.store().insert("ctripApprovals", approval);
        }
        approval.addProperty("released", false);
        return number;
    }

    /** The caller's booking requests of the status (-1 all) and kind (0 all) updated before (0: any), newest first. */
    private static JsonArray requests(SaasServer.Call c, int status, int type, long before, int count) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.store().findAll("travelBooks", "userId", userId(c))) {
            if ((status == -1 || requestStatus(c.store(), row) == status) && (type == 0 || row.get("tbType").getAsInt() == type)
                    && (before <= 0 || row.get("updatedOn").getAsLong() < before)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("updatedOn").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject row : rows.subList(0, Math.min(rows.size(), Math.max(1, count)))) {
            out.add(request(c.store(), row));
        }
        return out;
    }

    private static JsonObject request(Store store, JsonObject row) {
        JsonObject request = row.deepCopy();
        request.addProperty("status", requestStatus(store, row));
        return request;
    }

    /**
     * A booking request's status follows the travel application that takes it up (its list
     * "travelBook" of {id}): 0 to submit (none, unsubmitted, refused or stopped), 1 in approval,
     * 2 approved, to book; 3 once a ticket was booked on it.
     */
    private static int requestStatus(Store store, JsonObject row) {
        if (row.has("booked")) {
            return 3;
        }
        for (JsonObject bill : store.rows("bills")) {
            JsonElement reserves = bill.get("travelBook");
            for (JsonElement reserve : reserves != null && reserves.isJsonArray() ? reserves.getAsJsonArray() : new JsonArray()) {
                JsonElement id = reserve.getAsJsonObject().get("id");
                int status = bill.get("billApprovalStatus").getAsInt();
                if (id != null && id.getAsString().equals(row.get("id").getAsString()) && status != 0 && status != 4 && status != 7 && status != 10) {
                    return BillRoutes.approved(bill) ? 2 : 1;
                }
            }
        }
        return 0;
    }

    /** The trip of that id among all travel applications, or null. */
    private static JsonObject trip(Store store, int id) {
        JsonObject bill = tripBill(store, id);
        if (bill != null) {
            for (JsonElement trip : bill.getAsJsonArray("travelBooks")) {
                if (trip.getAsJsonObject().get("id").getAsInt() == id) {
                    return trip.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject tripBill(Store store, int id) {
        for (JsonObject bill : store.rows("bills")) {
            JsonElement trips = bill.get("travelBooks");
            for (JsonElement trip : trips != null && trips.isJsonArray() ? trips.getAsJsonArray() : new JsonArray()) {
                JsonElement tripId = trip.getAsJsonObject().get("id");
                if (id > 0 && tripId != null && tripId.getAsInt() == id) {
                    return bill;
                }
            }
        }
        return null;
    }

    /**
     * The expense record made from a ticket or ride (the one made before while no claim holds it),
     * as the expense lists read it.
     */
    private static JsonObject expense(SaasServer.Call c, JsonObject source, int category, int vendor, double amount,
                                      long date, String orderId, int ticketType) {
        JsonObject record = source.has("expenseId") ? c.store().find("basebills", "id", source.get("expenseId").getAsInt()) : null;
        if (record != null && ExpenseRoutes.status(c.store(), record) != 0) {
            throw c.fail(NOT_ALLOWED, "Already reimbursed: " + orderId);
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("userId", userId(c));
            record.addProperty("status", 0);
            record.addProperty("createdOn", System.currentTimeMillis());
            record.addProperty("tempType", category);
            record.addProperty("amount", amount);
            record.add("currency", c.store().find("currencies", "code", "CNY").get("id"));
            record.addProperty("currencyCode", "CNY");
            record.addProperty("startDate", date);
            record.addProperty("ditchType", vendor);
            record.addProperty("orderId", orderId);
            if (ticketType > 0) {
                record.add("ticketId", source.get("id"));
                record.addProperty("tbType", ticketType);
            }
            c.store().insert("basebills", record);
            source.add("expenseId", record.get("id"));
        }
        return ExpenseRoutes.listItem(c.store(), record);
    }

    /** Whether a claim holds the expense record made from the ticket or ride. */
    private static boolean reimbursed(Store store, JsonObject source) {
        JsonObject record = source.has("expenseId") ? store.find("basebills", "id", source.get("expenseId").getAsInt()) : null;
        return record != null && ExpenseRoutes.status(store, record) != 0;
    }

    private static Object delete(SaasServer.Call c, String table, JsonObject row) {
        if (reimbursed(c.store(), row)) {
            throw c.fail(NOT_ALLOWED, "A reimbursed order can't be deleted");
        }
        JsonObject record = row.has("expenseId") ? c.store().find("basebills", "id", row.get("expenseId").getAsInt()) : null;
        if (record != null) {
            c.store().remove("basebills", record);
        }
        c.store().remove(table, row);
        return "";
    }

    private static JsonObject ticket(Store store, JsonObject row) {
        JsonObject ticket = copy(row, TICKET_FIELDS);
        ticket.add("id", row.get("id"));
        if (reimbursed(store, row)) {
            ticket.addProperty("status", 2);
        }
        return ticket;
    }

    private static JsonObject ride(Store store, JsonObject row) {
        JsonObject ride = copy(row, RIDE_FIELDS);
        ride.addProperty("id", row.get("id").getAsString());
        ride.addProperty("fkbStatus", reimbursed(store, row) ? 1 : 0);
        return ride;
    }

    /** The caller's row of the table whose key has the value; else fails with 1004. */
    private static JsonObject own(SaasServer.Call c, String table, String key, String value) {
        JsonObject row = c.store().find(table, key, value);
        if (row == null || row.get("userId").getAsInt() != userId(c)) {
            throw c.fail(NOT_FOUND, "Not found");
        }
        return row;
    }

    private static int userId(SaasServer.Call c) {
        return c.user().get("id").getAsInt();
    }

    /** The user of the mobile "phone" that a partner names. */
    private static JsonObject employee(SaasServer.Call c) {
        JsonObject user = c.store().find("users", "mobile", c.required("phone"));
        if (user == null || user.get("orgId").getAsInt() == 0) {
            throw c.fail(NOT_FOUND, "No such employee");
        }
        return user;
    }

    private static JsonObject copy(JsonObject from, String[] keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            throw new SaasServer.Failure(NOT_FOUND, "Bad time: " + text, null);
        }
    }
}
