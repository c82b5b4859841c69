/*
 * Builds one shared Gson whose deserializers for ints, strings, org.json types and ApiResponse
 * tolerate loosely typed server JSON, and offers helpers that turn JSON text or org.json values
 * into objects or lists. getGson creates the instance on first use, and every helper goes through
 * it. The parse helpers return null or a possibly empty list rather than throwing.
 */
package com.teltaria.framework.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtil {

    /**
     * Tag for the warnings logged when org.json cannot read an element's text.
     */
    private final static String TAG = "GsonUtil";

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            initGson();
        }
        return gson;
    }

    private static void initGson() {
        gson = new GsonBuilder()
                .registerTypeAdapter(int.class, new IntegerDeserializer())
                .registerTypeAdapter(Integer.class, new IntegerDeserializer())
                .registerTypeAdapter(String.class, new StringDeserializer())
                .registerTypeAdapter(JSONObject.class, new JsonObjectDeserializer())
                .registerTypeAdapter(JSONArray.class, new JsonArrayDeserializer())
                .registerTypeAdapter(ApiResponse.class, new ApiResponseDeserializer())
                .create();
    }

    /**
     * A null input and a failed parse both give null; the failure is only printed.
     */
    public static <T> T parseObject(JSONObject json, Class<T> clazz) {
        if (json == null)
            return null;
        try {
            return getGson().fromJson(json.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the whole text as one JSON array and converts each element with the shared Gson.
     * Empty or null text gives an empty list. Text that is not an array also gives an empty list.
     * If an element fails, the elements already converted stay in the list: with a failure on the
     * third element, two are returned.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> data = new ArrayList<>();
        if (TextUtils.isEmpty(json))
            return data;
        try {
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement element : array)
                data.add(getGson().fromJson(element, clazz));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static <T> List<T> parseJsonArray(JSONArray json, Class<T> clazz) {
        // String.valueOf turns a null array into the text "null", which is not an array, so
        // parseList returns an empty list.
        return parseList(String.valueOf(json), clazz);
    }

    /**
     * Each field is read in its own try block, so one bad field does not lose the others. A
     * missing or non-numeric "code" makes the read throw, and code becomes -1.
     */
    static class ApiResponseDeserializer implements JsonDeserializer<ApiResponse> {
        @Override
        public ApiResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            ApiResponse response = new ApiResponse();
            try {
                response.code = object.get("code").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
                response.code = -1;
            }
            try {
                // "message" is preferred and "desc" is the fallback; with neither key, message is
                // "".
                JsonElement desc = object.get("message");
                if (desc == null)
                    desc = object.get("desc");
                if (desc != null)
                    response.message = desc.getAsString();
                else
                    response.message = "";
            } catch (Exception e) {
                e.printStackTrace();
                response.message = "";
            }
            try {
                // The data element is kept as its JSON text. An object stays as {"id":1}, a string
                // keeps its quotes, and a missing key gives the text "null".
                response.data = String.valueOf(object.get("data"));
            } catch (Exception e) {
                e.printStackTrace();
                response.data = "";
            }
            return response;
        }
    }

    static class JsonArrayDeserializer implements JsonDeserializer<JSONArray> {
        @Override
        public JSONArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JSONArray array = null;
            try {
                // The element's JSON text is re-read by org.json; malformed text is logged and
                // null is returned instead of failing deserialization.
                array = new JSONArray(json.toString());
            } catch (JSONException e) {
                Log.w(TAG, "err, string = " + json.toString());
            }
            return array;
        }
    }

    static class JsonObjectDeserializer implements JsonDeserializer<JSONObject> {
        @Override
        public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JSONObject object = null;
            try {
                // Same round trip as the array case: bad text is logged and yields null.
                object = new JSONObject(json.toString());
            } catch (JSONException e) {
                Log.w(TAG, "err, string = " + json.toString());
            }
            return object;
        }
    }

    static class StringDeserializer implements JsonDeserializer<String> {
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Primitives give their plain text. For objects and arrays getAsString throws, so
                // their raw JSON is returned instead, e.g. {"a":1} becomes the string {"a":1}.
                return json.getAsString();
            } catch (Exception e) {
                return json.toString();
            }
        }
    }

    /**
     * Registered for both int and Integer. getAsInt is tried first. If it throws, as for the
     * string "3.7", the value is read as a double and truncated, giving 3. Text such as "abc"
     * fails both reads and raises JsonParseException carrying the first error's message.
     */
    static class IntegerDeserializer implements JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Integer value = 0;
            try {
                value = json.getAsInt();
            } catch (Exception e) {
                try {
                    value = (int) json.getAsDouble();
                } catch (Exception e1) {
                    throw new JsonParseException(e.getMessage());
                }
            }
            return value;
        }
    }
}
