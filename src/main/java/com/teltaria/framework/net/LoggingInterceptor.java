/*
 * Lets each request run first. Then, only while it is enabled and a listener is set, it copies the
 * method, url, request body, status and the start of the reply into an HttpLog and passes it to
 * the listener.
 */
package com.teltaria.framework.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Hands an HttpLog of each exchange (url, parameters, reply text) to the log listener while
 * enabled.
 */
public class LoggingInterceptor implements Interceptor {
    /**
     * Cap on the reply bytes copied for the log: 64 * 1024 = 65536.
     */
    private static final long MAX_LOGGED = 64 * 1024;
    private LogListener logListener;
    private boolean enabled;

    public void setLogListener(LogListener logListener) {
        this.logListener = logListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!enabled || logListener == null)
            return response;
        HttpLog log = new HttpLog();
        log.method = request.method();
        log.url = request.url().toString();
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            log.requestBody = buffer.readUtf8();
        }
        log.code = response.code();
        // peekBody copies up to the cap without consuming the real body, so the caller can still
        // read the whole reply.
        log.response = response.peekBody(MAX_LOGGED).string();
        logListener.onLog(log);
        return response;
    }
}
