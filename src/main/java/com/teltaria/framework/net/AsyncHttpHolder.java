/*
 * Holds one process-wide AsyncHttpClient, created when the class loads, with a persistent cookie
 * store and a fixed User-Agent header. getCookieStore exposes that store so PersistentCookieJar
 * can route OkHttp's cookies into it.
 */
package com.teltaria.framework.net;

import com.teltaria.framework.common.AppContext;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.client.protocol.ClientContext;

public final class AsyncHttpHolder {
    private static AsyncHttpClient client;

    static {
        init();
    }

    public static void init() {
        client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(AppContext.getContext()));
        client.addHeader("User-Agent", "LivePlatform Api Client");
    }

    public static PersistentCookieStore getCookieStore() {
        if (client == null) {
            init();
        }
        // setCookieStore in init is what puts the store under this attribute; if the attribute
        // holds anything else, a new store over the app context is returned instead.
        Object store = client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        if (store instanceof PersistentCookieStore) {
            return (PersistentCookieStore) store;
        } else {
            return new PersistentCookieStore(AppContext.getContext());
        }
    }

}
