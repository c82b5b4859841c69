/*
 * Checks how the Retrofit services that RetrofitClient.createService builds unwrap the server's
 * envelope of code, message and data. They run against a MockWebServer that setUp starts for each
 * test and tearDown shuts down. With code 0, data arrives as the method's declared type, a
 * JSONObject or a list of beans, and mismatched JSON types are coerced. An ApiResponse method gets
 * the envelope whatever its code. Any other failing code reaches the caller as an ApiException
 * that ApiSubscriber classifies. The last test checks that reply cookies are saved in
 * AsyncHttpHolder's store and sent back by PersistentCookieJar, with Secure cookies kept to https.
 */
package com.teltaria.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltaria.framework.common.AppContext;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ResponseConverterTest {
    /**
     * The three return types select the three conversions: the data as a JSON object, the data as
     * a typed list, and the envelope itself.
     */
    interface Api {
        @GET("object") Observable<JSONObject> object();
        @GET("bean") Observable<List<Item>> beans();
        @GET("envelope") Observable<ApiResponse> envelope();
    }

    static class Item {
        int id;
        String name;
    }

    private MockWebServer server;
    private Api api;

    @Before
    public void setUp() throws Exception {
        // AppContext is given the application before any client is built.
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
        // The base URL ends in '/', so relative paths such as "object" resolve beneath it. Each
        // call consumes the next enqueued reply, in order.
        api = RetrofitClient.createService(server.url("/").toString(), Api.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void successGivesDataAsTheDeclaredType() throws Exception {
        reply("{\"code\":0,\"message\":\"ok\",\"data\":{\"uid\":7}}");
        assertEquals(7, api.object().blockingFirst().getInt("uid"));

        // Here id arrives as a string and name as a number, so the conversion has to coerce each
        // value to its field's Java type.
        reply("{\"code\":0,\"data\":[{\"id\":\"3\",\"name\":5}]}");
        Item item = api.beans().blockingFirst().get(0);
        assertEquals(3, item.id);
        assertEquals("5", item.name);

        // An envelope method receives the reply even for a failing code; here the text comes from
        // desc and ends up in message.
        reply("{\"code\":-1005,\"desc\":\"never applied\",\"data\":null}");
        ApiResponse envelope = api.envelope().blockingFirst();
        assertEquals(-1005, envelope.code);
        assertEquals("never applied", envelope.message);

        shadowOf(Looper.getMainLooper()).idle();   // the exchanges' logs: in a release build, no reply
        // The check passes only if no log under the http_ tag carries the reply body's uid field.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("http_"))
            assertFalse(log.msg, log.msg.contains("uid"));
    }

    @Test
    public void failureCodeThrowsApiExceptionWithTheEnvelope() {
        reply("{\"code\":505,\"message\":\"bound elsewhere\",\"data\":{\"nickname\":\"bob\"}}");
        try {
            api.object().blockingFirst();
            fail();
        } catch (RuntimeException e) {
            // blockingFirst rethrows the stream's error wrapped in a RuntimeException, so the
            // ApiException is its cause.
            ApiException error = (ApiException) e.getCause();
            assertEquals(505, error.code);
            assertEquals("bound elsewhere", error.getMessage());
            // The envelope keeps data as its raw JSON text, so whoever handles the failure can
            // still read its details.
            assertEquals("{\"nickname\":\"bob\"}", error.getResponseBody().data);
            ApiSubscriber<Object> subscriber = new ApiSubscriber<>();
            // A coded reply from the server is not a network error, and code 505 is not an expired
            // session.
            assertFalse(subscriber.isNetworkError(error));
            assertFalse(subscriber.isSessionExpired(error));
        }

        reply("{\"code\":100,\"message\":\"login again\"}");
        try {
            api.object().blockingFirst();
            fail();
        } catch (RuntimeException e) {
            // Code 100 is the code this test expects isSessionExpired to recognise.
            assertTrue(new ApiSubscriber<>().isSessionExpired(e.getCause()));
        }
    }

    @Test
    public void cookiesOutliveTheClientAndAreSentBack() throws Exception {
        // The store is set up before the first request, so the cookies in the reply go into it.
        AsyncHttpHolder.init();   // the store of this test's application
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/")
                .addHeader("Set-Cookie", "key=x; Path=/; Secure").setBody("{\"code\":0,\"data\":{}}"));
        api.object().blockingFirst();
        // takeRequest removes the first recorded request, so the next takeRequest returns the
        // second client's request.
        server.takeRequest();

        AsyncHttpHolder.init();   // a new client and store over what was saved
        reply("{\"code\":0,\"data\":{}}");
        RetrofitClient.createService(server.url("/").toString(), Api.class).object().blockingFirst();
        // Only sid comes back, because the server speaks plain http and key was sent as Secure.
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));   // a Secure one only over https

        // This cookie is added straight into the shared store: it has a dotted parent domain and
        // is marked Secure.
        BasicClientCookie shared = new BasicClientCookie("token", "t");   // as Domain=.host leaves it
        shared.setDomain(".liveplatform.example");
        shared.setPath("/");
        shared.setSecure(true);
        AsyncHttpHolder.getCookieStore().addCookie(shared);
        PersistentCookieJar jar = new PersistentCookieJar();
        // Over http the Secure cookie is withheld, and over https the subdomain's request gets it,
        // so the jar matches a dotted domain against its subdomains.
        assertTrue(jar.loadForRequest(HttpUrl.parse("http://api.liveplatform.example/")).isEmpty());
        assertEquals("token", jar.loadForRequest(HttpUrl.parse("https://api.liveplatform.example/")).get(0).name());
    }
}
