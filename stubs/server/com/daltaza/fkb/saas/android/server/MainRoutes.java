// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/**
 * Part of the SaaS server stand-in: the global search of the main screen (users/search,
 * users/serchmore) over what the user's areas stored: schedules, work reports, bills, expense
 * records, travel bookings and notices, each a list named as in the app's Work entity.
 */
public class MainRoutes implements SaasServer.Routes {
    /** sertype 1..6 (the app's SearchType codes): result list, table, owner field. */
    private static final String[][] KINDS = {
            {"schedules", "schedules", "userId"},
            {"reports", "workreports", "userId"},
            {"bills", "bills", "userId"},
            {"expenses", "basebills", "userId"},
            {"travels", "travelBooks", "userId"},
            {"notices", "notices", "orgId"},
    };

    @Override
    public void register(SaasServer server) {
        server.route("users/search", c -> {
            JsonObject work = new JsonObject();
            for (String[] kind : KINDS) {
                work.add(kind[0], find(c, kind, 0, Integer.MAX_VALUE));
            }
            return work;
        });
        server.route("users/serchmore", c -> {
            int type = c.integer("sertype", 0);
            if (type < 1 || type > KINDS.length) {
                throw c.fail(1004, "Unknown search type");
            }
            int pageSize = Math.max(1, c.integer("pageSize", 20));
            JsonObject work = new JsonObject();
            String[] kind = KINDS[type - 1];
            work.add(kind[0], find(c, kind, (Math.max(1, c.integer("page", 1)) - 1) * pageSize, pageSize));
            return work;
        });
    }

    /** The user's (or the user's company's) rows of one kind with a text field holding the key. */
    private static JsonArray find(SaasServer.Call c, String[] kind, int skip, int count) {
        JsonObject user = c.user();
        String key = c.required("key").toLowerCase(Locale.ROOT);
        String owner = "orgId".equals(kind[2]) ? user.get("orgId").getAsString() : user.get("id").getAsString();
        JsonArray found = new JsonArray();
        for (JsonObject row : c.store().findAll(kind[1], kind[2], owner)) {
            if (!matches(row, key)) {
                continue;
            }
            if (skip-- > 0) {
                continue;
            }
            if (found.size() == count) {
                break;
            }
            if ("reports".equals(kind[0])) {
                JsonObject report = new JsonObject();
                report.add("report", row);
                report.addProperty("filterType", 239);
                found.add(report);
            } else {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean matches(JsonObject row, String key) {
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    && value.getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }
}
