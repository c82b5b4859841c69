/*
 * Implements OkHttp's cookie jar on top of the AsyncHttpClient cookie store from AsyncHttpHolder,
 * copying cookies field by field between the two cookie types. No cookies are held in this class:
 * every call reads or writes AsyncHttpHolder.getCookieStore(), so both HTTP clients see the same
 * persisted set.
 */
package com.teltaria.framework.net;

import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Keeps OkHttp cookies in the AsyncHttpClient cookie store so both clients share them.
 */
public class PersistentCookieJar implements ClearableCookieJar {
    @Override
    public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
        // Copies name, value, domain, path, expiry and the secure flag of each response cookie
        // into an Apache cookie and adds it to the shared store.
        for (okhttp3.Cookie cookie : cookies) {
            String name = cookie.name();
            String value = cookie.value();
            Log.d("AsyncHttpCookieJar", "saveFromResponse name:" + name);
            BasicClientCookie asyncCookie = new BasicClientCookie(name, value);
            asyncCookie.setDomain(cookie.domain());
            asyncCookie.setPath(cookie.path());
            asyncCookie.setExpiryDate(new Date(cookie.expiresAt()));
            asyncCookie.setSecure(cookie.secure());
            AsyncHttpHolder.getCookieStore().addCookie(asyncCookie);
        }
    }

    @Override
    public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
        List<okhttp3.Cookie> okCookie = new ArrayList<>();
        Log.d("AsyncHttpCookieJar", "url :" + url);

        for (Cookie asyncCookie : AsyncHttpHolder.getCookieStore().getCookies()) {
            Log.d("AsyncHttpCookieJar", "loadForRequest name:" + asyncCookie.getName() + " domain:" + asyncCookie.getDomain());
            okhttp3.Cookie.Builder okBuilder = new okhttp3.Cookie.Builder()
                    .name(asyncCookie.getName())
                    .value(asyncCookie.getValue())
                    .path(asyncCookie.getPath());
            String domain = asyncCookie.getDomain();
            try {
                // The leading dot is dropped before the builder sees the domain, so ".example.com"
                // becomes "example.com". A null domain makes startsWith throw, and the catch then
                // assigns the fixed default domain.
                if (domain.startsWith(".")) {
                    okBuilder.domain(domain.substring(1));
                } else {
                    okBuilder.domain(asyncCookie.getDomain());
                }
            } catch (Exception e) {
                e.printStackTrace();
                okBuilder.domain("liveplatform.example");
            }
            // A stored cookie with no expiry date leaves the builder's default expiry in place.
            if (asyncCookie.getExpiryDate() != null) {
                okBuilder.expiresAt(asyncCookie.getExpiryDate().getTime());
            }
            if (asyncCookie.isSecure()) {
                okBuilder.secure();
            }
            okhttp3.Cookie okFinalCookie = okBuilder.build();
            // A cookie failing okFinalCookie.matches(url) is still kept when the url's host ends
            // with its domain, leading dot included, unless it is secure and the url is not https.
            if (okFinalCookie.matches(url)) {
                Log.d("AsyncHttpCookieJar", "validCookie name:" + okFinalCookie.name());
                okCookie.add(okFinalCookie);
            } else if (domain != null && domain.startsWith(".") && url.host().endsWith(domain)
                    && (!okFinalCookie.secure() || url.isHttps())) {
                okCookie.add(okFinalCookie);
            }
        }
        // An empty list means the request is sent with no cookies.
        return okCookie;
    }

    /**
     * Session cookies are stored with an expiry date like the rest, so only expired ones go here.
     */
    @Override
    public void clearSession() {
        // Removes every stored cookie whose expiry date is before now.
        AsyncHttpHolder.getCookieStore().clearExpired(new Date());
    }

    @Override
    public void clear() {
        // Empties the shared store, which also removes the cookies AsyncHttpClient uses.
        AsyncHttpHolder.getCookieStore().clear();
    }
}
