// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the SaaS server stand-in: the Me tab: the user's info, avatar
 * and login number, account protection and trusted devices, feedback, the app's latest version,
 * and the web pages the app opens or shares (the expenditure report, the company e-card, the app's
 * page "yizhangyun" with the latest version). A login records its device
 * ("devices" rows {userId, deviceId, deviceTitle}, see {@link #checkDevice}). The latest version
 * is the last "appVersions" row, which only the ADMIN PATH admin/appversion/publish (versionCode,
 * versionName, url, content) records; with none the answer is "no newer version" (null).
 */
public class SettingsRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004, REGISTERED = 1014, UNVERIFIED = 1003;

    @Override
    public void register(SaasServer server) {
        server.route("users/updateUserInfo", c -> {
            JsonObject user = c.user();
            String mobile = c.str("mobile");
            if (mobile != null && !mobile.isEmpty() && !mobile.equals(user.get("mobile").getAsString())) {
                if (c.store().find("users", "mobile", mobile) != null) {
                    throw c.fail(REGISTERED, "This mobile number is already registered");
                }
                if (AccountRoutes.sentCode(c.store(), mobile) == null) {
                    throw c.fail(NOT_FOUND, "Verify the new number with the code sent to it first");
                }
                user.addProperty("mobile", mobile);
            }
            String nickname = c.str("nickname");
            if (nickname != null && !nickname.isEmpty()) {
                user.addProperty("nickname", nickname);
            }
            user.addProperty("email", c.str("email"));
            return "";
        });
        server.route("images/avatar", c -> {
            JsonObject user = c.user();
            for (JsonObject upload : c.store().findAll("uploads", "etag", c.required("etag"))) {
                if (upload.get("userId").getAsInt() == user.get("id").getAsInt()) {
                    String url = "https://" + OssBucket.HOST + "/" + upload.get("key").getAsString();
                    for (String key : new String[]{"avatarSmall", "avatarMid", "avatarOriginal"}) {
                        user.addProperty(key, url);
                    }
                    return "";
                }
            }
            throw c.fail(NOT_FOUND, "No such uploaded image");
        });
        server.route("users/updateProtectOn", c -> {
            c.user().addProperty("protectOn", c.integer("protectOn", 0) == 1);
            return "";
        });
        server.route("device/list", c -> c.store().findAll("devices", "userId", c.user().get("id").getAsInt()));
        server.route("device/save", c -> {
            JsonObject device = new JsonObject();
            device.add("userId", c.user().get("id"));
            device.addProperty("deviceTitle", c.required("deviceTitle"));
            return c.store().insert("devices", device).get("id");
        });
        server.route("device/updateTitleName", c -> {
            JsonObject device = c.store().find("devices", "id", c.required("id"));
            if (device == null || device.get("userId").getAsInt() != c.user().get("id").getAsInt()) {
                throw c.fail(NOT_FOUND, "No such device");
            }
            device.addProperty("deviceTitle", c.required("deviceTitle"));
            return "";
        });
        server.route("feedbacks/saveFeedback", c -> {
            JsonObject feedback = new JsonObject();
            feedback.add("userId", c.user().get("id"));
            feedback.addProperty("feedback", c.required("feedback"));
            feedback.addProperty("mobile", c.str("mobile"));
            feedback.addProperty("email", c.str("email"));
            c.store().insert("feedbacks", feedback);
            return "";
        });
        server.route("appversion/check", c -> {
            List<JsonObject> versions = c.store().rows("appVersions");
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        });
        server.route("admin/appversion/publish", c -> {
            JsonObject version = new JsonObject();
            version.addProperty("versionCode", Integer.parseInt(c.required("versionCode")));
            for (String key : new String[]{"versionName", "url", "content"}) {
                version.addProperty(key, c.required(key));
            }
            c.store().insert("appVersions", version);
            return "";
        });
        server.route("yizhangyun", c -> {
            List<JsonObject> versions = c.store().rows("appVersions");
            JsonObject latest = versions.isEmpty() ? null : versions.get(versions.size() - 1);
            return page("Daltaza", latest == null ? "<p>Expenses, approvals, schedules and chat for your company.</p>"
                    : "<p><a href=\"" + html(latest.get("url").getAsString()) + "\">Android " + html(latest.get("versionName").getAsString())
                    + "</a></p><p>" + html(latest.get("content").getAsString()) + "</p>");
        });
        server.route("view/billview.jsp", c -> billView(c, "en".equals(c.str("fkbLanguage"))));
        server.route("yodooweb/user/companyCard", c -> {
            JsonObject org = c.store().find("orgs", "orgCode", c.required("orgCode"));
            if (org == null) {
                throw c.fail(NOT_FOUND, "No such company");
            }
            boolean en = "en".equals(c.str("fkbLanguage"));
            int members = c.store().findAll("users", "orgId", org.get("id").getAsInt()).size();
            return page(en ? "Company card" : "企业名片", "<h2>" + html(org.get("orgName").getAsString()) + "</h2><p>"
                    + (en ? "Company code: " : "企业号：") + html(org.get("orgCode").getAsString()) + "</p><p>"
                    + (en ? "Members: " : "成员：") + members + "</p>");
        });
    }

    /**
     * Called at each login (route "token") with the user whose password matched: the device the
     * app sent ("deviceID") becomes a trusted one of the user. With account protection on, a new
     * device is trusted only once the user confirmed a code texted to the account's number
     * (AccountVerifyActivity, password/checkSentCode); until then the login answers 1003.
     */
    static void checkDevice(SaasServer.Call c, JsonObject user) {
        String deviceId = c.str("deviceID");
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }
        for (JsonObject device : c.store().findAll("devices", "userId", user.get("id").getAsInt())) {
            if (deviceId.equals(AccountRoutes.string(device, "deviceId"))) {
                return;
            }
        }
        if (user.has("protectOn") && user.get("protectOn").getAsBoolean()) {
            JsonObject code = AccountRoutes.sentCode(c.store(), user.get("mobile").getAsString());
            if (code == null || !code.has("checked")) {
                throw c.fail(UNVERIFIED, "Verify this new device with the code sent to your number",
                        AccountRoutes.publicUser(c.store(), user));
            }
            c.store().remove("codes", code);
        }
        JsonObject device = new JsonObject();
        device.add("userId", user.get("id"));
        device.addProperty("deviceId", deviceId);
        device.addProperty("deviceTitle", "Android " + deviceId.substring(0, Math.min(8, deviceId.length())));
        c.store().insert("devices", device);
    }

    /** The expenditure report: the user's expense records, month by month, totals per currency. */
    private static SaasServer.Page billView(SaasServer.Call c, boolean en) {
        String token = c.required("token");
        JsonObject user = c.store().find("users", "token", token);
        if (user == null) {
            throw c.fail(SaasServer.SESSION_INVALID, "Please log in again");
        }
        StringBuilder rows = new StringBuilder();
        Map<String, Double> totals = new TreeMap<>();
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        for (JsonObject row : c.store().findAll("basebills", "userId", user.get("id").getAsInt())) {
            JsonObject item = ExpenseRoutes.listItem(c.store(), row);
            String currency = AccountRoutes.string(item, "currencyCode") == null ? "CNY" : item.get("currencyCode").getAsString();
            double amount = item.get("amount").getAsDouble();
            totals.put(currency, totals.getOrDefault(currency, 0.0) + amount);
            rows.append("<tr><td>").append(month.format(new Date(item.get("startDate").getAsLong()))).append("</td><td>")
                    .append(html(item.get("tempName").getAsString())).append("</td><td>")
                    .append(String.format("%.2f %s", amount, currency)).append("</td></tr>");
        }
        StringBuilder total = new StringBuilder();
        for (Map.Entry<String, Double> sum : totals.entrySet()) {
            total.append(String.format("<p>%s%.2f %s</p>", en ? "Total: " : "合计：", sum.getValue(), sum.getKey()));
        }
        return page(en ? "My expenditure" : "我的开支", "<table>" + rows + "</table>"
                + (totals.isEmpty() ? (en ? "<p>No expenses yet</p>" : "<p>暂无开支</p>") : total.toString()));
    }

    private static SaasServer.Page page(String title, String body) {
        return new SaasServer.Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
