/*
 * Field readers over Gson objects. getInt and getString go through primitive(), which returns null
 * for a null object, a missing key, a JSON null, an object or an array. The public methods then
 * turn that null into their fallback.
 */
package com.ralvalor.live.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads fields of the chat server's JSON without throwing: a missing, null or mistyped field
 * gives the fallback.
 */
public class JsonUtils {

    /** The field as an int (a numeric string such as "12" too); 0 when absent. */
    public static int getInt(JsonObject json, String key) {
        return getIntOrDefault(json, key, 0);
    }

    public static int getIntOrDefault(JsonObject json, String key, int defaultValue) {
        JsonElement element = primitive(json, key);
        if (element == null) {
            return defaultValue;
        }
        try {
            // For a JSON number getAsInt truncates (12.7 gives 12); for a string it parses as an
            // integer, so "12.7" or " 12 " throws and falls to the parse below.
            return element.getAsInt();
        } catch (NumberFormatException e) {
            try {
                // Second try for strings that integer parsing rejects: "12.7" gives 12, " 12 "
                // gives 12 after trim, "3e9" saturates to Integer.MAX_VALUE, while "true" or "abc"
                // give the default.
                return (int) Double.parseDouble(element.getAsString().trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /** The field as text; "" when absent, so results can be joined and searched. */
    public static String getString(JsonObject json, String key) {
        JsonElement element = primitive(json, key);
        // A number or boolean comes back as its text, such as 5 as "5" and true as "true".
        return element == null ? "" : element.getAsString();
    }

    /** The field as an object; null when absent or not an object. */
    public static JsonObject getJsonObject(JsonObject json, String key) {
        JsonElement element = json == null ? null : json.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** The field as an array; null when absent or not an array. */
    public static JsonArray getJsonArray(JsonObject json, String key) {
        JsonElement element = json == null ? null : json.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    private static JsonElement primitive(JsonObject json, String key) {
        JsonElement element = json == null ? null : json.get(key);
        return element != null && element.isJsonPrimitive() ? element : null;
    }
}
