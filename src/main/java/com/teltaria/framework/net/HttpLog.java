/*
 * Holds one request and its reply as plain public fields filled by LoggingInterceptor, and prints
 * them as three debug lines under the http_ tag.
 */
package com.teltaria.framework.net;

import android.util.Log;

/**
 * One HTTP exchange as LoggingInterceptor saw it.
 */
public class HttpLog {
    public String method;
    public String url;
    public String requestBody;
    public int code;
    public String response;

    /**
     * The form or query parameters sent.
     */
    public String getParams() {
        if (requestBody != null && !requestBody.isEmpty())
            return requestBody;
        // With no body, the parameters come from the query string: "/a?x=1&y=2" gives "x=1&y=2",
        // and a url without '?' gives an empty string.
        int query = url == null ? -1 : url.indexOf('?');
        return query < 0 ? "" : url.substring(query + 1);
    }

    public void print() {
        Log.d("http_", method + " " + url + " -> " + code);
        Log.d("http_", "params: " + getParams());
        Log.d("http_", "response: " + response);
    }
}
