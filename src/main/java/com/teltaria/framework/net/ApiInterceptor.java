/*
 * Rebuilds each outgoing request with a Ralvalor-Version header holding the app's version name.
 * header() replaces any value already present rather than adding a second one.
 */
package com.teltaria.framework.net;

import com.teltaria.framework.AppInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the app's version to every API request; the session itself travels in the cookie jar.
 */
public class ApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("Ralvalor-Version", AppInfo.getVersionName())
                .build());
    }
}
