// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Part of the SaaS server stand-in: approval flows. Each
 * submitted request (a bill, a leave or overtime request) gets a "flows" row and one "flowNodes"
 * row per approver, in order, each undecided (conclusion 0) until its approver decides: the first
 * undecided node of a flow in progress is the current one (as the app's status lists derive it).
 * An approval (1) hands the request to the next approver, a refusal (2) ends it, a pass-on (3)
 * puts another colleague next; the request's status field follows (see {@link #startFlow}).
 * Leave and overtime requests are "leaves" and "overtimes" rows; people informed "informs" rows.
 */
public class ApprovalRoutes implements SaasServer.Routes {
    /** States of a flow; a kind of request maps each to its own status code. */
    public static final int WAITING = 0, APPROVING = 1, AGREED = 2, REFUSED = 3, WITHDRAWN = 4;
    /** billApprovalStatus of a bill in each state: withdrawn goes back to unsubmitted (0). */
    public static final int[] BILL_CODES = {1, 2, 3, 4, 0};
    /** applyStatus of a leave, overtime or sign-in request in each state (leave_status_value). */
    public static final int[] REQUEST_CODES = {0, 1, 2, 3, 4};
    /** Node conclusions, as BillStatusManager.BillStatus codes; actions use 1-3 too. */
    static final int NOT_ARRIVED = 0, AGREE = 1, REFUSE = 2, PASS_TO = 3;
    static final int NOT_FOUND = 1004, REFUSED_INPUT = 1005, NOT_ALLOWED = 1006;
    static final double HOURS_PER_DAY = 8;
    /** The company's leave types: name, yearly days, whether a request may exceed the balance. */
    static final Object[][] LEAVE_TYPES = {{"Annual leave", 5, false}, {"Sick leave", 5, true}, {"Personal leave", 0, true}};

    @Override
    public void register(SaasServer server) {
        server.route("approval/leave/types", c -> leaveTypes(c, c.user()));
        server.route("approval/leave/save", ApprovalRoutes::saveLeave);
        server.route("approval/leave/list", c -> myRequests(c, "leaves"));
        server.route("approval/leave/detail", c -> detail(c, "leaves"));
        server.route("approval/overtime/save", ApprovalRoutes::saveOvertime);
        server.route("approval/overtime/list", c -> myRequests(c, "overtimes"));
        server.route("approval/overtime/detail", c -> detail(c, "overtimes"));
        server.route("approval/approve", c -> {
            JsonObject flow = flow(c, c.required("uuid"));
            String table = c.integer("billType", 0) == 351 ? "leaves" : c.integer("billType", 0) == 335 ? "overtimes" : null;
            if (!flow.get("table").getAsString().equals(table)) {
                throw c.fail(NOT_FOUND, "No such request");
            }
            decide(c, flow, c.integer("action", 0), c.str("remark"), c.integer("assignTo", 0));
            return "";
        });
        server.route("approval/list", ApprovalRoutes::generalApprovals);
        server.route("approval/orgFlowSetting", c -> {
            JsonObject setting = new JsonObject();
            setting.add("status", c.store().find("orgs", "id", c.user().get("orgId").getAsInt()).get("flowSetting"));
            return setting;
        });
        server.route("oaleavebill/deleteOaLeaveBill", c -> deleteRequest(c, "leaves", c.required("leaveBillUuid")));
        server.route("oaoverworktime/deleteOverWork", c -> deleteRequest(c, "overtimes", c.required("overworkBillUuid")));

        server.route("flow/approval", c -> {
            List<JsonObject> flows = new ArrayList<>();
            for (String id : c.required("billId").split(",")) {
                JsonObject flow = flow(c, id);
                if (current(c.store(), flow, c.user().get("id").getAsInt()) == null) {
                    throw c.fail(NOT_ALLOWED, "This bill is not waiting for your approval");
                }
                flows.add(flow);
            }
            for (JsonObject flow : flows) {
                decide(c, flow, c.integer("conclusion", 0), c.str("approval"), c.integer("receiver", 0));
            }
            return "";
        });
        server.route("flow/FlowStepList", c -> {
            JsonArray nodes = new JsonArray();
            for (JsonObject node : nodes(c.store(), c.required("billId"))) {
                JsonObject out = node.deepCopy();
                out.add("executor", publicUser(c.store().find("users", "id", node.get("executorId").getAsInt())));
                nodes.add(out);
            }
            if (nodes.size() == 0) {
                throw c.fail(NOT_FOUND, "No approval steps");
            }
            return nodes;
        });
        server.route("flow/userList", c -> {
            JsonObject me = c.user();
            JsonObject flow = flow(c, c.required("billId"));
            JsonArray users = new JsonArray();
            for (JsonObject user : c.store().findAll("users", "orgId", me.get("orgId").getAsInt())) {
                int id = user.get("id").getAsInt();
                if (id != me.get("id").getAsInt() && id != flow.get("createdBy").getAsInt()) {
                    users.add(publicUser(user));
                }
            }
            return users;
        });
        server.route("flow/informed", c -> {
            JsonObject flow = flow(c, c.required("billId"));
            inform(c, flow, c.required("informed"));
            return "";
        });
        server.route("business/newflowbusinessList", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject flow : flowsOf(c, c.integer("status", 0) != 0)) {
                items.add(item(flow));
            }
            return page(c, filter(c, items));
        });
        server.route("business/newinformedList", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject inform : c.store().findAll("informs", "userId", c.user().get("id").getAsInt())) {
                JsonObject flow = c.store().find("flows", "billId", inform.get("billId").getAsString());
                if (flow != null) {
                    items.add(item(flow));
                }
            }
            return page(c, filter(c, items));
        });
        server.route("business/backBillInfo", c -> {
            JsonObject flow = flow(c, c.required("uuId"));
            if (flow.get("createdBy").getAsInt() != c.user().get("id").getAsInt()) {
                throw c.fail(NOT_ALLOWED, "Only the submitter can withdraw this");
            }
            if (flow.get("state").getAsInt() != WAITING) {
                throw c.fail(NOT_ALLOWED, "This has been approved already and can't be withdrawn");
            }
            for (JsonObject node : nodes(c.store(), flow.get("billId").getAsString())) {
                c.store().remove("flowNodes", node);
            }
            setState(c.store(), flow, WITHDRAWN);
            return "";
        });
    }

    /**
     * Starts the approval of a request just submitted by the caller, e.g. from a bill's routes:
     * request is its row in table (keyed by "uuid"), whose statusField gets codes[state] as the
     * flow moves on (BILL_CODES or REQUEST_CODES); item is the request as the approval lists show
     * it (BusinessBillList fields: uuid, type, typeName, remark, ...). approverIds: user ids in the
     * order they decide (comma-separated; none is refused); copyTo: user ids informed (or null).
     */
    public static void startFlow(SaasServer.Call c, String table, JsonObject request, String statusField, int[] codes,
                                 JsonObject item, String approverIds, String copyTo) {
        JsonObject user = c.user();
        List<Integer> approvers = userIds(c, approverIds);
        if (approvers.isEmpty()) {
            throw c.fail(REFUSED_INPUT, "Choose at least one approver");
        }
        String billId = request.get("uuid").getAsString();
        JsonObject old = c.store().find("flows", "billId", billId);
        if (old != null) {
            c.store().remove("flows", old);
            for (JsonObject node : nodes(c.store(), billId)) {
                c.store().remove("flowNodes", node);
            }
        }
        long now = System.currentTimeMillis();
        item.addProperty("uuid", billId);
        item.addProperty("createBy", user.get("id").getAsInt());
        item.addProperty("proposer", user.get("nickname").getAsString());
        item.addProperty("createOn", now);
        item.addProperty("createdOn", now);
        JsonObject flow = new JsonObject();
        flow.addProperty("billId", billId);
        flow.addProperty("table", table);
        flow.addProperty("statusField", statusField);
        flow.add("codes", SaasServer.GSON.toJsonTree(codes));
        flow.addProperty("createdBy", user.get("id").getAsInt());
        flow.add("item", item);
        c.store().insert("flows", flow);
        for (int i = 0; i < approvers.size(); i++) {
            addNode(c.store(), billId, i, approvers.get(i));
        }
        setState(c.store(), flow, WAITING);
        request.addProperty(statusField, codes[WAITING]);
        if (copyTo != null && !copyTo.isEmpty()) {
            inform(c, flow, copyTo);
        }
    }

    private static JsonObject addNode(Store store, String billId, int seq, int executorId) {
        JsonObject node = new JsonObject();
        node.addProperty("billId", billId);
        node.addProperty("seq", seq);
        node.addProperty("executorId", executorId);
        node.addProperty("conclusion", NOT_ARRIVED);
        node.addProperty("createdOn", System.currentTimeMillis());
        node.addProperty("updatedOn", 0L);
        return store.insert("flowNodes", node);
    }

    /** The flow's nodes in the order their approvers decide. */
    static List<JsonObject> nodes(Store store, String billId) {
        List<JsonObject> nodes = store.findAll("flowNodes", "billId", billId);
        nodes.sort((a, b) -> Double.compare(a.get("seq").getAsDouble(), b.get("seq").getAsDouble()));
        return nodes;
    }

    /**
     * For a work chat about a request: adds its submitter and approvers to members and answers
     * the chat's name (null when no such request is in approval).
     */
    public static String addPeople(Store store, String billId, List<Integer> members) {
        JsonObject flow = store.find("flows", "billId", billId);
        if (flow == null) {
            return null;
        }
        members.add(flow.get("createdBy").getAsInt());
        for (JsonObject node : nodes(store, billId)) {
            members.add(node.get("executorId").getAsInt());
        }
        JsonObject item = flow.getAsJsonObject("item");
        return AccountRoutes.string(item, "typeName") + " - " + AccountRoutes.string(item, "proposer");
    }

    /** Whether the request's approval waits for this user's decision now. */
    public static boolean waitsFor(Store store, String billId, int userId) {
        JsonObject flow = store.find("flows", "billId", billId);
        return flow != null && current(store, flow, userId) != null;
    }

    /** The node waiting for a decision (of this user only, unless userId is 0), or null. */
    private static JsonObject current(Store store, JsonObject flow, int userId) {
        int state = flow.get("state").getAsInt();
        for (JsonObject node : nodes(store, flow.get("billId").getAsString())) {
            if (node.get("conclusion").getAsInt() == NOT_ARRIVED && (state == WAITING || state == APPROVING)) {
                return userId == 0 || node.get("executorId").getAsInt() == userId ? node : null;
            }
        }
        return null;
    }

    /** The current approver's decision: agree, refuse, or pass on to assignTo. */
    private static void decide(SaasServer.Call c, JsonObject flow, int action, String remark, int assignTo) {
        Store store = c.store();
        JsonObject user = c.user();
        JsonObject node = current(store, flow, user.get("id").getAsInt());
        if (node == null) {
            throw c.fail(NOT_ALLOWED, "This is not waiting for your approval");
        }
        if (action != AGREE && action != REFUSE && action != PASS_TO) {
            throw c.fail(REFUSED_INPUT, "Unknown approval action");
        }
        JsonObject to = action == PASS_TO ? store.find("users", "id", assignTo) : null;
        if (action == PASS_TO && (to == null || !to.get("orgId").equals(user.get("orgId")) || assignTo == user.get("id").getAsInt())) {
            throw c.fail(REFUSED_INPUT, "Choose a colleague to pass this on to");
        }
        node.addProperty("conclusion", action);
        node.addProperty("approval", remark);
        node.addProperty("updatedOn", System.currentTimeMillis());
        List<JsonObject> nodes = nodes(store, flow.get("billId").getAsString());
        int seq = node.get("seq").getAsInt();
        if (action == PASS_TO) {
            for (JsonObject later : nodes) {
                if (later.get("seq").getAsDouble() > seq) {
                    later.addProperty("seq", later.get("seq").getAsInt() + 1);
                }
            }
            addNode(store, flow.get("billId").getAsString(), seq + 1, assignTo);
            setState(store, flow, APPROVING);
        } else if (action == REFUSE) {
            setState(store, flow, REFUSED);
        } else {
            setState(store, flow, current(store, flow, 0) != null ? APPROVING : AGREED);
        }
    }

    /** Moves the flow to the state and writes the request's status code for it. */
    private static void setState(Store store, JsonObject flow, int state) {
        int code = flow.getAsJsonArray("codes").get(state).getAsInt();
        flow.addProperty("state", state);
        flow.getAsJsonObject("item").addProperty("billApprovalStatus", code);
        flow.getAsJsonObject("item").addProperty("updateOn", System.currentTimeMillis());
        JsonObject request = store.find(flow.get("table").getAsString(), "uuid", flow.get("billId").getAsString());
        if (request != null) {
            request.addProperty(flow.get("statusField").getAsString(), code);
        }
    }

    private static JsonObject flow(SaasServer.Call c, String billId) {
        c.user();
        JsonObject flow = c.store().find("flows", "billId", billId);
        if (flow == null) {
            throw c.fail(NOT_FOUND, "No such request");
        }
        return flow;
    }

    /**
     * The flows waiting for the caller's decision (done false) or decided by him (done true),
     * newest first.
     */
    private static List<JsonObject> flowsOf(SaasServer.Call c, boolean done) {
        JsonObject user = c.user();
        List<JsonObject> flows = new ArrayList<>();
        for (JsonObject flow : c.store().rows("flows")) {
            boolean waiting = current(c.store(), flow, user.get("id").getAsInt()) != null, decided = false;
            for (JsonObject node : nodes(c.store(), flow.get("billId").getAsString())) {
                decided |= node.get("executorId").getAsInt() == user.get("id").getAsInt() && node.get("conclusion").getAsInt() != NOT_ARRIVED;
            }
            if (done ? decided : waiting) {
                flows.add(flow);
            }
        }
        flows.sort((a, b) -> Long.compare(b.get("item").getAsJsonObject().get("updateOn").getAsLong(),
                a.get("item").getAsJsonObject().get("updateOn").getAsLong()));
        return flows;
    }

    private static JsonObject item(JsonObject flow) {
        return flow.getAsJsonObject("item").deepCopy();
    }

    /** The approval list filters: bill types, submitters, a word of the remark or name, a time range. */
    private static List<JsonObject> filter(SaasServer.Call c, List<JsonObject> items) {
        List<String> types = list(c.str("types"));
        List<String> users = list(c.str("userIds"));
        String word = c.str("remark");
        long from = time(c, "startTime"), to = time(c, "endtime");
        if (to > 0) {
            // The filter picks days: the range ends with the end day.
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.setTimeInMillis(to);
            day.set(java.util.Calendar.HOUR_OF_DAY, 0);
            day.set(java.util.Calendar.MINUTE, 0);
            day.set(java.util.Calendar.SECOND, 0);
            day.set(java.util.Calendar.MILLISECOND, 0);
            to = day.getTimeInMillis() + 24 * 3600 * 1000L - 1;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            long created = item.get("createOn").getAsLong();
            String text = AccountRoutes.string(item, "remark") + " " + AccountRoutes.string(item, "proposer") + " " + AccountRoutes.string(item, "typeName");
            if ((types.isEmpty() || types.contains(item.get("type").getAsString()))
                    && (users.isEmpty() || users.contains(item.get("createBy").getAsString()))
                    && (word == null || word.isEmpty() || text.contains(word))
                    && (from <= 0 || created >= from) && (to <= 0 || created <= to)) {
                out.add(item);
            }
        }
        return out;
    }

    private static long time(SaasServer.Call c, String key) {
        String value = c.str(key);
        return value == null || value.isEmpty() ? 0 : (long) Double.parseDouble(value);
    }

    private static List<String> list(String commaSeparated) {
        List<String> out = new ArrayList<>();
        if (commaSeparated != null && !commaSeparated.equals("null")) {
            for (String s : commaSeparated.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** Rows of page "page" (from 1) of "pageSize" rows. */
    private static JsonArray page(SaasServer.Call c, List<? extends JsonElement> rows) {
        int size = c.integer("pageSize", 20);
        int from = (c.integer("page", 1) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** Comma-separated ids of users of the caller's company; an unknown one is refused. */
    private static List<Integer> userIds(SaasServer.Call c, String ids) {
        List<Integer> out = new ArrayList<>();
        for (String id : list(ids)) {
            JsonObject user = c.store().find("users", "id", id);
            if (user == null || !user.get("orgId").equals(c.user().get("orgId"))) {
                throw c.fail(REFUSED_INPUT, "Unknown colleague " + id);
            }
            out.add(user.get("id").getAsInt());
        }
        return out;
    }

    private static void inform(SaasServer.Call c, JsonObject flow, String ids) {
        String billId = flow.get("billId").getAsString();
        for (int id : userIds(c, ids)) {
            boolean known = false;
            for (JsonObject row : c.store().findAll("informs", "billId", billId)) {
                known |= row.get("userId").getAsInt() == id;
            }
            if (!known) {
                JsonObject row = new JsonObject();
                row.addProperty("billId", billId);
                row.addProperty("userId", id);
                c.store().insert("informs", row);
            }
        }
    }

    /** A user as an approval node's executor or a pass-on choice shows him. */
    static JsonObject publicUser(JsonObject row) {
        JsonObject user = row == null ? new JsonObject() : row.deepCopy();
        for (String secret : new String[]{"password", "verified", "token", "userRole"}) {
            user.remove(secret);
        }
        if (!user.has("remark") && user.has("nickname")) {
            user.add("remark", user.get("nickname"));
        }
        return user;
    }

    // ---- leave and overtime requests ----

    /** The caller's balances per leave type: allowance less approved (residue) and pending (rest) hours. */
    private static JsonArray leaveTypes(SaasServer.Call c, JsonObject user) {
        JsonArray types = new JsonArray();
        for (Object[] type : LEAVE_TYPES) {
            double used = 0, pending = 0;
            for (JsonObject leave : c.store().findAll("leaves", "userId", user.get("id").getAsInt())) {
                if (leave.get("leaveType").getAsString().equals(type[0])) {
                    int state = leave.get("applyStatus").getAsInt();
                    double hours = Double.parseDouble(leave.get("leaveTimeSpanM").getAsString());
                    used += state == REQUEST_CODES[AGREED] ? hours : 0;
                    pending += state == REQUEST_CODES[WAITING] || state == REQUEST_CODES[APPROVING] ? hours : 0;
                }
            }
            double residue = Math.max(0, (Integer) type[1] * HOURS_PER_DAY - used);
            double rest = Math.max(0, residue - pending);
            JsonObject row = new JsonObject();
            row.addProperty("typeName", (String) type[0]);
            row.addProperty("residueHours", residue);
            row.addProperty("residueDays", round(residue / HOURS_PER_DAY));
            row.addProperty("restHours", rest);
            row.addProperty("restDays", round(rest / HOURS_PER_DAY));
            row.addProperty("exceedSubmit", (Boolean) type[2]);
            types.add(row);
        }
        return types;
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static Object saveLeave(SaasServer.Call c) {
        JsonObject user = c.user();
        JsonObject balance = null;
        for (JsonElement type : leaveTypes(c, user)) {
            if (type.getAsJsonObject().get("typeName").getAsString().equals(c.str("leaveType"))) {
                balance = type.getAsJsonObject();
            }
        }
        if (balance == null) {
            throw c.fail(REFUSED_INPUT, "Choose a leave type");
        }
        double span = hoursBetween(c, c.required("leaveStart"), c.required("leaveEnd"));
        double hours = number(c, "leaveTimeSpanM");
        if (hours > span) {
            throw c.fail(REFUSED_INPUT, "The leave is longer than its period");
        }
        boolean exceeds = hours > balance.get("restHours").getAsDouble();
        if (exceeds && !balance.get("exceedSubmit").getAsBoolean()) {
            throw c.fail(REFUSED_INPUT, "The leave exceeds the balance of this type");
        }
        if (exceeds && !"true".equals(c.str("ifIsExceed"))) {
            throw c.fail(REFUSED_INPUT, "The leave exceeds the balance: confirm to submit it");
        }
        JsonObject leave = request(user);
        for (String key : new String[]{"leaveType", "leaveStart", "leaveEnd", "leaveTimeSpanM", "leaveDesc", "docPaths", "etags", "copyTo"}) {
            leave.addProperty(key, c.str(key));
        }
        leave.addProperty("leaveTimeSpanD", String.valueOf(round(hours / HOURS_PER_DAY)));
        leave.addProperty("ifIsExceed", exceeds);
        for (String key : new String[]{"residueDays", "residueHours", "restDays", "restHours"}) {
            leave.add(key, balance.get(key));
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", 6);
        item.addProperty("typeName", "Leave");
        item.addProperty("remark", c.str("leaveDesc"));
        item.addProperty("leveaType", c.str("leaveType"));
        item.addProperty("timeSpanM", c.str("leaveTimeSpanM"));
        startFlow(c, "leaves", leave, "applyStatus", REQUEST_CODES, item, c.str("approvers"), c.str("copyTo"));
        c.store().insert("leaves", leave);
        return leave.get("uuid").getAsString();
    }

    private static Object saveOvertime(SaasServer.Call c) {
        JsonObject user = c.user();
        double span = hoursBetween(c, c.required("overworkStart"), c.required("overworkEnd"));
        double hours = number(c, "overworkTimespan");
        if (hours > span) {
            throw c.fail(REFUSED_INPUT, "The overtime is longer than its period");
        }
        if (c.str("overworkType") == null || c.str("overworkType").isEmpty()) {
            throw c.fail(REFUSED_INPUT, "Choose how the overtime is accounted");
        }
        JsonObject overtime = request(user);
        for (String key : new String[]{"overworkStart", "overworkEnd", "overworkTimespan", "overworkDesc", "overworkType", "copyTo"}) {
            overtime.addProperty(key, c.str(key));
        }
        overtime.addProperty("ifLegalHoliday", "true".equals(c.str("ifLegalHoliday")));
        overtime.addProperty("ifWeekend", "true".equals(c.str("ifWeekend")));
        JsonObject item = new JsonObject();
        item.addProperty("type", 7);
        item.addProperty("typeName", "Overtime");
        item.addProperty("remark", c.str("overworkDesc"));
        item.addProperty("timeSpanM", c.str("overworkTimespan"));
        item.addProperty("ifLegalHoliday", "true".equals(c.str("ifLegalHoliday")));
        startFlow(c, "overtimes", overtime, "applyStatus", REQUEST_CODES, item, c.str("approvers"), c.str("copyTo"));
        c.store().insert("overtimes", overtime);
        return overtime.get("uuid").getAsString();
    }

    /** A new leave or overtime request of the user. */
    private static JsonObject request(JsonObject user) {
        JsonObject request = new JsonObject();
        request.addProperty("uuid", UUID.randomUUID().toString());
        request.addProperty("userId", user.get("id").getAsInt());
        request.addProperty("userName", user.get("nickname").getAsString());
        request.addProperty("submitDate", System.currentTimeMillis());
        return request;
    }

    /** Hours from start to end ("yyyy-MM-dd HH:mm"); an end before the start is refused. */
    private static double hoursBetween(SaasServer.Call c, String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            double hours = (format.parse(end).getTime() - format.parse(start).getTime()) / 3600000.0;
            if (hours <= 0) {
                throw c.fail(REFUSED_INPUT, "The end must be after the start");
            }
            return hours;
        } catch (ParseException e) {
            throw c.fail(REFUSED_INPUT, "Give the start and end as yyyy-MM-dd HH:mm");
        }
    }

    private static double number(SaasServer.Call c, String key) {
        try {
            double value = Double.parseDouble(c.required(key));
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw c.fail(REFUSED_INPUT, "Give the duration in hours");
    }

    /** The caller's own requests, pending (applyStatus 0) or finished (1), newest first. */
    private static JsonArray myRequests(SaasServer.Call c, String table) {
        boolean finished = c.integer("applyStatus", 0) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.store().findAll(table, "userId", c.user().get("id").getAsInt())) {
            int status = row.get("applyStatus").getAsInt();
            if (finished != (status == REQUEST_CODES[WAITING] || status == REQUEST_CODES[APPROVING])) {
                rows.add(withExecutor(c.store(), row));
            }
        }
        Collections.reverse(rows);
        return page(c, rows);
    }

    /** The row with executorId: the approver it waits for (0 when none). */
    private static JsonObject withExecutor(Store store, JsonObject row) {
        JsonObject out = row.deepCopy();
        JsonObject flow = store.find("flows", "billId", row.get("uuid").getAsString());
        JsonObject node = flow == null ? null : current(store, flow, 0);
        out.addProperty("executorId", node == null ? 0 : node.get("executorId").getAsInt());
        return out;
    }

    /** A request of the caller's company (its submitter's, its approvers' and informed people's to see). */
    private static JsonObject detail(SaasServer.Call c, String table) {
        JsonObject row = c.store().find(table, "uuid", c.required("uuid"));
        JsonObject owner = row == null ? null : c.store().find("users", "id", row.get("userId").getAsInt());
        if (owner == null || !owner.get("orgId").equals(c.user().get("orgId"))) {
            throw c.fail(NOT_FOUND, "No such request");
        }
        return withExecutor(c.store(), row);
    }

    private static Object deleteRequest(SaasServer.Call c, String table, String uuid) {
        JsonObject row = c.store().find(table, "uuid", uuid);
        if (row == null || row.get("userId").getAsInt() != c.user().get("id").getAsInt()) {
            throw c.fail(NOT_FOUND, "No such request");
        }
        JsonObject flow = c.store().find("flows", "billId", uuid);
        int state = flow == null ? WITHDRAWN : flow.get("state").getAsInt();
        if (state == WAITING || state == APPROVING) {
            throw c.fail(NOT_ALLOWED, "A request in approval can't be deleted");
        }
        c.store().remove(table, row);
        if (flow != null) {
            c.store().remove("flows", flow);
            for (JsonObject node : nodes(c.store(), uuid)) {
                c.store().remove("flowNodes", node);
            }
        }
        return "";
    }

    /** Leave (billType 0) and overtime (1) requests waiting for the caller (applyStatus 0) or decided by him. */
    private static Object generalApprovals(SaasServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject flow : flowsOf(c, c.integer("applyStatus", 0) != 0)) {
            String table = flow.get("table").getAsString();
            JsonObject request = c.store().find(table, "uuid", flow.get("billId").getAsString());
            if (request != null && Arrays.asList("leaves", "overtimes").contains(table)) {
                JsonObject row = request.deepCopy();
                row.addProperty("billType", table.equals("leaves") ? 0 : 1);
                rows.add(row);
            }
        }
        return page(c, rows);
    }
}
