/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * One answer to one request: either the envelope {"code", "message", "data"} that the app's
 * converter reads (code 0 = success; data is always a JSON value, {} when there is nothing), or
 * raw bytes (an image, a page, a redirect) for the few URLs that are not API calls.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final int httpStatus;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();
    /** Envelope code, or null for a raw reply; used for the log line. */
    final Integer code;
    final String message;

    private Reply(int httpStatus, String contentType, byte[] body, Integer code, String message) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
        this.code = code;
        this.message = message;
    }

    /** Success with data (null becomes {}), message "ok". */
    public static Reply ok(JsonElement data) {
        return ok(data, "ok");
    }

    /** Success with data and a message (some screens toast the message of a success). */
    public static Reply ok(JsonElement data, String message) {
        return envelope(200, 0, message, data);
    }

    public static Reply error(ApiError e) {
        return envelope(200, e.code, e.getMessage(), e.data);
    }

    static Reply envelope(int httpStatus, int code, String message, JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message == null ? "" : message);
        env.add("data", data == null || data instanceof JsonNull ? new JsonObject() : data);
        byte[] bytes = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        return new Reply(httpStatus, "application/json; charset=utf-8", bytes, code, message);
    }

    public static Reply raw(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes, null, null);
    }

    public static Reply html(String html) {
        return raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply redirect(String location) {
        Reply r = new Reply(302, "text/plain; charset=utf-8", new byte[0], null, null);
        r.headers.put("Location", location);
        return r;
    }

    /** Builds a JSON object from name/value pairs: obj("uid", 1, "nickname", "x"). */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }
}
