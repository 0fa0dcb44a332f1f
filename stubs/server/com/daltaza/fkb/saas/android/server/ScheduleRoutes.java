// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the SaaS server stand-in: schedules, work reports, the chat
 * group of a piece of work, and the upload paths (files/token, oss/policy; the OSS bucket itself
 * is {@link OssBucket}). A schedule is a "schedules" row with the fields the app sent, its
 * creator (userId), and how a repeating one was cut: "exDates" (occurrences taken out) and
 * "until" (no occurrence from then on). Its participants are "scheduleUsers" rows {scheduleId,
 * userId, status (0 not answered, 1 accepted, 2 declined), quitDates, quitFrom}. Occurrences are
 * worked out per request from the repeat rule (unit day/week/month/year every repeatHz; weekly
 * on the week days 1 = Monday ... 7 = Sunday of repeatValue; ending never, after endValue times or
 * on the date endValue). A work report is a "workreports" row: the report's fields, its etags and
 * which boxes it was hidden from.
 */
public class ScheduleRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004;
    static final int NOT_ALLOWED = 1030;
    private static final long DAY = 24 * 3600 * 1000L;
    /** The fields of a schedule that its form sets. */
    private static final String[] FIELDS = {"name", "content", "address", "startDate", "endDate", "allDay", "repeat",
            "repeatType", "repeatHz", "repeatValue", "endType", "endValue", "warn", "open", "outsides", "joinUsers",
            "seeUsers", "files", "etag"};
    private static final String[] REPORT_FIELDS = {"type", "status", "recientId", "copyTo", "startDate", "endDate",
            "todaySummary", "nextPlan", "todayFiles", "nextFiles"};

    private OssBucket bucket;

    @Override
    public void register(SaasServer server) {
        server.route("schedules/createSchedule", c -> {
            int me = me(c);
            JsonObject row = new JsonObject();
            copyFields(c.json(), row);
            check(c, row);
            row.addProperty("userId", me);
            row.addProperty("createDate", System.currentTimeMillis());
            row.add("exDates", new JsonArray());
            row.addProperty("until", 0L);
            c.store().insert("schedules", row);
            syncParticipants(c.store(), row, false);
            return occurrence(c.store(), row, first(row), me);
        });
        server.route("schedules/updateCurrentSchedule", c -> update(c, false));
        server.route("schedules/updateCurrentAndAfterSchedule", c -> update(c, true));
        server.route("schedules/querySchedules", c -> {
            int me = me(c);
            JsonObject row = visibleSchedule(c, me);
            long[] occ = occurrenceAt(row, c.json().has("theSameTime") ? c.json().get("theSameTime").getAsLong() : 0);
            JsonObject out = occurrence(c.store(), row, occ, me);
            out.addProperty("conflict", !conflicts(c.store(), me, row, occ).isEmpty());
            return out;
        });
        server.route("schedules/conflictSchedules", c -> {
            int me = me(c);
            JsonObject row = schedule(c);
            List<long[]> own = occurrences(row, row.get("startDate").getAsLong(), row.get("startDate").getAsLong() + 366 * DAY);
            JsonArray out = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (long[] occ : own) {
                for (JsonObject other : conflicts(c.store(), me, row, occ)) {
                    String key = other.get("id").getAsString() + "@" + other.get("startDate").getAsString();
                    if (!seen.contains(key)) {
                        seen.add(key);
                        out.add(other);
                    }
                }
            }
            return out;
        });
        server.route("users/listMonthSchedulesNew", c -> byDay(c.store(), calendar(c.store(), me(c), month(c)), month(c)));
        server.route("users/listMonthSchedulesRemind", c -> byDay(c.store(), calendar(c.store(), me(c), month(c)), month(c)));
        server.route("users/listUnconfirmedSchedule", c -> {
            int me = me(c);
            List<JsonObject> pending = new ArrayList<>();
            for (JsonObject su : c.store().findAll("scheduleUsers", "userId", me)) {
                JsonObject row = c.store().find("schedules", "id", su.get("scheduleId").getAsInt());
                if (row != null && su.get("status").getAsInt() == c.integer("status", 0)) {
                    long[] occ = first(row);
                    JsonObject out = occurrence(c.store(), row, occ, me);
                    out.addProperty("conflict", !conflicts(c.store(), me, row, occ).isEmpty());
                    pending.add(out);
                }
            }
            pending.sort(Comparator.comparingLong(o -> o.get("startDate").getAsLong()));
            return page(pending, c.integer("page", 1), c.integer("pageSize", 20));
        });
        server.route("users/confirmedSchedule", c -> {
            JsonObject su = participant(c, me(c));
            int confirm = c.integer("confirm", 0);
            if (confirm != 1 && confirm != 2) {
                throw c.fail(NOT_FOUND, "Accept or decline the schedule");
            }
            su.addProperty("status", confirm);
            return "";
        });
        server.route("users/quitCurrentSchedule", c -> quit(c, false));
        server.route("users/quitCurrentAndAfterSchedule", c -> quit(c, true));
        server.route("users/listUsersSchedules", c -> {
            int me = me(c);
            long[] month = month(c);
            List<JsonObject> all = new ArrayList<>();
            for (String id : split(c.str("userIds"))) {
                for (JsonObject occ : calendar(c.store(), Integer.parseInt(id), month)) {
                    JsonObject row = c.store().find("schedules", "id", occ.get("id").getAsInt());
                    if (canSee(c.store(), row, me)) {
                        occ.addProperty("ownerId", Integer.parseInt(id));
                        all.add(occ);
                    }
                }
            }
            return byDay(c.store(), all, month);
        });
        server.route("userseeusers/createSeeUsres", c -> {
            int me = me(c);
            for (JsonObject old : c.store().findAll("seeUsers", "userId", me)) {
                c.store().remove("seeUsers", old);
            }
            JsonElement users = c.json().get("users");
            for (JsonElement id : users != null && users.isJsonArray() ? users.getAsJsonArray() : new JsonArray()) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", me);
                row.addProperty("seeUserId", id.getAsInt());
                c.store().insert("seeUsers", row);
            }
            return seeUsers(c, me);
        });
        server.route("userseeusers/querySeeUsres", c -> seeUsers(c, me(c)));
        server.route("chatgroups/createOrUpdate/Workchatgroup", this::workChatGroup);

        server.route("workreports/createWorkreport", c -> {
            JsonObject row = new JsonObject();
            row.addProperty("userId", me(c));
            row.addProperty("createDate", System.currentTimeMillis());
            row.add("hiddenFor", new JsonArray());
            saveReport(c, row, c.json());
            c.store().insert("workreports", row);
            return workReport(row);
        });
        server.route("workreports/updateWorkreport", c -> {
            JsonObject row = ownReport(c, true);
            JsonElement data = c.json().get("reportData");
            saveReport(c, row, data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
            return workReport(row);
        });
        server.route("workreports/deleteWorkreport", c -> {
            c.store().remove("workreports", ownReport(c, true));
            return "";
        });
        server.route("workreports/readWorkreports", c -> {
            int me = me(c);
            JsonObject row = report(c);
            if (!isAuthor(row, me) && !isRecipient(row, me) && !split(string(row, "copyTo")).contains(String.valueOf(me))) {
                throw c.fail(NOT_ALLOWED, "This report was not sent to you");
            }
            if (isRecipient(row, me) && row.get("status").getAsInt() == 1) {
                row.addProperty("status", 2);
            }
            return workReport(row);
        });
        server.route("users/workreports", c -> {
            int me = me(c);
            int box = c.integer("type", 1), status = c.integer("status", 0);
            int author = c.integer("fUserId", 0), type = c.integer("wType", 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : c.store().rows("workreports")) {
                int rowStatus = row.get("status").getAsInt();
                boolean in = box == 1 ? isAuthor(row, me) && (status == 0 ? rowStatus == 0 : rowStatus != 0)
                        : rowStatus != 0 && (box == 2 ? isRecipient(row, me) : split(string(row, "copyTo")).contains(String.valueOf(me)));
                if (in && !hidden(row, me, box) && (author == 0 || row.get("userId").getAsInt() == author)
                        && (type == 0 || row.get("type").getAsInt() == type)) {
                    found.add(workReport(row));
                }
            }
            found.sort((a, b) -> Long.compare(b.getAsJsonObject("report").get("createDate").getAsLong(),
                    a.getAsJsonObject("report").get("createDate").getAsLong()));
            return page(found, c.integer("page", 1), c.integer("pageSize", 10));
        });
        server.route("workreports/updateFlag", c -> hide(c, 1));
        server.route("workreports/updateFlagRecient", c -> hide(c, 2));
        server.route("workreports/updateFlagCopy", c -> hide(c, 3));

        server.route("files/token", c -> {
            // A Qiniu upload token in its form (key:signature:policy); the Qiniu hosts are fixed in
            // the SDK and can't be pointed at this stand-in.
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "daltaza");
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            policy.addProperty("userId", me(c));
            // Qiniu's put policy is likewise URL-safe Base64 JSON, with scope naming the bucket
            // and deadline in Unix seconds.
            String encoded = java.util.Base64.getUrlEncoder().encodeToString(policy.toString().getBytes());
            // A real Qiniu upload token starts with the account's access key. Its middle part is
            // the URL-safe Base64 of an HMAC-SHA1 of the encoded policy, keyed with the account's
            // secret key, which is 28 characters. Here the first part is the fixed text standin,
            // and the middle is AccountRoutes.sign cut to those 28 characters.
            return "standin:" + AccountRoutes.sign(encoded, "qiniu").substring(0, 28) + ":" + encoded;
        });
        server.route("oss/policy", c -> {
            JsonObject user = c.user();
            long size = Long.parseLong(c.required("size"));
            if (size <= 0 || size > 10 * 1024 * 1024) {
                throw c.fail(NOT_ALLOWED, "Files may be up to 10 MB");
            }
            return bucket(c.store()).policy(user, c.required("bizCode"), c.required("fileName"));
        });
    }

    private synchronized OssBucket bucket(Store store) {
        if (bucket == null) {
            bucket = new OssBucket(store);
        }
        return bucket;
    }

    // ---- schedules ----

    private static int me(SaasServer.Call c) {
        return c.user().get("id").getAsInt();
    }

    private static void copyFields(JsonObject from, JsonObject to) {
        for (String field : FIELDS) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
        if ("null".equals(string(to, "endValue"))) {
            to.remove("endValue");
        }
    }

    private static void check(SaasServer.Call c, JsonObject row) {
        if (string(row, "name") == null || string(row, "name").trim().isEmpty()) {
            throw c.fail(NOT_FOUND, "Missing name");
        }
        if (!row.has("startDate") || !row.has("endDate") || row.get("endDate").getAsLong() < row.get("startDate").getAsLong()) {
            throw c.fail(NOT_FOUND, "The schedule ends before it starts");
        }
    }

    private static JsonObject schedule(SaasServer.Call c) {
        JsonObject row = c.store().find("schedules", "id", c.required("scheduleId"));
        if (row == null) {
            throw c.fail(NOT_FOUND, "No such schedule");
        }
        return row;
    }

    private static JsonObject visibleSchedule(SaasServer.Call c, int me) {
        JsonObject row = schedule(c);
        if (!canSee(c.store(), row, me)) {
            throw c.fail(NOT_FOUND, "No such schedule");
        }
        return row;
    }

    /** The creator, a participant, and colleagues the schedule is open to see it. */
    private static boolean canSee(Store store, JsonObject row, int me) {
        int open = row.has("open") ? row.get("open").getAsInt() : 0;
        return row.get("userId").getAsInt() == me || findParticipant(store, row, me) != null || open == 1
                || open == 2 && split(string(row, "seeUsers")).contains(String.valueOf(me));
    }

    private static JsonObject findParticipant(Store store, JsonObject row, int userId) {
        for (JsonObject su : store.findAll("scheduleUsers", "scheduleId", row.get("id").getAsInt())) {
            if (su.get("userId").getAsInt() == userId) {
                return su;
            }
        }
        return null;
    }

    private static JsonObject participant(SaasServer.Call c, int me) {
        JsonObject row = schedule(c);
        JsonObject su = findParticipant(c.store(), row, me);
        if (su == null) {
            throw c.fail(row.get("userId").getAsInt() == me ? NOT_ALLOWED : NOT_FOUND,
                    row.get("userId").getAsInt() == me ? "The organizer takes part in his schedule" : "You are not a participant");
        }
        return su;
    }

    /**
     * Keeps the participants in line with the row's joinUsers: new ones have not answered yet, the
     * others keep their answer unless they are asked to confirm again.
     */
    private static void syncParticipants(Store store, JsonObject row, boolean askAgain) {
        List<String> ids = split(string(row, "joinUsers"));
        int id = row.get("id").getAsInt();
        for (JsonObject su : store.findAll("scheduleUsers", "scheduleId", id)) {
            if (!ids.remove(su.get("userId").getAsString())) {
                store.remove("scheduleUsers", su);
            } else if (askAgain) {
                su.addProperty("status", 0);
            }
        }
        for (String userId : ids) {
            if (Integer.parseInt(userId) != row.get("userId").getAsInt()) {
                JsonObject su = new JsonObject();
                su.addProperty("scheduleId", id);
                su.addProperty("userId", Integer.parseInt(userId));
                su.addProperty("status", 0);
                su.add("quitDates", new JsonArray());
                su.addProperty("quitFrom", 0L);
                store.insert("scheduleUsers", su);
            }
        }
    }

    /** A new schedule with the old one's participants and answers. */
    private static JsonObject split(Store store, JsonObject from, JsonObject fields) {
        JsonObject row = from.deepCopy();
        row.remove("id");
        copyFields(fields, row);
        row.add("exDates", new JsonArray());
        row.addProperty("until", 0L);
        store.insert("schedules", row);
        for (JsonObject su : store.findAll("scheduleUsers", "scheduleId", from.get("id").getAsInt())) {
            JsonObject copy = su.deepCopy();
            copy.remove("id");
            copy.addProperty("scheduleId", row.get("id").getAsInt());
            store.insert("scheduleUsers", copy);
        }
        return row;
    }

    /**
     * Changes one occurrence (a repeating schedule loses it, a new single schedule takes it) or it
     * and the following ones (the old series ends before it, a new one goes on from it).
     */
    private static Object update(SaasServer.Call c, boolean andAfter) {
        int me = me(c);
        JsonObject row = schedule(c);
        if (row.get("userId").getAsInt() != me) {
            throw c.fail(NOT_ALLOWED, "Only the organizer may change the schedule");
        }
        JsonElement sent = c.json().get("schedule");
        JsonObject fields = sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
        boolean askAgain = fields.has("reSure") && fields.get("reSure").getAsBoolean();
        JsonObject changed = row.deepCopy();
        copyFields(fields, changed);
        check(c, changed);
        long[] occ = occurrenceAt(row, c.json().has("theSameTime") ? c.json().get("theSameTime").getAsLong() : 0);
        JsonObject target;
        if (!isRepeating(row) || andAfter && occ[2] == 0) {
            target = row;
            copyFields(fields, target);
        } else if (andAfter) {
            row.addProperty("until", occ[0]);
            target = split(c.store(), row, fields);
        } else {
            row.getAsJsonArray("exDates").add(occ[0]);
            target = split(c.store(), row, fields);
            target.addProperty("repeat", 0);
        }
        syncParticipants(c.store(), target, askAgain);
        return occurrence(c.store(), target, first(target), me);
    }

    private static Object quit(SaasServer.Call c, boolean andAfter) {
        JsonObject su = participant(c, me(c));
        JsonObject row = schedule(c);
        long[] occ = occurrenceAt(row, c.json().has("theSameTime") ? c.json().get("theSameTime").getAsLong() : 0);
        if (!isRepeating(row) || andAfter && occ[2] == 0) {
            c.store().remove("scheduleUsers", su);
        } else if (andAfter) {
            su.addProperty("quitFrom", occ[0]);
        } else {
            su.getAsJsonArray("quitDates").add(occ[0]);
        }
        return "";
    }

    private static boolean isRepeating(JsonObject row) {
        return row.has("repeat") && row.get("repeat").getAsInt() == 1;
    }

    /** The occurrences {start, end, index} of the schedule that overlap [from, to]. */
    static List<long[]> occurrences(JsonObject row, long from, long to) {
        List<long[]> found = new ArrayList<>();
        long start = row.get("startDate").getAsLong();
        long length = row.get("endDate").getAsLong() - start;
        if (row.has("allDay") && row.get("allDay").getAsInt() == 1) {
            length += DAY - 1;
        }
        if (!isRepeating(row)) {
            if (start <= to && start + length >= from) {
                found.add(new long[]{start, start + length, 0});
            }
            return found;
        }
        int unit = row.get("repeatType").getAsInt();
        int every = Math.max(1, row.has("repeatHz") ? row.get("repeatHz").getAsInt() : 1);
        int endType = row.has("endType") ? row.get("endType").getAsInt() : 1;
        String endValue = string(row, "endValue");
        long count = endType == 2 && endValue != null ? Long.parseLong(endValue.trim()) : Long.MAX_VALUE;
        long until = endType == 3 ? endDate(endValue) : Long.MAX_VALUE;
        if (row.has("until") && row.get("until").getAsLong() > 0) {
            until = Math.min(until, row.get("until").getAsLong() - 1);
        }
        List<Integer> days = new ArrayList<>();
        for (String day : split(string(row, "repeatValue"))) {
            days.add(Integer.parseInt(day));
        }
        days.sort(null);
        Calendar base = Calendar.getInstance();
        base.setTimeInMillis(start);
        long index = 0;
        for (int period = 0; period < 100000; period++) {
            List<Long> starts = new ArrayList<>();
            Calendar cal = (Calendar) base.clone();
            if (unit == 2 && !days.isEmpty()) {
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.add(Calendar.WEEK_OF_YEAR, period * every);
                int weekDay = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                for (int day : days) {
                    Calendar d = (Calendar) cal.clone();
                    d.add(Calendar.DAY_OF_MONTH, day - weekDay);
                    if (d.getTimeInMillis() >= start) {
                        starts.add(d.getTimeInMillis());
                    }
                }
            } else {
                int field = unit == 1 ? Calendar.DAY_OF_MONTH : unit == 2 ? Calendar.WEEK_OF_YEAR
                        : unit == 3 ? Calendar.MONTH : Calendar.YEAR;
                cal.add(field, period * every);
                starts.add(cal.getTimeInMillis());
            }
            for (long s : starts) {
                if (index >= count || s > until || s > to) {
                    return found;
                }
                if (s + length >= from && !contains(row.getAsJsonArray("exDates"), s)) {
                    found.add(new long[]{s, s + length, index});
                }
                index++;
            }
        }
        return found;
    }

    private static long endDate(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime() + DAY - 1;
        } catch (ParseException | NullPointerException e) {
            return Long.MAX_VALUE;
        }
    }

    private static boolean contains(JsonArray array, long value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsLong() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long[] first(JsonObject row) {
        List<long[]> all = occurrences(row, Long.MIN_VALUE / 2, Long.MAX_VALUE / 2 - 1);
        long start = row.get("startDate").getAsLong();
        return all.isEmpty() ? new long[]{start, row.get("endDate").getAsLong(), 0} : all.get(0);
    }

    /** The occurrence on the day of the time given, else the first one. */
    private static long[] occurrenceAt(JsonObject row, long time) {
        if (time > 0) {
            long[] day = day(time);
            List<long[]> found = occurrences(row, day[0], day[1]);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return first(row);
    }

    private static long[] day(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new long[]{cal.getTimeInMillis(), cal.getTimeInMillis() + DAY - 1};
    }

    /** One occurrence as the app's Schedule reads it, with the participants and my answer. */
    private static JsonObject occurrence(Store store, JsonObject row, long[] occ, int me) {
        JsonObject out = row.deepCopy();
        out.remove("exDates");
        out.remove("until");
        long length = row.get("endDate").getAsLong() - row.get("startDate").getAsLong();
        out.addProperty("startDate", occ[0]);
        out.addProperty("endDate", occ[0] + length);
        out.addProperty("index", occ[2]);
        JsonArray users = new JsonArray();
        int status = row.get("userId").getAsInt() == me ? 1 : 0;
        for (JsonObject su : store.findAll("scheduleUsers", "scheduleId", row.get("id").getAsInt())) {
            if (!quit(su, occ[0])) {
                JsonObject user = new JsonObject();
                user.add("userId", su.get("userId"));
                user.add("status", su.get("status"));
                users.add(user);
                if (su.get("userId").getAsInt() == me) {
                    status = su.get("status").getAsInt();
                }
            }
        }
        out.add("scheduleUsers", users);
        out.addProperty("status", status);
        return out;
    }

    private static boolean quit(JsonObject su, long occurrence) {
        long from = su.get("quitFrom").getAsLong();
        return from > 0 && occurrence >= from || contains(su.getAsJsonArray("quitDates"), occurrence);
    }

    /** The user's calendar in [from, to]: his schedules and those he accepted, one entry an occurrence. */
    private static List<JsonObject> calendar(Store store, int userId, long[] window) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : store.rows("schedules")) {
            JsonObject su = findParticipant(store, row, userId);
            if (row.get("userId").getAsInt() != userId && (su == null || su.get("status").getAsInt() != 1)) {
                continue;
            }
            for (long[] occ : occurrences(row, window[0], window[1])) {
                if (su == null || !quit(su, occ[0])) {
                    found.add(occurrence(store, row, occ, userId));
                }
            }
        }
        for (JsonObject occ : found) {
            occ.addProperty("conflict", overlapping(found, occ).size() > 0);
        }
        return found;
    }

    private static List<JsonObject> overlapping(List<JsonObject> list, JsonObject occ) {
        List<JsonObject> found = new ArrayList<>();
        long start = occ.get("startDate").getAsLong();
        for (JsonObject other : list) {
            if (other != occ && other.get("id").getAsInt() != occ.get("id").getAsInt()
                    && other.get("startDate").getAsLong() < end(occ) && start < end(other)) {
                found.add(other);
            }
        }
        return found;
    }

    /** The end of an occurrence as a time: the end of its last day when it lasts all day. */
    private static long end(JsonObject occ) {
        long end = occ.get("endDate").getAsLong();
        boolean allDay = occ.has("allDay") && occ.get("allDay").getAsInt() == 1;
        return allDay ? end + DAY - 1 : Math.max(end, occ.get("startDate").getAsLong() + 1);
    }

    /** The user's other schedules that clash with the occurrence. */
    private static List<JsonObject> conflicts(Store store, int userId, JsonObject row, long[] occ) {
        JsonObject probe = new JsonObject();
        probe.add("id", row.get("id"));
        probe.addProperty("startDate", occ[0]);
        probe.addProperty("endDate", occ[1]);
        probe.addProperty("allDay", 0);
        return overlapping(calendar(store, userId, new long[]{occ[0] - DAY, occ[1] + DAY}), probe);
    }

    /** The month "yyyyMM" of the request. */
    private static long[] month(SaasServer.Call c) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyyMM").parse(c.required("date")));
            long from = cal.getTimeInMillis();
            cal.add(Calendar.MONTH, 1);
            return new long[]{from, cal.getTimeInMillis() - 1};
        } catch (ParseException e) {
            throw c.fail(NOT_FOUND, "Bad month");
        }
    }

    /** The occurrences under each day of the month they fall on ("yyyy-MM-dd"), by start time. */
    private static JsonArray byDay(Store store, List<JsonObject> occurrences, long[] month) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, JsonArray> days = new TreeMap<>();
        occurrences.sort(Comparator.comparingLong(o -> o.get("startDate").getAsLong()));
        for (JsonObject occ : occurrences) {
            long end = Math.max(end(occ) - 1, occ.get("startDate").getAsLong());
            for (long d = day(occ.get("startDate").getAsLong())[0]; d <= end; d = day(d + DAY + 3600 * 1000L)[0]) {
                if (d >= day(month[0])[0] && d <= month[1]) {
                    days.computeIfAbsent(format.format(d), k -> new JsonArray()).add(occ);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> day : days.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("day", day.getKey());
            item.add("scheduleList", day.getValue());
            out.add(item);
        }
        return out;
    }

    private static JsonArray seeUsers(SaasServer.Call c, int me) {
        JsonArray out = new JsonArray();
        for (JsonObject row : c.store().findAll("seeUsers", "userId", me)) {
            JsonObject item = new JsonObject();
            item.add("seeUserId", row.get("seeUserId"));
            out.add(item);
        }
        if (out.size() == 0) {
            throw c.fail(NOT_FOUND, "You follow no colleague's schedules yet");
        }
        return out;
    }

    /**
     * The chat group of a piece of work (workType 1 a schedule: its organizer and the participants
     * who did not decline; others: the caller and the userIds sent), made on first use and updated
     * after. Groups are "chatgroups" rows in the app's Group form.
     */
    private Object workChatGroup(SaasServer.Call c) {
        JsonObject user = c.user();
        int workType = c.integer("workType", 1);
        String workId = c.required("workId");
        List<Integer> members = new ArrayList<>();
        members.add(user.get("id").getAsInt());
        String name = null;
        if (workType == 1) {
            JsonObject row = c.store().find("schedules", "id", workId);
            if (row == null || !canSee(c.store(), row, user.get("id").getAsInt())) {
                throw c.fail(NOT_FOUND, "No such schedule");
            }
            name = string(row, "name");
            members.add(row.get("userId").getAsInt());
            for (JsonObject su : c.store().findAll("scheduleUsers", "scheduleId", row.get("id").getAsInt())) {
                if (su.get("status").getAsInt() != 2) {
                    members.add(su.get("userId").getAsInt());
                }
            }
        }
        if (workType == 2) {
            name = ApprovalRoutes.addPeople(c.store(), workId, members);
        }
        if (workType == 3) {
            name = NoticeRoutes.addPeople(c, workId, members);
        }
        JsonElement ids = c.json().get("userIds");
        for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            members.add(id.getAsInt());
        }
        JsonObject group = null;
        for (JsonObject row : c.store().findAll("chatgroups", "workId", workId)) {
            if (row.get("workType").getAsInt() == workType) {
                group = row;
            }
        }
        if (group == null) {
            group = new JsonObject();
            group.addProperty("workType", workType);
            group.addProperty("workId", workId);
            group.addProperty("ownerId", user.get("id").getAsInt());
            group.addProperty("groupName", name != null ? name : "Work " + workId);
            c.store().insert("chatgroups", group);
            group.addProperty("easemobId", "group" + group.get("id").getAsInt());
        }
        JsonArray ims = new JsonArray();
        for (int id : members) {
            String chatId = "chat" + id;
            if (!ims.contains(new JsonPrimitive(chatId))) {
                ims.add(chatId);
            }
        }
        group.add("userIms", ims);
        group.addProperty("userCount", ims.size());
        ChatRoutes.registerWithChat(group);
        JsonObject work = new JsonObject();
        work.addProperty("workType", workType);
        work.addProperty("workId", workId);
        work.addProperty("selectedTime", c.str("selectedTime"));
        JsonObject out = group.deepCopy();
        out.addProperty("object", work.toString());
        return out;
    }

    // ---- work reports ----

    private static JsonObject report(SaasServer.Call c) {
        JsonObject row = c.store().find("workreports", "id", c.required("workId"));
        if (row == null) {
            throw c.fail(NOT_FOUND, "No such report");
        }
        return row;
    }

    /** A report of the caller's; with draft, one not yet submitted. */
    private static JsonObject ownReport(SaasServer.Call c, boolean draft) {
        JsonObject row = report(c);
        if (!isAuthor(row, me(c)) || draft && row.get("status").getAsInt() != 0) {
            throw c.fail(NOT_ALLOWED, "Only drafts of your own can be changed");
        }
        return row;
    }

    private static void saveReport(SaasServer.Call c, JsonObject row, JsonObject workReport) {
        JsonElement report = workReport.get("report");
        JsonObject fields = report != null && report.isJsonObject() ? report.getAsJsonObject() : new JsonObject();
        for (String field : REPORT_FIELDS) {
            if (fields.has(field)) {
                row.add(field, fields.get(field));
            }
        }
        for (String field : new String[]{"status", "recientId", "startDate", "endDate"}) {
            if (!row.has(field)) {
                row.addProperty(field, 0);
            }
        }
        for (String etags : new String[]{"todayEtags", "nextEtags"}) {
            row.add(etags, workReport.has(etags) ? workReport.get(etags) : new JsonArray());
        }
        int type = row.has("type") ? row.get("type").getAsInt() : 0;
        if (type < 1 || type > 3) {
            throw c.fail(NOT_FOUND, "A report is daily, weekly or monthly");
        }
        if (row.get("status").getAsInt() != 0 && (row.get("recientId").getAsInt() == 0
                || string(row, "todaySummary") == null || string(row, "todaySummary").isEmpty()
                || row.get("startDate").getAsLong() == 0)) {
            throw c.fail(NOT_FOUND, "A report needs a recipient, a summary and its date");
        }
    }

    private static JsonObject workReport(JsonObject row) {
        JsonObject report = new JsonObject();
        report.add("id", row.get("id"));
        report.add("userId", row.get("userId"));
        report.add("createDate", row.get("createDate"));
        for (String field : REPORT_FIELDS) {
            if (row.has(field)) {
                report.add(field, row.get(field));
            }
        }
        JsonObject out = new JsonObject();
        out.add("report", report);
        out.add("todayEtags", row.get("todayEtags"));
        out.add("nextEtags", row.get("nextEtags"));
        return out;
    }

    private static boolean isAuthor(JsonObject row, int me) {
        return row.get("userId").getAsInt() == me;
    }

    private static boolean isRecipient(JsonObject row, int me) {
        return row.has("recientId") && row.get("recientId").getAsInt() == me;
    }

    private static boolean hidden(JsonObject row, int me, int box) {
        return contains(row.getAsJsonArray("hiddenFor"), box * 1000000L + me);
    }

    /** Takes a report out of one of the caller's boxes (1 sent, 2 received, 3 copied to him). */
    private static Object hide(SaasServer.Call c, int box) {
        int me = me(c);
        JsonObject row = report(c);
        boolean in = box == 1 ? isAuthor(row, me) : box == 2 ? isRecipient(row, me)
                : split(string(row, "copyTo")).contains(String.valueOf(me));
        if (!in) {
            throw c.fail(NOT_ALLOWED, "This report is not in that list");
        }
        row.getAsJsonArray("hiddenFor").add(box * 1000000L + me);
        return "";
    }

    // ---- helpers ----

    static String string(JsonObject row, String key) {
        return AccountRoutes.string(row, key);
    }

    /** The items of a comma-separated list, blanks left out. */
    static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            for (String item : Arrays.asList(list.split(","))) {
                if (!item.trim().isEmpty() && !"null".equals(item.trim())) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    static JsonArray page(List<JsonObject> all, int page, int pageSize) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * pageSize; i < all.size() && i < page * pageSize; i++) {
            out.add(all.get(i));
        }
        return out;
    }
}
