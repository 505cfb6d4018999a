package com.lormeren.appengine.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Conversions between JSON text and the maps that triggers and plugin configurations use.
 */
public class JSONUtils {

    /**
     * Turns trigger parameters into a map: a JSON object gives its entries, a JSON array the entries of each of
     * its objects (later ones win). Empty or malformed text gives an empty map; the map may be changed.
     */
    public static Map<String, Object> convertJsonArrayToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null || json.trim().isEmpty()) {
            return map;
        }
        try {
            // nextValue reads only the first value and ignores any text after it. A bare string or
            // number matches neither branch and gives an empty map.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                putAll(map, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // Array elements that aren't objects are skipped: [{"a":1}, 2, {"a":3}] gives
                    // {a=3}.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        putAll(map, item);
                    }
                }
            }
        } catch (JSONException e) {
            // malformed parameters: no parameters
        }
        return map;
    }

    private static void putAll(Map<String, Object> map, JSONObject object) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps the raw value: nested objects stay JSONObject, and JSON null stays
            // JSONObject.NULL.
            map.put(key, object.opt(key));
        }
    }

    /**
     * The map as a JSON object under the given name, e.g. {"pluginAttributes":{...}}.
     */
    public static String asJsonString(String name, Map<String, ?> map) {
        JSONObject object = new JSONObject();
        try {
            // A null name makes put throw JSONException, and the result is then "{}".
            object.put(name, new JSONObject(map));
        } catch (JSONException e) {
            return "{}";
        }
        return object.toString();
    }

    /**
     * Each entry of the object with its value as text (nested objects and arrays as their JSON text).
     */
    public static Map<String, String> fromJsonToMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null becomes a Java null, not the text "null". {"n":1,"o":{"a":true}} gives
            // n="1" and o="{"a":true}".
            map.put(key, object.isNull(key) ? null : object.opt(key).toString());
        }
        return map;
    }
}
