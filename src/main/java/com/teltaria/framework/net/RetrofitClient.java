/*
 * Builds one shared OkHttpClient and the default ApiService when the class loads. Every service
 * from createService uses that client. Requests pass through PersistentCookieJar for cookies, an
 * interceptor adding fixed headers, then ApiInterceptor, with a network-level LoggingInterceptor
 * reporting to a listener that prints on the main thread. Services return RxJava2 types and use
 * ResponseConverterFactory for bodies.
 */
package com.teltaria.framework.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.teltaria.framework.AppInfo;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitClient {

    /**
     * Debug builds target the beta host; createService appends the trailing slash Retrofit
     * requires of a base URL. The system property api.base.url, when set, names another server.
     */
    protected static final String BASE_URL = System.getProperty("api.base.url",
            AppInfo.isDebug() ? "https://beta.liveplatform.example/api" : "https://apis.liveplatform.example");

    private static OkHttpClient okHttpClient;
    private static ApiService apiService;
    private static LoggingInterceptor loggingInterceptor;
    private static ClearableCookieJar cookieJar;

    // Must be set up before the static block below builds the client.
    private static LogListener logger = new LogListener() {
        // Logs are posted to the main thread, whichever thread first loads this class.
        Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onLog(final HttpLog log) {
            // Null logs are dropped before anything is posted.
            if (log == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Debug builds print the full log; other builds log only the request url under
                    // the tag "http_".
                    if (AppInfo.isDebug())
                        log.print();
                    else {
                        Log.i("http_", "request url: " + log.url);
                    }
                }
            });
        }
    };

    static {
        // initClient must run first, because createService hands okHttpClient to Retrofit and
        // would otherwise pass a null client.
        initClient();
        apiService = createService(BASE_URL, ApiService.class);
    }

    /**
     * The API server's base URL, ending in "/".
     */
    public static String getBaseUrl() {
        // A base URL like ".../api" is returned as ".../api/".
        return BASE_URL.endsWith("/") ? BASE_URL : BASE_URL + "/";
    }

    public static <T> T createService(Class<T> clazz) {
        return createService(BASE_URL, clazz);
    }

    /**
     * Each call builds a new Retrofit, but all of them share okHttpClient, so cookies, headers and
     * logging apply to every service. The trailing slash makes relative endpoint paths resolve
     * under the base path instead of replacing its last segment.
     */
    public static <T> T createService(String baseUrl, Class<T> clazz) {
        if (!baseUrl.endsWith("/"))
            baseUrl += "/";
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(okHttpClient);
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(ResponseConverterFactory.create());
        return builder.build().create(clazz);
    }

    private static void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        cookieJar = new PersistentCookieJar();
        builder.cookieJar(cookieJar);
        // Application interceptors run in the order added, so these headers are already on the
        // request when ApiInterceptor sees it.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .addHeader("User-Agent", "LivePlatform Api Client")
                        .addHeader("Ralvalor-Mobile", "LivePlatform")
                        .build());
            }
        });
        builder.addInterceptor(new ApiInterceptor());
        loggingInterceptor = new LoggingInterceptor();
        loggingInterceptor.setLogListener(logger);
        // Logging is on in every build; AppInfo.isDebug only changes how the listener prints.
        loggingInterceptor.setEnabled(true);
        // As a network interceptor it sees each request as actually sent, including cookies from
        // the jar and any redirect.
        builder.addNetworkInterceptor(loggingInterceptor);
        okHttpClient = builder.build();
    }
}
