// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Part of the SaaS server stand-in: company notices, work messages and pushed system messages.
 * <p>
 * The app has no screen to publish anything: a company's manager does that on the web console.
 * Two ADMIN PATHS stand in for that console (used by tests and the launcher, see README):
 * "admin/notices/publish" {title, content (HTML), userIds (comma-separated; none: the whole
 * company), departments (the audience as the notice names it), fileList [{filename, url}]} and
 * "admin/push/message" {type (0 system, 1 helper), title, msgContent, url, picUrl}, both with a
 * manager's (user type 2) token.
 * <p>
 * A notice is a "notices" row; its recipients are "noticeUsers" rows {noticeId, userId, status
 * (0 unread, 1 read)}. Work messages are worked out per request from the approval flows (see
 * {@link ApprovalRoutes}) and the notices, in the app's RealMessage / WorkMessage shapes:
 * type 0 (to-do) requests waiting for my approval (and, as work messages of subType 2, requests
 * copied to me); type 1 (reminders) the outcome of my requests and (RealMessage only, category 8)
 * the notices I have not read; type 2 (warnings) none. Deleting one (or clearing the reminders)
 * records its uuid in "dismissed".
 * A system message is a "sysMessages" row, handed out once to each user by push/msglist.
 */
public class NoticeRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004, REFUSED_INPUT = 1005, NOT_ALLOWED = 1006;
    /** The outcome told to the submitter for each state of a flow (see ApprovalRoutes.WAITING...). */
    private static final String[] OUTCOME = {null, null, "approved", "refused", null};

    @Override
    public void register(SaasServer server) {
        server.route("admin/notices/publish", NoticeRoutes::publish);
        server.route("users/notices/noticeList", c -> {
            JsonObject me = c.user();
            List<JsonObject> visible = new ArrayList<>();
            for (JsonObject notice : c.store().findAll("notices", "orgId", me.get("orgId").getAsInt())) {
                if (canSee(c.store(), notice, id(me))) {
                    visible.add(0, shown(c.store(), notice, id(me)));
                }
            }
            return ScheduleRoutes.page(visible, c.integer("page", 1), c.integer("pageSize", 20));
        });
        server.route("users/notices/queryNoticeById", c -> {
            JsonObject notice = notice(c);
            JsonObject mine = recipient(c.store(), notice, id(c.user()));
            if (mine != null) {
                mine.addProperty("status", 1);
            }
            return shown(c.store(), notice, id(c.user()));
        });
        server.route("users/notices/noticeUserlist", c -> {
            JsonArray users = new JsonArray();
            for (JsonObject row : c.store().findAll("noticeUsers", "noticeId", notice(c).get("id").getAsInt())) {
                JsonObject user = c.store().find("users", "id", row.get("userId").getAsInt());
                JsonObject out = new JsonObject();
                out.add("userId", row.get("userId"));
                out.addProperty("username", AccountRoutes.string(user, "nickname"));
                out.addProperty("avatar", AccountRoutes.string(user, "avatar"));
                out.add("status", row.get("status"));
                users.add(out);
            }
            return users;
        });

        server.route("messages/queryWorkMessage", c -> {
            List<JsonObject> all = realMessages(c);
            all.sort((a, b) -> Long.compare(a.get("sendDate").getAsLong(), b.get("sendDate").getAsLong()));
            return all;
        });
        // Deleting hides the message from then on (opening a reminder deletes it too).
        server.route("messages/delete-message", c -> {
            dismiss(c, c.required("uuid"));
            return "";
        });
        server.route("messages/clearWarnMessage", c -> {
            for (JsonObject message : realMessages(c)) {
                if (message.get("type").getAsInt() == 1) {
                    dismiss(c, message.get("uuid").getAsString());
                }
            }
            return "";
        });
        server.route("messages/top", c -> {
            JsonArray top = new JsonArray();
            for (int type = 0; type < 2; type++) {
                List<JsonObject> list = workMessages(c, type);
                if (!list.isEmpty()) {
                    top.add(list.get(0));
                }
            }
            return top;
        });
        server.route("messages/workMessagesList", c -> {
            int type = c.integer("type", -1);
            if (type < 0 || type > 2) {
                throw c.fail(REFUSED_INPUT, "Unknown message type");
            }
            return ScheduleRoutes.page(workMessages(c, type), c.integer("page", 1), c.integer("pageSize", 10));
        });
        // The same for a work message (the app also calls this to mark one read).
        server.route("messages/deleteMsg", c -> {
            dismiss(c, c.required("msgId"));
            return "";
        });

        server.route("admin/push/message", c -> {
            JsonObject admin = manager(c);
            int type = c.integer("type", -1);
            if (type != 0 && type != 1) {
                throw c.fail(REFUSED_INPUT, "Type 0 (system) or 1 (helper)");
            }
            JsonObject row = new JsonObject();
            row.addProperty("orgId", admin.get("orgId").getAsInt());
            row.addProperty("type", type);
            row.addProperty("title", c.required("title"));
            row.addProperty("msgContent", c.str("msgContent"));
            row.addProperty("url", c.str("url"));
            row.addProperty("picUrl", c.str("picUrl"));
            row.addProperty("pushTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
            row.add("deliveredTo", new JsonArray());
            return c.store().insert("sysMessages", row);
        });
        server.route("push/msglist", c -> {
            JsonObject me = c.user();
            JsonArray out = new JsonArray();
            for (JsonObject row : c.store().findAll("sysMessages", "orgId", me.get("orgId").getAsInt())) {
                JsonArray delivered = row.getAsJsonArray("deliveredTo");
                if (!delivered.contains(me.get("id"))) {
                    delivered.add(me.get("id"));
                    JsonObject message = row.deepCopy();
                    message.remove("deliveredTo");
                    message.add("msgId", message.remove("id"));
                    out.add(message);
                }
            }
            return out;
        });
    }

    /** The console's "publish": the notice goes to the chosen colleagues, or to the whole company. */
    private static Object publish(SaasServer.Call c) {
        JsonObject admin = manager(c);
        String ids = c.str("userIds");
        boolean allUser = ids == null || ids.trim().isEmpty();
        List<JsonObject> recipients = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonObject user : c.store().findAll("users", "orgId", admin.get("orgId").getAsInt())) {
            if (allUser || Arrays.asList(ids.replace(" ", "").split(",")).contains(String.valueOf(id(user)))) {
                recipients.add(user);
                names.add(AccountRoutes.string(user, "nickname"));
            }
        }
        if (recipients.isEmpty()) {
            throw c.fail(REFUSED_INPUT, "Choose colleagues of your company");
        }
        String departments = c.str("departments");
        JsonObject notice = new JsonObject();
        notice.addProperty("orgId", admin.get("orgId").getAsInt());
        notice.addProperty("userId", id(admin));
        notice.addProperty("username", AccountRoutes.string(admin, "nickname"));
        notice.addProperty("title", c.required("title"));
        notice.addProperty("content", c.str("content") == null ? "" : c.str("content"));
        notice.addProperty("createDate", System.currentTimeMillis());
        notice.addProperty("departments", departments != null ? departments : allUser ? null : String.join(", ", names));
        notice.addProperty("allUser", allUser);
        JsonElement files = c.json().get("fileList");
        notice.add("fileList", files != null && files.isJsonArray() ? files : new JsonArray());
        c.store().insert("notices", notice);
        for (JsonObject user : recipients) {
            JsonObject row = new JsonObject();
            row.addProperty("noticeId", notice.get("id").getAsInt());
            row.addProperty("userId", id(user));
            row.addProperty("status", 0);
            c.store().insert("noticeUsers", row);
        }
        return shown(c.store(), notice, id(admin));
    }

    /**
     * For the work chat about a notice (ScheduleRoutes' chatgroups/createOrUpdate/Workchatgroup,
     * workType 3): adds its publisher and recipients to members and answers the chat's name.
     */
    static String addPeople(SaasServer.Call c, String noticeId, List<Integer> members) {
        JsonObject notice = notice(c, noticeId);
        members.add(notice.get("userId").getAsInt());
        for (JsonObject row : c.store().findAll("noticeUsers", "noticeId", notice.get("id").getAsInt())) {
            members.add(row.get("userId").getAsInt());
        }
        return notice.get("title").getAsString();
    }

    private static JsonObject manager(SaasServer.Call c) {
        JsonObject user = c.user();
        if (user.get("type").getAsInt() != 2) {
            throw c.fail(NOT_ALLOWED, "Only the company's manager can do this");
        }
        return user;
    }

    private static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    /** The notice named by "noticeId", if the caller may see it. */
    private static JsonObject notice(SaasServer.Call c) {
        return notice(c, c.required("noticeId"));
    }

    private static JsonObject notice(SaasServer.Call c, String noticeId) {
        JsonObject notice = c.store().find("notices", "id", noticeId);
        if (notice == null || !canSee(c.store(), notice, id(c.user()))) {
            throw c.fail(NOT_FOUND, "No such notice");
        }
        return notice;
    }

    private static boolean canSee(Store store, JsonObject notice, int userId) {
        return notice.get("userId").getAsInt() == userId || recipient(store, notice, userId) != null;
    }

    private static JsonObject recipient(Store store, JsonObject notice, int userId) {
        for (JsonObject row : store.findAll("noticeUsers", "noticeId", id(notice))) {
            if (row.get("userId").getAsInt() == userId) {
                return row;
            }
        }
        return null;
    }

    /** The notice as the user sees it: status 1 once read (always for its publisher), unread count. */
    private static JsonObject shown(Store store, JsonObject notice, int userId) {
        JsonObject out = notice.deepCopy();
        JsonObject mine = recipient(store, notice, userId);
        out.addProperty("status", mine == null ? 1 : mine.get("status").getAsInt());
        out.addProperty("unreadUsers", store.findAll("noticeUsers", "noticeId", id(notice)).stream()
                .filter(row -> row.get("status").getAsInt() == 0).count());
        return out;
    }

    private static void dismiss(SaasServer.Call c, String uuid) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", id(c.user()));
        row.addProperty("uuid", uuid);
        c.store().insert("dismissed", row);
    }

    private static boolean dismissed(SaasServer.Call c, String uuid) {
        for (JsonObject row : c.store().findAll("dismissed", "uuid", uuid)) {
            if (row.get("userId").getAsInt() == id(c.user())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caller's work messages of one type, newest first, as WorkMessage rows: type 0 the
     * requests waiting for him (subType 1) or copied to him (subType 2), type 1 the outcome of his
     * requests (subType: the request's category), type 2 none.
     */
    private static List<JsonObject> workMessages(SaasServer.Call c, int type) {
        int me = id(c.user());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject flow : c.store().rows("flows")) {
            String billId = flow.get("billId").getAsString();
            JsonObject item = flow.getAsJsonObject("item");
            if (type == 0 && ApprovalRoutes.waitsFor(c.store(), billId, me)) {
                out.add(workMessage(c, toDoUuid(c.store(), billId), 0, 1, flow, toDoText(item)));
            }
            for (JsonObject inform : c.store().findAll("informs", "billId", billId)) {
                if (type == 0 && inform.get("userId").getAsInt() == me) {
                    out.add(workMessage(c, "inform-" + id(inform), 0, 2, flow, AccountRoutes.string(item, "proposer")
                            + "'s " + AccountRoutes.string(item, "typeName") + " was copied to you"));
                }
            }
            String outcome = OUTCOME[flow.get("state").getAsInt()];
            if (type == 1 && outcome != null && flow.get("createdBy").getAsInt() == me) {
                out.add(workMessage(c, outcomeUuid(flow), 1, item.get("type").getAsInt(), flow,
                        "Your " + AccountRoutes.string(item, "typeName") + " was " + outcome));
            }
        }
        out.removeIf(message -> dismissed(c, message.get("id").getAsString()));
        out.sort((a, b) -> Long.compare(b.get("updatedOn").getAsLong(), a.get("updatedOn").getAsLong()));
        return out;
    }

    private static JsonObject workMessage(SaasServer.Call c, String id, int type, int subType, JsonObject flow, String text) {
        JsonObject item = flow.getAsJsonObject("item");
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("type", type);
        message.addProperty("subType", subType);
        message.add("category", item.get("type"));
        message.add("index", flow.get("billId"));
        message.add("createdBy", flow.get("createdBy"));
        message.add("createUser", ApprovalRoutes.publicUser(c.store().find("users", "id", flow.get("createdBy").getAsInt())));
        message.add("updatedOn", item.get("updateOn"));
        message.add("approvalStatus", item.get("billApprovalStatus"));
        message.addProperty("title", AccountRoutes.string(item, "typeName") + " - " + AccountRoutes.string(item, "proposer"));
        message.addProperty("summary", text);
        message.addProperty("content", text);
        return message;
    }

    /** The caller's RealMessages: to-dos (type 0) and reminders (1: outcomes, unread notices). */
    private static List<JsonObject> realMessages(SaasServer.Call c) {
        JsonObject me = c.user();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject flow : c.store().rows("flows")) {
            String billId = flow.get("billId").getAsString();
            JsonObject item = flow.getAsJsonObject("item");
            if (ApprovalRoutes.waitsFor(c.store(), billId, id(me))) {
                out.add(realMessage(toDoUuid(c.store(), billId), 0, item.get("type").getAsInt(), billId, 0,
                        item.get("updateOn").getAsLong(), flow.get("createdBy").getAsInt(), toDoText(item)));
            }
            String outcome = OUTCOME[flow.get("state").getAsInt()];
            if (outcome != null && flow.get("createdBy").getAsInt() == id(me)) {
                boolean gone = c.store().find(flow.get("table").getAsString(), "uuid", billId) == null;
                out.add(realMessage(outcomeUuid(flow), 1, item.get("type").getAsInt(), billId, gone ? -1 : 0,
                        item.get("updateOn").getAsLong(), id(me), "Your " + AccountRoutes.string(item, "typeName") + " was " + outcome));
            }
        }
        for (JsonObject row : c.store().findAll("noticeUsers", "userId", id(me))) {
            JsonObject notice = c.store().find("notices", "id", row.get("noticeId").getAsInt());
            if (row.get("status").getAsInt() == 0 && notice != null) {
                out.add(realMessage("notice-" + id(notice), 1, 8, String.valueOf(id(notice)), 0, notice.get("createDate").getAsLong(),
                        notice.get("userId").getAsInt(), "Notice: " + notice.get("title").getAsString()));
            }
        }
        out.removeIf(message -> dismissed(c, message.get("uuid").getAsString()));
        return out;
    }

    private static JsonObject realMessage(String uuid, int type, int category, String index, int billFlag, long sendDate,
                                          int senderId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("uuid", uuid);
        message.addProperty("type", type);
        message.addProperty("actionType", 0);
        message.addProperty("category", category);
        message.addProperty("index", index);
        message.addProperty("billFlag", billFlag);
        message.addProperty("sendDate", sendDate);
        message.addProperty("senderId", senderId);
        message.addProperty("content", text);
        message.addProperty("enContent", text);
        return message;
    }

    /** A to-do is the node waiting for the caller: passed on, it is a new one. */
    private static String toDoUuid(Store store, String billId) {
        for (JsonObject node : ApprovalRoutes.nodes(store, billId)) {
            if (node.get("conclusion").getAsInt() == 0) {
                return "todo-" + id(node);
            }
        }
        return "todo-" + billId;
    }

    private static String toDoText(JsonObject item) {
        return AccountRoutes.string(item, "proposer") + "'s " + AccountRoutes.string(item, "typeName") + " waits for your approval";
    }

    private static String outcomeUuid(JsonObject flow) {
        return "outcome-" + flow.get("billId").getAsString() + "-" + flow.get("state").getAsInt();
    }
}
