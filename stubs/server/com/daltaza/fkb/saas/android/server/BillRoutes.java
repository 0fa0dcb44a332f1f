// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the SaaS server stand-in: bills. A bill is a "bills" row keyed by
 * "uuid", with its kind "type" (0 travel application, 1 cash advance, 2 advance repayment, 3
 * travel claim, 4 daily claim, 5 daily application), its owner "createBy", "createdOn",
 * "updatedOn", "billApprovalStatus" (0 unsubmitted; then {@link ApprovalRoutes#BILL_CODES}:
 * 1 waiting, 2 approving, 3 approved, 4 refused) and every field the form sent. Submitting starts
 * the approval flow (ApprovalRoutes.startFlow); a claim holds its expense records (ExpenseRoutes
 * "basebills", marked claimed while on it). An approved application, cash advance or trip is
 * "open" until a claim, repayment or cash advance that is not refused takes it up.
 */
public class BillRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004, REFUSED = 1005, NOT_ALLOWED = 1006;
    static final int TRAVEL_APPLICATION = 0, CASH_ADVANCE = 1, ADVANCE_REPAYMENT = 2, TRAVEL_CLAIM = 3,
            DAILY_CLAIM = 4, DAILY_APPLICATION = 5;
    static final String[] TYPE_NAMES = {"Travel application", "Cash advance", "Advance repayment",
            "Travel expense claim", "Daily expense claim", "Daily expense application"};
    /** Fields the server keeps itself; the app's values under these names are not taken. */
    private static final List<String> OWN = Arrays.asList("id", "uuid", "type", "createBy", "proposer",
            "createdOn", "updatedOn", "billApprovalStatus");
    private static final long DAY = 24 * 3600 * 1000L;

    @Override
    public void register(SaasServer server) {
        seedStandards(server.store);
        server.route("business/saveBusiness", c -> {
            int type = c.integer("type", -1);
            if (type < CASH_ADVANCE || type > DAILY_APPLICATION) {
                throw c.fail(REFUSED, "Unknown kind of bill");
            }
            return save(c, null, type, c.json());
        });
        server.route("business/newSaveBusinessTrip", c -> {
            String uuid = c.str("id");
            return save(c, uuid == null || uuid.isEmpty() ? null : draft(c, uuid), TRAVEL_APPLICATION, c.json());
        });
        server.route("business/updateBusiness", c -> {
            JsonObject bill = draft(c, c.required("uuId"));
            JsonElement sent = c.json().get("businessBill");
            return save(c, bill, bill.get("type").getAsInt(), sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject());
        });
        server.route("business/new/businessList", c -> {
            int type = c.integer("type", -1);
            boolean drafts = c.integer("billApprovalStatus", 0) == 0;
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject bill : mine(c)) {
                if (ofListType(bill, type) && drafts == (status(bill) == 0)) {
                    items.add(listItem(c.store(), bill));
                }
            }
            return page(c, items);
        });
        server.route("business/businessTripList", c -> {
            int tab = c.integer("billApprovalStatus", 0);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject bill : mine(c)) {
                if (bill.get("type").getAsInt() == TRAVEL_APPLICATION && tripTab(bill) == tab) {
                    items.add(listItem(c.store(), bill));
                }
            }
            return page(c, items);
        });
        server.route("business/deleteBusiness", c -> delete(c, draft(c, c.required("uuId"))));
        server.route("business/deleteReimbursed", c -> delete(c, ended(c, c.required("uuId"))));
        server.route("business/deleteDailyExpense", c -> delete(c, ended(c, c.required("uuId"))));
        server.route("business/deleteBusinessTrip", c -> delete(c, ended(c, c.required("uuId"))));

        server.route("business/querySaveBusiness", c -> saveDetail(c, draft(c, c.required("uuId"))));
        server.route("business/querySaveBusinessTrip", c -> saveDetail(c, draft(c, c.required("uuId"))));
        server.route("business/queryBusiness", c -> submittedDetail(c, visible(c, c.required("uuId"))));
        server.route("business/queryBusinessTrip", c -> submittedDetail(c, visible(c, c.required("uuId"))));

        // What an application, a cash advance or a claim can be linked to.
        server.route("business/nonecashadvance/businessBillList", c -> openBills(c, -1, "cashAdvance"));
        server.route("business/dailyexpenceList", c -> openBills(c, DAILY_APPLICATION, "claim"));
        server.route("business/tripreimbursedList", c -> openBills(c, TRAVEL_APPLICATION, "claim"));
        server.route("business/cashadvanceList", c -> openBills(c, CASH_ADVANCE, c.integer("cashAdvanceStatus", 0) == 1 ? "repayment" : null));
        server.route("business/newcashadvanceList", c -> openBills(c, CASH_ADVANCE, "repayment"));

        server.route("travelstandard/queryStandard", c -> {
            c.user();
            return c.store().rows("travelStandards");
        });
    }

    // ---- saving ----

    /**
     * Creates (bill null) or updates the caller's unsubmitted bill from the form's fields, checks
     * them, moves its expense records and, when the form submits (billApprovalStatus 1), starts its
     * approval. Answers the bill's uuid.
     */
    private static Object save(SaasServer.Call c, JsonObject bill, int type, JsonObject sent) {
        JsonObject user = c.user();
        Store store = c.store();
        JsonObject row = bill == null ? new JsonObject() : bill.deepCopy();
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!OWN.contains(field.getKey())) {
                row.add(field.getKey(), field.getValue());
            }
        }
        String uuid = bill == null ? UUID.randomUUID().toString() : bill.get("uuid").getAsString();
        check(c, row, type, uuid);
        TravelRoutes.numberTrips(store, row);
        long now = System.currentTimeMillis();
        row.addProperty("uuid", uuid);
        row.addProperty("type", type);
        row.addProperty("createBy", user.get("id").getAsInt());
        row.addProperty("proposer", user.get("nickname").getAsString());
        row.addProperty("updatedOn", now);
        row.addProperty("billApprovalStatus", 0);
        if (bill == null) {
            row.addProperty("createdOn", now);
        }
        if (sent.has("billApprovalStatus") && sent.get("billApprovalStatus").getAsInt() == 1) {
            String approvers = string(row, "applyUserIds");
            ApprovalRoutes.startFlow(c, "bills", row, "billApprovalStatus", ApprovalRoutes.BILL_CODES,
                    flowItem(store, row), approvers.isEmpty() ? manager(c, user) : approvers, null);
        }
        ExpenseRoutes.markClaimed(store, records(bill), false);
        ExpenseRoutes.markClaimed(store, records(row), true);
        if (bill == null) {
            store.insert("bills", row);
        } else {
            for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                bill.add(field.getKey(), field.getValue());
            }
        }
        return uuid;
    }

    /** The rules of each kind of bill (the forms check the same before they send). */
    private static void check(SaasServer.Call c, JsonObject row, int type, String uuid) {
        if (type != ADVANCE_REPAYMENT && string(row, "tallyDepartName").isEmpty()) {
            throw c.fail(REFUSED, "Choose the accounting department");
        }
        switch (type) {
            case TRAVEL_APPLICATION:
                if (list(row, "travelBooks").size() == 0) {
                    throw c.fail(REFUSED, "Add at least one trip");
                }
                // fall through: an application needs a budget
            case DAILY_APPLICATION:
                if (list(row, "costBudgets").size() == 0) {
                    throw c.fail(REFUSED, "Add the budget");
                }
                break;
            case CASH_ADVANCE:
                if (list(row, "cashAdvances").size() == 0) {
                    throw c.fail(REFUSED, "Add the amount to borrow");
                }
                for (JsonElement advance : list(row, "cashAdvances")) {
                    if (advance.getAsJsonObject().get("amount").getAsDouble() <= 0) {
                        throw c.fail(REFUSED, "An amount must be more than 0");
                    }
                }
                linked(c, row, "dailyExpenseBillId", DAILY_APPLICATION, "cashAdvance", uuid);
                linked(c, row, "businessTripBillId", TRAVEL_APPLICATION, "cashAdvance", uuid);
                break;
            case ADVANCE_REPAYMENT:
                if (linked(c, row, "cashAdvanceBillId", CASH_ADVANCE, "repayment", uuid) == null) {
                    throw c.fail(REFUSED, "Choose the cash advance to repay");
                }
                break;
            default:
                if (list(row, "billBooks").size() == 0) {
                    throw c.fail(REFUSED, "Add at least one expense record");
                }
                for (int id : records(row)) {
                    JsonObject record = c.store().find("basebills", "id", id);
                    if (record == null || record.get("userId").getAsInt() != c.user().get("id").getAsInt()) {
                        throw c.fail(NOT_FOUND, "No such expense record");
                    }
                    JsonObject holder = holder(c.store(), id);
                    if (holder != null && !uuid.equals(string(holder, "uuid"))) {
                        throw c.fail(NOT_ALLOWED, "An expense record is in another claim already");
                    }
                }
                linked(c, row, type == DAILY_CLAIM ? "dailyExpenseBillId" : "businessTripBillId",
                        type == DAILY_CLAIM ? DAILY_APPLICATION : TRAVEL_APPLICATION, "claim", uuid);
                for (JsonElement writeOff : list(row, "cashAdvanceBills")) {
                    String id = string(writeOff.getAsJsonObject(), "id");
                    JsonObject advance = c.store().find("bills", "uuid", id);
                    if (advance == null || !open(c.store(), advance, "repayment", uuid) || advance.get("createBy").getAsInt() != c.user().get("id").getAsInt()) {
                        throw c.fail(NOT_ALLOWED, "A cash advance can't be written off");
                    }
                }
        }
    }

    /** The bill the field names (null if none), which must be the caller's and open for this use. */
    private static JsonObject linked(SaasServer.Call c, JsonObject row, String field, int type, String use, String uuid) {
        String id = string(row, field);
        if (id.isEmpty()) {
            return null;
        }
        JsonObject other = c.store().find("bills", "uuid", id);
        if (other == null || other.get("type").getAsInt() != type || other.get("createBy").getAsInt() != c.user().get("id").getAsInt()) {
            throw c.fail(NOT_FOUND, "No such bill to link");
        }
        if (!open(c.store(), other, use, uuid)) {
            throw c.fail(NOT_ALLOWED, "That bill is taken up by another one already");
        }
        return other;
    }

    /** The company's preset approver, its manager (the caller himself when he manages it). */
    private static String manager(SaasServer.Call c, JsonObject user) {
        for (JsonObject other : c.store().findAll("users", "orgId", user.get("orgId").getAsInt())) {
            if (other.has("type") && other.get("type").getAsInt() == 2) {
                return other.get("id").getAsString();
            }
        }
        return user.get("id").getAsString();
    }

    private static Object delete(SaasServer.Call c, JsonObject bill) {
        ExpenseRoutes.markClaimed(c.store(), records(bill), false);
        c.store().remove("bills", bill);
        JsonObject flow = c.store().find("flows", "billId", bill.get("uuid").getAsString());
        if (flow != null) {
            c.store().remove("flows", flow);
            for (JsonObject node : ApprovalRoutes.nodes(c.store(), bill.get("uuid").getAsString())) {
                c.store().remove("flowNodes", node);
            }
        }
        return "";
    }

    // ---- finding bills ----

    /** The caller's bills, newest first. */
    private static List<JsonObject> mine(SaasServer.Call c) {
        List<JsonObject> bills = c.store().findAll("bills", "createBy", c.user().get("id").getAsInt());
        bills.sort((a, b) -> Long.compare(b.get("updatedOn").getAsLong(), a.get("updatedOn").getAsLong()));
        return bills;
    }

    private static JsonObject own(SaasServer.Call c, String uuid) {
        JsonObject bill = c.store().find("bills", "uuid", uuid);
        if (bill == null || bill.get("createBy").getAsInt() != c.user().get("id").getAsInt()) {
            throw c.fail(NOT_FOUND, "No such bill");
        }
        return bill;
    }

    /** The caller's bill while unsubmitted (saved, or withdrawn). */
    private static JsonObject draft(SaasServer.Call c, String uuid) {
        JsonObject bill = own(c, uuid);
        if (status(bill) != 0) {
            throw c.fail(NOT_ALLOWED, "A submitted bill can't be changed; withdraw it first");
        }
        return bill;
    }

    /** The caller's submitted bill that was refused or stopped, which may be deleted. */
    private static JsonObject ended(SaasServer.Call c, String uuid) {
        JsonObject bill = own(c, uuid);
        if (status(bill) != 4 && status(bill) != 7 && status(bill) != 10) {
            throw c.fail(NOT_ALLOWED, "This bill can't be deleted in its state");
        }
        return bill;
    }

    /** A bill of the caller's company (its submitter, approvers and informed people see it). */
    private static JsonObject visible(SaasServer.Call c, String uuid) {
        JsonObject bill = c.store().find("bills", "uuid", uuid);
        JsonObject owner = bill == null ? null : c.store().find("users", "id", bill.get("createBy").getAsInt());
        if (owner == null || !owner.get("orgId").equals(c.user().get("orgId"))) {
            throw c.fail(NOT_FOUND, "No such bill");
        }
        return bill;
    }

    private static int status(JsonObject bill) {
        return bill.get("billApprovalStatus").getAsInt();
    }

    static boolean approved(JsonObject bill) {
        int status = status(bill);
        return status == 3 || status >= 5 && status != 7 && status != 10;
    }

    /** Submitted and not refused or stopped: it counts for what it takes up. */
    private static boolean live(JsonObject bill) {
        int status = status(bill);
        return status != 0 && status != 4 && status != 7 && status != 10;
    }

    /** The list type of BillSubmitActivity: a kind, 6 cash advances and repayments, 7 both claims. */
    private static boolean ofListType(JsonObject bill, int listType) {
        int type = bill.get("type").getAsInt();
        return listType == 6 ? type == CASH_ADVANCE || type == ADVANCE_REPAYMENT
                : listType == 7 ? type == TRAVEL_CLAIM || type == DAILY_CLAIM : type == listType;
    }

    /** The tab of BusinessTripListActivity a trip shows in: 0 unsubmitted, 1 in approval, 2 decided, 3 travelled. */
    private static int tripTab(JsonObject bill) {
        int status = status(bill);
        if (status == 0) {
            return 0;
        }
        if (status == 1 || status == 2) {
            return 1;
        }
        return approved(bill) && tripEnd(bill) < System.currentTimeMillis() ? 3 : 2;
    }

    private static long tripEnd(JsonObject bill) {
        long end = bill.has("leaveDate") ? bill.get("leaveDate").getAsLong() : 0;
        for (JsonElement book : list(bill, "travelBooks")) {
            end = Math.max(end, book.getAsJsonObject().get("endTime").getAsLong());
        }
        return end;
    }

    /**
     * Whether the approved bill is still open for the use: "claim" (an application a claim takes
     * up), "cashAdvance" (an application a cash advance takes up) or "repayment" (a cash advance
     * that a repayment or a claim's write-off takes up); a bill except doesn't count.
     */
    private static boolean open(Store store, JsonObject bill, String use, String except) {
        if (!approved(bill)) {
            return false;
        }
        String uuid = bill.get("uuid").getAsString();
        for (JsonObject other : store.rows("bills")) {
            if (!live(other) || uuid.equals(string(other, "uuid")) || string(other, "uuid").equals(except)) {
                continue;
            }
            int type = other.get("type").getAsInt();
            boolean takes;
            if (use.equals("repayment")) {
                takes = uuid.equals(string(other, "cashAdvanceBillId"));
                for (JsonElement writeOff : list(other, "cashAdvanceBills")) {
                    takes |= uuid.equals(string(writeOff.getAsJsonObject(), "id"));
                }
            } else {
                String field = bill.get("type").getAsInt() == DAILY_APPLICATION ? "dailyExpenseBillId" : "businessTripBillId";
                takes = (type == CASH_ADVANCE) == use.equals("cashAdvance") && uuid.equals(string(other, field));
            }
            if (takes) {
                return false;
            }
        }
        return true;
    }

    /**
     * The caller's approved bills of the type (-1: both applications) open for the use (null:
     * all approved ones), newest first, as the pickers and the waiting tabs list them.
     */
    private static JsonArray openBills(SaasServer.Call c, int type, String use) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject bill : mine(c)) {
            int kind = bill.get("type").getAsInt();
            boolean ofType = type == -1 ? kind == TRAVEL_APPLICATION || kind == DAILY_APPLICATION : kind == type;
            if (ofType && (use == null ? approved(bill) : open(c.store(), bill, use, null))) {
                items.add(listItem(c.store(), bill));
            }
        }
        return page(c, items);
    }

    /** The expense record's claim that counts (live or unsubmitted), or null. */
    private static JsonObject holder(Store store, int recordId) {
        for (JsonObject bill : store.rows("bills")) {
            if ((live(bill) || status(bill) == 0) && records(bill).contains(recordId)) {
                return bill;
            }
        }
        return null;
    }

    private static List<Integer> records(JsonObject bill) {
        List<Integer> ids = new ArrayList<>();
        if (bill != null) {
            for (JsonElement book : list(bill, "billBooks")) {
                ids.add(book.getAsJsonObject().get("id").getAsInt());
            }
        }
        return ids;
    }

    // ---- what the app reads ----

    /** A bill in the lists (BusinessBillList, BillWaitList, Relation*Bill). */
    private static JsonObject listItem(Store store, JsonObject bill) {
        JsonObject item = new JsonObject();
        int type = bill.get("type").getAsInt();
        for (String key : new String[]{"id", "uuid", "type", "billApprovalStatus", "remark", "proposer", "createBy", "createdOn", "updatedOn"}) {
            if (bill.has(key)) {
                item.add(key, bill.get(key));
            }
        }
        item.addProperty("typeName", TYPE_NAMES[type]);
        item.add("createOn", bill.get("createdOn"));
        item.add("updateOn", bill.get("updatedOn"));
        item.addProperty("billExpenseStatus", takesUp(type) != null && open(store, bill, takesUp(type), null) ? 1 : 0);
        if (type == TRAVEL_APPLICATION) {
            item.addProperty("orderNo", orderNo(bill));
            item.add("beans", array(bill, "travelBooks"));
        }
        if (type == CASH_ADVANCE) {
            item.add("cashAdvance", array(bill, "cashAdvances"));
            StringBuilder amounts = new StringBuilder();
            for (Map.Entry<String, Double> total : totals(list(bill, "cashAdvances"), "currency").entrySet()) {
                amounts.append(amounts.length() > 0 ? ", " : "").append(total.getKey()).append(' ').append(String.format("%.2f", total.getValue()));
            }
            item.addProperty("cashAdvances", amounts.toString());
            item.addProperty("cashAdvancesWaitAmount", amounts.toString());
        }
        if (type == TRAVEL_APPLICATION || type == DAILY_APPLICATION) {
            item.add("formatCostBudget", formatBudgets(bill));
        }
        if (type == TRAVEL_CLAIM || type == DAILY_CLAIM) {
            JsonObject sums = new JsonObject();
            claimAmounts(store, bill, sums);
            item.add("amountDatas", sums.get("advancesAmountDatas"));
        }
        return item;
    }

    /** The bill as its approval flow lists it. */
    private static JsonObject flowItem(Store store, JsonObject bill) {
        JsonObject item = listItem(store, bill);
        item.remove("billExpenseStatus");
        return item;
    }

    /** What takes up an approved bill of the type: travel and daily applications go on to claims, cash advances to repayments. */
    private static String takesUp(int type) {
        return type == TRAVEL_APPLICATION || type == DAILY_APPLICATION ? "claim" : type == CASH_ADVANCE ? "repayment" : null;
    }

    private static String orderNo(JsonObject bill) {
        return String.format("TA%06d", bill.has("id") ? bill.get("id").getAsInt() : 0);
    }

    /** An unsubmitted bill for its form (Save*BillDetail): what was sent, the links spelled out. */
    private static JsonObject saveDetail(SaasServer.Call c, JsonObject bill) {
        Store store = c.store();
        JsonObject detail = bill.deepCopy();
        detail.addProperty("id", bill.get("uuid").getAsString());
        link(store, detail, "dailyExpenseBillId", "dailyExpenseBill");
        link(store, detail, "businessTripBillId", "businessTripBill");
        JsonObject advance = relation(store, string(bill, "cashAdvanceBillId"));
        if (advance != null) {
            JsonObject repaid = store.find("bills", "uuid", string(bill, "cashAdvanceBillId")).deepCopy();
            repaid.addProperty("id", string(repaid, "uuid"));
            detail.add("cashAdvanceBill", repaid);
        }
        JsonArray writeOffs = new JsonArray();
        for (JsonElement writeOff : list(bill, "cashAdvanceBills")) {
            JsonObject relation = relation(store, string(writeOff.getAsJsonObject(), "id"));
            if (relation != null) {
                writeOffs.add(relation);
            }
        }
        detail.add("cashAdvanceBills", writeOffs);
        JsonArray copyBooks = new JsonArray();
        for (JsonObject record : records(store, bill)) {
            copyBooks.add(ExpenseRoutes.listItem(store, record));
        }
        detail.add("copyBooks", copyBooks);
        return detail;
    }

    private static void link(Store store, JsonObject detail, String idField, String field) {
        JsonObject relation = relation(store, string(detail, idField));
        if (relation != null) {
            detail.add(field, relation);
        }
    }

    /** A linked bill as the forms show it (RelationBaseApplicationBill, ClaimCashAdvanceBill). */
    private static JsonObject relation(Store store, String uuid) {
        JsonObject bill = uuid.isEmpty() ? null : store.find("bills", "uuid", uuid);
        if (bill == null) {
            return null;
        }
        JsonObject relation = new JsonObject();
        relation.addProperty("id", uuid);
        relation.add("type", bill.get("type"));
        relation.addProperty("typeName", TYPE_NAMES[bill.get("type").getAsInt()]);
        relation.addProperty("remark", string(bill, "remark"));
        relation.add("createdBy", bill.get("createBy"));
        relation.add("updatedOn", bill.get("updatedOn"));
        return relation;
    }

    /** A submitted bill for its detail screen (Submited*BillDetail). */
    private static JsonObject submittedDetail(SaasServer.Call c, JsonObject bill) {
        Store store = c.store();
        int type = bill.get("type").getAsInt();
        JsonObject owner = store.find("users", "id", bill.get("createBy").getAsInt());
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"approvalType", "tallyDepartName", "tallyProjectName", "remark", "billApprovalStatus",
                "createdOn", "updatedOn", "currencySettleType", "planDate", "joinPersonnel"}) {
            if (bill.has(key)) {
                detail.add(key, bill.get(key));
            }
        }
        detail.addProperty("id", bill.get("uuid").getAsString());
        detail.add("createdBy", bill.get("createBy"));
        detail.addProperty("proposer", string(owner, "nickname"));
        detail.addProperty("department", string(owner, "department"));
        detail.addProperty("billExpenseStatus", takesUp(type) != null && open(store, bill, takesUp(type), null) ? 1 : 0);
        detail.addProperty("whetherShenpi", waitsFor(store, bill, c.user()) ? 1 : 0);
        if (type == TRAVEL_APPLICATION || type == DAILY_APPLICATION) {
            detail.add("formatCostBudgets", formatBudgets(bill));
            boolean advance = bill.has("ifAdvance") && bill.get("ifAdvance").getAsBoolean();
            detail.add("advances", advance ? amounts(totals(list(bill, "costBudgets"), "currency")) : new JsonArray());
        }
        if (type == TRAVEL_APPLICATION) {
            detail.addProperty("orderNo", orderNo(bill));
            detail.add("updateOn", bill.get("updatedOn"));
            detail.add("travelBookbeans", array(bill, "travelBooks"));
            JsonArray passengers = new JsonArray();
            for (String id : string(bill, "passengerUserIds").split(",")) {
                JsonObject user = id.isEmpty() ? null : store.find("users", "id", id);
                if (user != null) {
                    JsonObject passenger = new JsonObject();
                    passenger.addProperty("passengerName", string(user, "nickname"));
                    passenger.addProperty("avatar", string(user, "avatar"));
                    passengers.add(passenger);
                }
            }
            detail.add("passengerBean", passengers);
            detail.addProperty("ifTrip", tripEnd(bill) < System.currentTimeMillis());
            List<JsonElement> books = list(bill, "travelBooks");
            if (!books.isEmpty()) {
                JsonObject first = books.get(0).getAsJsonObject();
                detail.add("startDate", first.get("startTime"));
                detail.addProperty("leaveDate", tripEnd(bill));
                detail.add("startAddressCity", first.get("startCity"));
                detail.add("evectionCity", first.get("toCity"));
                detail.addProperty("evectionDayNumber", (tripEnd(bill) - first.get("startTime").getAsLong()) / DAY + 1);
            }
        }
        if (type == CASH_ADVANCE) {
            boolean taken = approved(bill) && !open(store, bill, "repayment", null);
            JsonArray advances = new JsonArray();
            for (JsonElement item : list(bill, "cashAdvances")) {
                JsonObject advance = item.getAsJsonObject().deepCopy();
                advance.addProperty("tempAmount", taken ? 0 : advance.get("amount").getAsDouble());
                advances.add(advance);
            }
            detail.add("cashAdvances", advances);
        }
        if (type == ADVANCE_REPAYMENT) {
            JsonObject repaid = store.find("bills", "uuid", string(bill, "cashAdvanceBillId"));
            detail.add("cashAdvances", repaid == null ? new JsonArray() : repaid.get("cashAdvances"));
        }
        if (type == TRAVEL_CLAIM || type == DAILY_CLAIM) {
            claimAmounts(store, bill, detail);
        }
        return detail;
    }

    /** Whether the bill's approval waits for this user now. */
    private static boolean waitsFor(Store store, JsonObject bill, JsonObject user) {
        return ApprovalRoutes.waitsFor(store, bill.get("uuid").getAsString(), user.get("id").getAsInt());
    }

    /**
     * A claim's records by currency (bookDatas) and its sums per currency (advancesAmountDatas):
     * the linked application's budget, the records' total, the cash advances written off, and what
     * is left to pay.
     */
    private static void claimAmounts(Store store, JsonObject bill, JsonObject detail) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        Map<String, Double> claimed = new LinkedHashMap<>();
        for (JsonObject record : records(store, bill)) {
            JsonObject item = ExpenseRoutes.listItem(store, record);
            String code = string(record, "currencyCode");
            double amount = record.get("amount").getAsDouble();
            JsonObject group = groups.get(code);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("code", code);
                group.addProperty("amount", 0.0);
                group.add("books", new JsonArray());
                groups.put(code, group);
            }
            group.addProperty("amount", group.get("amount").getAsDouble() + amount);
            JsonObject book = new JsonObject();
            book.add("bookId", record.get("id"));
            book.add("tempType", record.get("tempType"));
            book.add("bookTypeName", item.get("tempName"));
            book.addProperty("code", code);
            book.addProperty("amount", amount);
            book.add("createTime", record.get("createdOn"));
            book.add("ditchType", item.get("ditchType"));
            book.add("standard", item.get("standard"));
            group.getAsJsonArray("books").add(book);
            claimed.put(code, claimed.getOrDefault(code, 0.0) + amount);
        }
        JsonArray bookDatas = new JsonArray();
        groups.values().forEach(bookDatas::add);
        detail.add("bookDatas", bookDatas);

        JsonObject application = store.find("bills", "uuid", string(bill, bill.get("type").getAsInt() == DAILY_CLAIM ? "dailyExpenseBillId" : "businessTripBillId"));
        Map<String, Double> budget = application == null ? new LinkedHashMap<>() : totals(list(application, "costBudgets"), "currency");
        List<JsonElement> advances = new ArrayList<>();
        for (JsonElement writeOff : list(bill, "cashAdvanceBills")) {
            JsonObject advance = store.find("bills", "uuid", string(writeOff.getAsJsonObject(), "id"));
            if (advance != null) {
                advances.addAll(list(advance, "cashAdvances"));
            }
        }
        Map<String, Double> advanced = totals(advances, "currency");
        JsonArray sums = new JsonArray();
        for (Map.Entry<String, Double> total : claimed.entrySet()) {
            double advance = advanced.getOrDefault(total.getKey(), 0.0);
            JsonObject amounts = new JsonObject();
            amounts.addProperty("budgetAmount", budget.getOrDefault(total.getKey(), 0.0));
            amounts.addProperty("realityAmount", total.getValue());
            amounts.addProperty("advanceAmount", advance);
            amounts.addProperty("payAmount", Math.max(0, total.getValue() - advance));
            JsonObject sum = new JsonObject();
            sum.addProperty("code", total.getKey());
            sum.addProperty("amount", Math.max(0, total.getValue() - advance));
            sum.add("amounts", amounts);
            sums.add(sum);
        }
        detail.add("advancesAmountDatas", sums);
    }

    /** The expense records on a claim. */
    private static List<JsonObject> records(Store store, JsonObject bill) {
        List<JsonObject> rows = new ArrayList<>();
        for (int id : records(bill)) {
            JsonObject record = store.find("basebills", "id", id);
            if (record != null) {
                rows.add(record);
            }
        }
        return rows;
    }

    /** An application's budget by currency, with its lines (FormatCostBudget). */
    private static JsonArray formatBudgets(JsonObject bill) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement element : list(bill, "costBudgets")) {
            JsonObject line = element.getAsJsonObject();
            String code = string(line, "currency");
            JsonObject group = groups.get(code);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("code", code);
                group.addProperty("amount", 0.0);
                group.add("budgetTypes", new JsonArray());
                groups.put(code, group);
            }
            group.addProperty("amount", group.get("amount").getAsDouble() + line.get("amount").getAsDouble());
            JsonObject budgetType = new JsonObject();
            budgetType.addProperty("costBudgetName", string(line, "billProject"));
            budgetType.add("amount", line.get("amount"));
            group.getAsJsonArray("budgetTypes").add(budgetType);
        }
        JsonArray out = new JsonArray();
        groups.values().forEach(out::add);
        return out;
    }

    /** Sums the "amount" of the items by the currency field. */
    private static Map<String, Double> totals(List<JsonElement> items, String currencyField) {
        Map<String, Double> totals = new LinkedHashMap<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            totals.put(string(item, currencyField), totals.getOrDefault(string(item, currencyField), 0.0) + item.get("amount").getAsDouble());
        }
        return totals;
    }

    /** Totals as amounts (CashAdvance: currency, amount, tempAmount). */
    private static JsonArray amounts(Map<String, Double> totals) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Double> total : totals.entrySet()) {
            JsonObject amount = new JsonObject();
            amount.addProperty("currency", total.getKey());
            amount.addProperty("amount", total.getValue());
            amount.addProperty("tempAmount", total.getValue());
            out.add(amount);
        }
        return out;
    }

    private static List<JsonElement> list(JsonObject row, String key) {
        List<JsonElement> out = new ArrayList<>();
        if (row.has(key) && row.get(key).isJsonArray()) {
            row.getAsJsonArray(key).forEach(out::add);
        }
        return out;
    }

    private static JsonArray array(JsonObject row, String key) {
        return row.has(key) && row.get(key).isJsonArray() ? row.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject row, String key) {
        return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /** Rows of page "page" (from 1) of "pageSize" rows. */
    private static JsonArray page(SaasServer.Call c, List<JsonObject> rows) {
        int size = c.integer("pageSize", 20);
        int from = (c.integer("page", 1) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** The travel standards of every company: train (type 1) and flight (type 2) seat level and discount. */
    private static void seedStandards(Store store) {
        if (!store.rows("travelStandards").isEmpty()) {
            return;
        }
        double[][] standards = {{1, 2, 0}, {2, 1, 8}};
        for (double[] standard : standards) {
            JsonObject row = new JsonObject();
            row.addProperty("type", (int) standard[0]);
            row.addProperty("seatLevel", (int) standard[1]);
            row.addProperty("discount", standard[2]);
            store.insert("travelStandards", row);
        }
    }
}
