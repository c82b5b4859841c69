package com.teltaria.framework.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.teltaria.framework.AppInfo;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.u_2;
import okhttp3.x;

import retrofit2.m;

public class RetrofitClient {

    /**
     * Debug builds target the beta host; createService appends the trailing slash Retrofit
     * requires of a base URL.
     */
    protected static final String BASE_URL =
            AppInfo.isDebug() ? "https://beta.liveplatform.example/api" : "https://apis.liveplatform.example";

    private static x okHttpClient;
    private static ApiService apiService;
    private static LoggingInterceptor loggingInterceptor;
    private static ClearableCookieJar cookieJar;

    // Must be set up before the static block below builds the client.
    private static LogListener logger = new LogListener() {
        // This class must first load on a thread with a Looper, since myLooper() is null
        // elsewhere; logs are posted to that thread.
        Handler handler = new Handler(Looper.myLooper());

        @Override
        public void onLog(final HttpLog log) {
            if (log == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppInfo.isDebug())
                        log.print();
                    else {
                        Log.i("http_", "request url: " + log.url);
                        Log.i("http_", "params: " + log.getParams());
                        Log.i("http_", "response: " + log.response);
                    }
                }
            });
        }
    };

    static {
        // Order matters: okHttpClient must exist before createService passes it to the builder.
        initClient();
        apiService = createService(BASE_URL, ApiService.class);
    }

    public static <T> T createService(Class<T> clazz) {
        return createService(BASE_URL, clazz);
    }

    public static <T> T createService(String baseUrl, Class<T> clazz) {
        if (!baseUrl.endsWith("/"))
            baseUrl += "/";
        m.a_2 builder = new m.a_2();
        builder.a(baseUrl);
        builder.a(okHttpClient);
        builder.a(retrofit2.adapter.rxjava2.g.a());
        builder.a(ResponseConverterFactory.create());
        return builder.a().a(clazz);
    }

    private static void initClient() {
        x.a_2 builder = new x.a_2();
        // This jar writes through to AsyncHttpHolder's store, so both HTTP clients share cookies.
        cookieJar = new PersistentCookieJar();
        builder.a(cookieJar);
        // Uses the same User-Agent text as AsyncHttpHolder, so both clients identify alike.
        builder.a(new u_2() {
            @Override
            public ab intercept(u_2.a_2 chain) throws IOException {
                return chain.a(chain.a().f()
                        .b("User-Agent", "LivePlatform Api Client")
                        .b("Ralvalor-Mobile", "LivePlatform")
                        .d());
            }
        });
        builder.a(new ApiInterceptor());
        loggingInterceptor = new LoggingInterceptor();
        loggingInterceptor.setLogListener(logger);
        loggingInterceptor.setEnabled(true);
        builder.b(loggingInterceptor);
        okHttpClient = builder.a();
    }
}
