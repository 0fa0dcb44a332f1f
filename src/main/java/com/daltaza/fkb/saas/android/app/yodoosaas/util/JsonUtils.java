package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON helpers on Gson: entities are (de)serialised by field name.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static String encodeJson(Object object) {
        return toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** The value under key of a JSON object text (a nested object or array as JSON text); null if absent or not JSON. */
    public static String getString(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            return object.isNull(key) ? null : object.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The int under key of a JSON object text; 0 if absent or not a number. */
    public static int getInt(String json, String key) {
        try {
            return new JSONObject(json).optInt(key);
        } catch (Exception e) {
            return 0;
        }
    }
}
