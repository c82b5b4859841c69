/*
 * Runs KsyLiveStreamer against the RTMP ingest of the server from Running and records what its
 * StreamListener reports. This checks how the streamer reacts when the ingest refuses a push.
 * goLive builds and starts the streamer with a given push URL. The listener appends each callback
 * as a string to events, so tests can assert the exact sequence rather than mere presence. Every
 * test signs the anchor in and registers cameras first, and tearDown releases any streamer so none
 * keeps running into the next test.
 */
package com.ralvalor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.ralvalor.live.widgets.CameraHintView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RtmpIngest;
import standin.Running;

/**
 * The streamer as the outdoor live screen sets it up, on a key the ingest refuses (the push and the
 * line switch themselves: OutdoorLiveActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class KsyLiveStreamerTest {
    /**
     * Listener callbacks in arrival order. Statuses are stored as the status number followed by
     * the video id.
     */
    private final List<String> events = new ArrayList<>();
    private KsyLiveStreamer streamer;

    @Before
    public void setUp() {
        // LiveDataManager calls such as pushAddress run under the anchor's session, which this
        // sets up.
        LiveTesting.signInAnchor();
        // Registers back and front camera info with ShadowCamera so the front camera the profile
        // asks for exists.
        LiveTesting.addCameras();
    }

    @After
    public void tearDown() {
        // Stays null when a test fails before goLive, so the release is guarded.
        if (streamer != null) {
            streamer.release();
        }
    }

    /** OutdoorLiveActivity's steps: the streamer on the settings' push address, live on resume. */
    private void goLive(String rtmp) {
        Application app = RuntimeEnvironment.getApplication();
        // An hd profile with the front camera, no mirroring and landscape. The push URL is taken
        // as given, so tests can pass a refused or rerouted address.
        StreamProfile config = new StreamProfile.Builder("hd").setFrontCamera(true).setFrontMirror(false)
                .setLandscape(true).setPushUrl(rtmp).build();
        streamer = new KsyLiveStreamer(config, app, new GLSurfaceView(app), null);
        streamer.attachCameraHint(new CameraHintView(app));
        streamer.setLogoPosition(1);
        streamer.setListener(new KsyLiveStreamer.StreamListener() {
            @Override
            public void onStreamStarted() {
                events.add("started");
            }

            @Override
            public void onStatus(int status, String videoId) {
                events.add(status + " " + videoId);
            }

            @Override
            public void onStreamFailed() {
                events.add("failed");
            }
        });
        // Called in the order the screen uses: start, then resume.
        streamer.startLive();
        streamer.onResume();
    }

    /**
     * Polls for at most 500 rounds of 10 ms, about 5 s. It idles the main looper after each sleep
     * so listener callbacks posted there get to run. The final check turns a timeout into an
     * assertion failure.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String pushAddress() {
        // The publish address is the push URL and a suffix joined by '$'; only the part before it
        // is a URL.
        return LiveDataManager.getInstance().getPublishAddress(false).blockingFirst().split("\\$")[0];
    }

    private static RtmpIngest ingest() {
        return Running.server().ingest();
    }

    @Test
    public void refusedKeyFailsOnceWithoutRetrying() throws InterruptedException {
        String current = pushAddress();
        // Swaps the room's video id for a key built on the room number with a wrong suffix. The
        // URL still parses, but the ingest rejects the publish.
        String stale = current.replace(LiveTesting.serverRoom().videoId, LiveTesting.ROOM + "_00000000?key=0");
        goLive(stale);
        until(() -> events.contains("failed"));
        // After the failure it waits another 200 ms and drains the looper so a retry would have
        // time to add a second event. events must still hold exactly one failure.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), events);
        assertNull(ingest().publishing(LiveTesting.ROOM));
    }

    @Test
    public void refusedAddressRoutedThroughAHostWithPortRetriesOnThePushDomain() throws InterruptedException {
        String current = pushAddress();   // rtmp://127.0.0.1:PORT/live/KEY, routed as rtmp://localhost:PORT/127.0.0.1:PORT/live/KEY
        String port = current.replaceAll("^rtmp://[^:/]+(:\\d+)/.*$", "$1");
        // Puts localhost on the same port in front as a relay hop, which gives the routed form in
        // the comment above. Only a start may be reported, so no failure may come before the retry
        // on the push domain succeeds.
        goLive(current.replace("rtmp://", "rtmp://localhost" + port + "/"));
        until(() -> events.contains("started"));
        assertEquals(List.of("started"), events);
    }
}
