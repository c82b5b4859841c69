/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * One request as a handler sees it: method, path, the parameters of the query string and of a
 * form-encoded body merged into one map (body wins), path parameters of a route pattern, the
 * session user found by the "sid" cookie, and the cookies to set on the reply.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {

    /** Name of the session cookie. */
    public static final String SESSION_COOKIE = "sid";

    public final String method;
    /** Path without the leading "/", e.g. "auth/user.login". */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> pathParams = new LinkedHashMap<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    /** The raw body (kept for multipart uploads, which are not parsed here). */
    public final byte[] body;
    public final String contentType;
    final State state;
    final HttpExchange exchange;
    final List<String> setCookies = new ArrayList<>();
    /** uid of the session user, once looked up (for the log line). */
    Integer uid;

    Call(HttpExchange ex, State state) throws IOException {
        this.exchange = ex;
        this.state = state;
        this.method = ex.getRequestMethod();
        String p = ex.getRequestURI().getPath();
        this.path = p.startsWith("/") ? p.substring(1) : p;
        parseForm(ex.getRequestURI().getRawQuery(), params);
        try (InputStream in = ex.getRequestBody()) {
            this.body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        this.contentType = type == null ? "" : type;
        if (body.length > 0 && (contentType.isEmpty()
                || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    // ---- parameters ----

    /** The parameter, or null if absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter trimmed, or "" if absent. */
    public String text(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The parameter trimmed; a missing or blank one answers code 400 with the message. */
    public String require(String name, String message) {
        String v = text(name);
        if (v.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, message);
        }
        return v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(text(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- session ----

    /**
     * The session token: the "sid" cookie, or a non-empty "sid" parameter
     * (user/user.change_bind_mobile is declared with "?sid=").
     */
    public String sessionToken() {
        String sid = cookies.get(SESSION_COOKIE);
        if (sid == null || sid.isEmpty() || state.sessionUser(sid) == null) {
            String p = text(SESSION_COOKIE);
            if (!p.isEmpty()) {
                sid = p;
            }
        }
        return sid;
    }

    /** The session user, or null. */
    public Account userOrNull() {
        Account a = state.sessionUser(sessionToken());
        if (a != null) {
            uid = a.uid;
        }
        return a;
    }

    /** The session user; without one the call answers code 100 (session expired). */
    public Account user() {
        Account a = userOrNull();
        if (a == null) {
            throw new ApiError(ApiError.SESSION_EXPIRED, "登录已过期，请重新登录");
        }
        return a;
    }

    /** Starts a session for the account and sets its cookie (not Secure, path /, no Domain). */
    public String startSession(Account a) {
        String token = state.newSession(a);
        setCookies.add(SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
        uid = a.uid;
        return token;
    }

    /** Ends the current session, if any, and tells the client to drop the cookie. */
    public void endSession() {
        String token = sessionToken();
        if (token != null) {
            state.sessions.remove(token);
        }
        setCookies.add(SESSION_COOKIE + "=; Path=/; Max-Age=0");
    }

    /** "http://host:port/" as the client reached this server, for URLs handed to the app. */
    public String baseUrl() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    // ---- helpers ----

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Parameters for the log line, with passwords hidden. */
    String paramsForLog() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getKey().toLowerCase().contains("password") ? "***" : e.getValue();
            sb.append(' ').append(e.getKey()).append('=').append(v);
        }
        if (!params.isEmpty() || body.length == 0 || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            return sb.toString();
        }
        return sb.append(" [").append(body.length).append(" bytes ").append(contentType).append(']').toString();
    }
}
