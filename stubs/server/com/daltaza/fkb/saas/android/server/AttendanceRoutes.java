// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Part of the SaaS server stand-in: attendance. Each company has one "orgSettings"
 * row (made with the defaults below on its first query) with its work locations ("sites"); a user's
 * chosen site is a "userSites" row. Punches are "signRecords" rows; a missed-punch application is a
 * "signinBills" row whose approval runs through {@link ApprovalRoutes#startFlow}. Settings and
 * sites are changed by administrators (user type other than 0) only.
 */
public class AttendanceRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004, REFUSED_INPUT = 1005, NOT_ALLOWED = 1006;
    /** Approval list type of a missed-punch application (ApprovalFragment opens type 14 as one). */
    static final int SIGNIN_BILL_TYPE = 14;
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void register(SaasServer server) {
        server.route("orgSetting/queryOrgSetting", c -> configuration(c, setting(c)));
        server.route("orgSetting/updateSetting", AttendanceRoutes::updateSetting);
        server.route("site/findSignInsSite", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject site : sites(c, setting(c))) {
                out.add(site);
            }
            return out;
        });
        server.route("site/querySignInsSite", c -> site(c, false));
        server.route("site/saveSignInsSite", c -> {
            JsonObject setting = setting(c);
            admin(c);
            if (!setting.get("id").getAsString().equals(c.str("settingId"))) {
                throw c.fail(NOT_FOUND, "No such attendance setting");
            }
            JsonObject site = new JsonObject();
            site.addProperty("settingId", setting.get("id").getAsString());
            site.addProperty("createtime", format(TIME, new Date()));
            writeSite(c, c.json(), site);
            c.store().insert("sites", site);
            return "";
        });
        server.route("site/updateSignInsSite", c -> {
            JsonObject site = site(c, true);
            admin(c);
            writeSite(c, c.json().getAsJsonObject("site"), site);
            return "";
        });
        server.route("site/deleteSignInsSite", c -> {
            JsonObject site = site(c, true);
            admin(c);
            c.store().remove("sites", site);
            for (JsonObject chosen : c.store().findAll("userSites", "siteId", site.get("id").getAsInt())) {
                c.store().remove("userSites", chosen);
            }
            return "";
        });
        server.route("signin/saveUserSite", c -> {
            JsonObject site = site(c, true);
            JsonObject chosen = c.store().find("userSites", "userId", c.user().get("id").getAsInt());
            if (chosen == null) {
                chosen = new JsonObject();
                chosen.addProperty("userId", c.user().get("id").getAsInt());
                c.store().insert("userSites", chosen);
            }
            chosen.addProperty("siteId", site.get("id").getAsInt());
            return "";
        });
        server.route("signin/findUserSite", AttendanceRoutes::userSite);
        server.route("signin/createSignin", AttendanceRoutes::createSignin);
        server.route("signin/findHistoryFirst", c -> {
            List<JsonObject> records = records(c.store(), c.user().get("id").getAsInt(), null);
            return records.isEmpty() ? new JsonObject() : withLastType(records.get(records.size() - 1));
        });
        server.route("signin/findSignQuantum", c -> {
            long from = time(c, c.required("startTime")), to = time(c, c.required("endTime"));
            int count = 0;
            for (JsonObject record : records(c.store(), c.user().get("id").getAsInt(), null)) {
                int type = record.get("type").getAsInt();
                long at = time(c, record.get("time").getAsString());
                if ((type == 1 || type == 3) && at >= from && at <= to) {
                    count++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", count);
            return out;
        });
        server.route("signin/findOneelf", c -> day(c, c.user(), c.required("time"), true));
        server.route("signin/findColleague", AttendanceRoutes::colleagues);
        server.route("signin/createSigninBill", AttendanceRoutes::createSigninBill);
        server.route("signin/querySigninBill", c -> {
            JsonObject bill = c.store().find("signinBills", "uuid", c.required("id"));
            if (bill == null || !bill.get("orgId").equals(c.user().get("orgId"))) {
                throw c.fail(NOT_FOUND, "No such application");
            }
            JsonObject out = bill.deepCopy();
            out.addProperty("whetherShenpi", ApprovalRoutes.waitsFor(c.store(), bill.get("uuid").getAsString(),
                    c.user().get("id").getAsInt()) ? 1 : 0);
            return out;
        });
    }

    /** The caller's company's attendance setting; a company gets the default one on first use. */
    static JsonObject setting(SaasServer.Call c) {
        int orgId = c.user().get("orgId").getAsInt();
        JsonObject setting = c.store().find("orgSettings", "organisationId", orgId);
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("organisationId", orgId);
            setting.addProperty("uid", c.user().get("id").getAsInt());
            setting.addProperty("attendanceScope", "300");
            setting.addProperty("fineTuning", 2);
            setting.addProperty("fineTuningScope", "500");
            setting.addProperty("goWorkAheadTime", 2);
            setting.addProperty("offWorkLaterTime", 4);
            setting.addProperty("createtime", format(TIME, new Date()));
            setting.add("checkers", new JsonArray());
            c.store().insert("orgSettings", setting);
        }
        return setting;
    }

    /** The setting as OrgConfiguration reads it, for the caller. */
    private static JsonObject configuration(SaasServer.Call c, JsonObject setting) {
        JsonObject me = c.user();
        JsonObject out = setting.deepCopy();
        out.remove("checkers");
        JsonArray users = new JsonArray();
        List<String> names = new ArrayList<>();
        boolean checker = false;
        for (JsonElement id : setting.getAsJsonArray("checkers")) {
            JsonObject user = c.store().find("users", "id", id.getAsInt());
            if (user != null) {
                JsonObject state = new JsonObject();
                state.add("id", user.get("id"));
                state.add("nickname", user.get("nickname"));
                state.add("type", user.get("type"));
                users.add(state);
                names.add(user.get("nickname").getAsString());
                checker |= user.get("id").equals(me.get("id"));
            }
        }
        out.add("userState", users);
        out.addProperty("nominator", names.isEmpty() ? null : String.join(",", names));
        out.add("nicknames", me.get("nickname"));
        out.add("siteList", SaasServer.GSON.toJsonTree(sites(c, setting)));
        out.addProperty("permissionFlag", checker || me.get("type").getAsInt() != 0);
        return out;
    }

    private static Object updateSetting(SaasServer.Call c) {
        JsonObject setting = setting(c);
        admin(c);
        if (!setting.get("id").getAsString().equals(c.str("settingId"))) {
            throw c.fail(NOT_FOUND, "No such attendance setting");
        }
        JsonObject in = c.json().getAsJsonObject("setting");
        for (String key : new String[]{"attendanceScope", "fineTuning", "fineTuningScope", "goWorkAheadTime", "offWorkLaterTime"}) {
            JsonElement value = in.get(key);
            if (value != null && !value.isJsonNull() && !value.getAsString().isEmpty()) {
                setting.add(key, value);
            }
        }
        // An empty list keeps the people reported to (the screen sends one only when they were picked).
        JsonArray picked = in.has("orgSettingToSignins") ? in.getAsJsonArray("orgSettingToSignins") : new JsonArray();
        if (picked.size() > 0) {
            JsonArray checkers = new JsonArray();
            for (JsonElement user : picked) {
                checkers.add(user.getAsJsonObject().get("userId").getAsInt());
            }
            setting.add("checkers", checkers);
        }
        return "";
    }

    private static void admin(SaasServer.Call c) {
        if (c.user().get("type").getAsInt() == 0) {
            throw c.fail(NOT_ALLOWED, "Only an administrator can change the attendance rules");
        }
    }

    /** The work locations of the setting, the default one first. */
    private static List<JsonObject> sites(SaasServer.Call c, JsonObject setting) {
        List<JsonObject> sites = new ArrayList<>(c.store().findAll("sites", "settingId", setting.get("id").getAsString()));
        sites.sort((a, b) -> b.get("isDefault").getAsInt() - a.get("isDefault").getAsInt());
        return sites;
    }

    /** The site "siteId" of the caller's company; null (or a failure when required) if there is none. */
    private static JsonObject site(SaasServer.Call c, boolean required) {
        JsonObject site = c.store().find("sites", "id", c.required("siteId"));
        if (site != null && site.get("settingId").getAsString().equals(setting(c).get("id").getAsString())) {
            return site;
        }
        if (required) {
            throw c.fail(NOT_FOUND, "No such work location");
        }
        return null;
    }

    private static void writeSite(SaasServer.Call c, JsonObject in, JsonObject site) {
        for (String key : new String[]{"title", "workingDays", "gotoWork", "afterWork", "address", "latitude", "longitude"}) {
            String value = in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
            if (value.isEmpty()) {
                throw c.fail(REFUSED_INPUT, "Missing " + key);
            }
            site.addProperty(key, value);
        }
        int isDefault = in.has("isDefault") ? in.get("isDefault").getAsInt() : 0;
        if (isDefault == 1) {
            for (JsonObject other : c.store().findAll("sites", "settingId", site.get("settingId").getAsString())) {
                other.addProperty("isDefault", 0);
            }
        }
        site.addProperty("isDefault", isDefault);
    }

    /** The site the user chose, else his company's default one; an empty object when there is none. */
    private static Object userSite(SaasServer.Call c) {
        List<JsonObject> sites = sites(c, setting(c));
        JsonObject chosen = c.store().find("userSites", "userId", c.user().get("id").getAsInt());
        for (JsonObject site : sites) {
            if (chosen != null && chosen.get("siteId").equals(site.get("id"))) {
                return site;
            }
        }
        return !sites.isEmpty() && sites.get(0).get("isDefault").getAsInt() == 1 ? sites.get(0) : new JsonObject();
    }

    private static Object createSignin(SaasServer.Call c) {
        JsonObject me = c.user();
        JsonObject in = c.json();
        int type = c.integer("type", 0);
        if (type != 1 && type != 2 && type != 3) {
            throw c.fail(REFUSED_INPUT, "Unknown punch type");
        }
        JsonObject record = new JsonObject();
        owner(c.store(), me, record);
        record.addProperty("type", type);
        record.addProperty("time", format(TIME, new Date()));
        for (String key : new String[]{"address", "longitude", "latitude", "siteId", "signTimeQuantum"}) {
            record.addProperty(key, c.str(key));
        }
        record.addProperty("remark", c.str("remark") == null ? "" : c.str("remark"));
        record.addProperty("state", c.integer("state", 0));
        record.addProperty("signAbnormalState", c.integer("signAbnormalState", 0));
        record.addProperty("remedy", 0);
        record.add("picList", in.has("picList") ? in.get("picList") : new JsonArray());
        record.add("nominators", in.has("nominators") ? in.get("nominators") : new JsonArray());
        c.store().insert("signRecords", record);
        return "";
    }

    private static void owner(Store store, JsonObject user, JsonObject record) {
        record.add("uid", user.get("id"));
        record.add("orgId", user.get("orgId"));
        record.add("userName", user.get("nickname"));
        record.addProperty("avatar", user.has("avatar") && !user.get("avatar").isJsonNull() ? user.get("avatar").getAsString() : "");
    }

    /** The user's punches (of the day "yyyy-MM-dd", or all), oldest first. */
    private static List<JsonObject> records(Store store, int userId, String day) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject record : store.findAll("signRecords", "uid", userId)) {
            if (day == null || record.get("time").getAsString().startsWith(day)) {
                out.add(record);
            }
        }
        out.sort((a, b) -> a.get("time").getAsString().compareTo(b.get("time").getAsString()));
        return out;
    }

    private static JsonObject withLastType(JsonObject record) {
        JsonObject out = record.deepCopy();
        out.add("lastType", record.get("type"));
        return out;
    }

    /**
     * The user's day: his punches and his missed-punch applications for that day (remedy 1 while
     * under approval, 2 agreed, -1 refused; a withdrawn one is not shown).
     */
    private static JsonArray day(SaasServer.Call c, JsonObject user, String day, boolean withApplications) {
        List<JsonObject> rows = records(c.store(), user.get("id").getAsInt(), day);
        if (withApplications) {
            rows = new ArrayList<>(rows);
            for (JsonObject bill : c.store().findAll("signinBills", "createdBy", user.get("id").getAsInt())) {
                int status = bill.get("applyStatus").getAsInt();
                String time = format(TIME, new Date(bill.get("signTime").getAsLong()));
                if (status == 4 || !time.startsWith(day)) {
                    continue;
                }
                JsonObject row = new JsonObject();
                owner(c.store(), user, row);
                row.add("id", bill.get("uuid"));
                row.add("type", bill.get("type"));
                row.addProperty("time", time);
                for (String key : new String[]{"address", "latitude", "longitude", "remark"}) {
                    row.add(key, bill.get(key));
                }
                row.addProperty("state", 1);
                row.addProperty("remedy", status == 2 ? 2 : status == 3 ? -1 : 1);
                row.add("picList", new JsonArray());
                rows.add(row);
            }
            rows.sort((a, b) -> a.get("time").getAsString().compareTo(b.get("time").getAsString()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(row);
        }
        return out;
    }

    /** Each chosen colleague's day: his last punch, the count, and the punches in signList. */
    private static Object colleagues(SaasServer.Call c) {
        JsonObject me = c.user();
        if (!configuration(c, setting(c)).get("permissionFlag").getAsBoolean()) {
            throw c.fail(NOT_ALLOWED, "You may not view colleagues' sign records");
        }
        String day = c.required("time");
        String ids = c.str("userIds");
        List<JsonObject> users = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            for (JsonObject user : c.store().findAll("users", "orgId", me.get("orgId").getAsInt())) {
                if (!user.get("id").equals(me.get("id"))) {
                    users.add(user);
                }
            }
        } else {
            for (String id : ids.split(",")) {
                JsonObject user = c.store().find("users", "id", id.trim());
                if (user == null || !user.get("orgId").equals(me.get("orgId"))) {
                    throw c.fail(REFUSED_INPUT, "Unknown colleague " + id);
                }
                users.add(user);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject user : users) {
            JsonArray punches = day(c, user, day, false);
            JsonObject summary = new JsonObject();
            owner(c.store(), user, summary);
            summary.addProperty("id", user.get("id").getAsString());
            summary.addProperty("count", punches.size());
            if (punches.size() > 0) {
                JsonObject last = punches.get(punches.size() - 1).getAsJsonObject();
                summary.add("time", last.get("time"));
                summary.add("address", last.get("address"));
                summary.add("type", last.get("type"));
                summary.add("state", last.get("state"));
            }
            summary.add("signList", punches);
            out.add(summary);
        }
        return out;
    }

    private static Object createSigninBill(SaasServer.Call c) {
        JsonObject me = c.user();
        int type = c.integer("type", 0);
        if (!Arrays.asList(1, 3, 4, 5).contains(type)) {
            throw c.fail(REFUSED_INPUT, "Unknown punch type");
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("uuid", UUID.randomUUID().toString());
        bill.add("createdBy", me.get("id"));
        bill.add("orgId", me.get("orgId"));
        bill.addProperty("signTime", Long.parseLong(c.required("signTime")));
        bill.addProperty("type", type);
        for (String key : new String[]{"address", "longitude", "latitude", "remark", "copyer", "docPaths", "etags"}) {
            bill.addProperty(key, c.str(key));
        }
        // Normal punches (1, 3) are for a work location; outside ones (4, 5) have none.
        if (type == 1 || type == 3) {
            JsonObject site = site(c, true);
            bill.add("siteId", site.get("id"));
            bill.add("siteName", site.get("title"));
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", SIGNIN_BILL_TYPE);
        item.addProperty("typeName", "Missed punch");
        item.addProperty("remark", c.str("remark"));
        ApprovalRoutes.startFlow(c, "signinBills", bill, "applyStatus", ApprovalRoutes.REQUEST_CODES, item,
                c.str("approver"), c.str("copyer"));
        c.store().insert("signinBills", bill);
        return "";
    }

    private static long time(SaasServer.Call c, String text) {
        try {
            return new SimpleDateFormat(TIME, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw c.fail(REFUSED_INPUT, "Bad time " + text);
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
