package com.teltaria.framework.net;

import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.t;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Keeps OkHttp cookies in the AsyncHttpClient cookie store so both clients share them.
 */
public class PersistentCookieJar implements ClearableCookieJar {
    @Override
    public void saveFromResponse(t url, List<okhttp3.l> cookies) {
        // Each cookie is copied into the shared store looked up again per cookie.
        for (okhttp3.l cookie : cookies) {
            String name = cookie.a();
            String value = cookie.b();
            Log.d("AsyncHttpCookieJar", "saveFromResponse name:" + name);
            BasicClientCookie asyncCookie = new BasicClientCookie(name, value);
            asyncCookie.setDomain(cookie.f());
            asyncCookie.setPath(cookie.g());
            asyncCookie.setExpiryDate(new Date(cookie.d()));
            asyncCookie.setSecure(cookie.i());
            AsyncHttpHolder.getCookieStore().addCookie(asyncCookie);
        }
    }

    @Override
    public List<okhttp3.l> loadForRequest(t url) {
        List<okhttp3.l> okCookie = new ArrayList<>();
        Log.d("AsyncHttpCookieJar", "url :" + url);

        // Reads every stored cookie on each request; only those passing one of the two checks
        // below are returned.
        for (Cookie asyncCookie : AsyncHttpHolder.getCookieStore().getCookies()) {
            Log.d("AsyncHttpCookieJar", "loadForRequest name:" + asyncCookie.getName() + " domain:" + asyncCookie.getDomain());
            okhttp3.l.a_2 okBuilder = new okhttp3.l.a_2()
                    .a(asyncCookie.getName())
                    .b(asyncCookie.getValue())
                    .e(asyncCookie.getPath());
            // A leading dot is stripped before building, so ".liveplatform.example" becomes
            // "liveplatform.example".
            String domain = asyncCookie.getDomain();
            // A null domain throws here and falls back to the fixed host "liveplatform.example".
            try {
                if (domain.startsWith(".")) {
                    okBuilder.c(domain.substring(1));
                } else {
                    okBuilder.c(asyncCookie.getDomain());
                }
            } catch (Exception e) {
                e.printStackTrace();
                okBuilder.c("liveplatform.example");
            }
            if (asyncCookie.getExpiryDate() != null) {
                okBuilder.a(asyncCookie.getExpiryDate().getTime());
            }
            okhttp3.l okFinalCookie = okBuilder.c();
            // A cookie failing okFinalCookie.a(url) is still kept when its domain, leading dot
            // included, occurs as a substring of url.f().
            if (okFinalCookie.a(url)) {
                Log.d("AsyncHttpCookieJar", "validCookie name:" + okFinalCookie.a());
                okCookie.add(okFinalCookie);
            } else if (domain.startsWith(".") && url.f().contains(domain)) {
                okCookie.add(okFinalCookie);
            }
        }
        return okCookie;
    }
}
