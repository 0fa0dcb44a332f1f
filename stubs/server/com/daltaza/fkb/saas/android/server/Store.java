// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the SaaS server stand-in: its in-memory data, tables of JSON rows with a numeric "id"
 * each. It starts empty; rows come from what the app sends (or {@link AccountRoutes#seedDemo}).
 */
public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    /** Adds the row under the next id of its table. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        int id = lastIds.containsKey(table) ? lastIds.get(table) + 1 : 1;
        lastIds.put(table, id);
        row.addProperty("id", id);
        rows(table).add(row);
        return row;
    }

    /** The first row whose field key has the value (compared as text), or null. */
    public synchronized JsonObject find(String table, String key, Object value) {
        List<JsonObject> found = findAll(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized List<JsonObject> findAll(String table, String key, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            JsonElement field = row.get(key);
            if (field != null && field.isJsonPrimitive() && field.getAsString().equals(String.valueOf(value))) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized boolean remove(String table, JsonObject row) {
        return rows(table).remove(row);
    }
}
