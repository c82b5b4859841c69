package com.ralvalor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ralvalor.live.widgets.CameraHintView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RtmpIngest;
import standin.Running;

/** Jobs 1 and 3 on the streamer as the outdoor live screen drives it: camera, push, line switch. */
@RunWith(RobolectricTestRunner.class)
public class KsyLiveStreamerTest {
    private final List<String> events = new ArrayList<>();
    private KsyLiveStreamer streamer;

    @Before
    public void setUp() {
        LiveTesting.signInAnchor();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() {
        if (streamer != null) {
            streamer.release();
        }
    }

    /** OutdoorLiveActivity's steps: the streamer on the settings' push address, live on resume. */
    private void goLive(String rtmp) {
        Application app = RuntimeEnvironment.getApplication();
        StreamProfile config = new StreamProfile.Builder("hd").setHardwareEncode(true).setLowLatency(false)
                .setLandscape(true).setSourceName(rtmp).build();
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
        streamer.startLive();
        streamer.onResume();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String pushAddress() {
        return LiveDataManager.getInstance().getPublishAddress(false).blockingFirst().split("\\$")[0];
    }

    private static RtmpIngest ingest() {
        return Running.server().ingest();
    }

    @Test
    public void cameraReadyStartsThePushOnTheRoomsKey() throws InterruptedException {
        goLive(pushAddress());
        until(() -> events.contains("started"));
        RtmpIngest.Publish push = ingest().publishing(LiveTesting.ROOM);
        assertEquals(LiveTesting.serverRoom().videoId + "&tool=1", push.streamName);
        assertTrue(String.valueOf(push.meta.get("anchorTool")).startsWith("ZQAnchorTool for Android v"));
        assertEquals(544.0, push.meta.get("width"));   // portrait hd

        streamer.stop();
        until(() -> ingest().publishing(LiveTesting.ROOM) == null);
    }

    @Test
    public void newLineMovesThePushAndReportsMovingThenLive() throws InterruptedException {
        goLive(pushAddress());
        until(() -> events.contains("started"));
        JsonObject line = ingest().switchLine(LiveTesting.ROOM, "127.0.0.1");
        String videoId = line.get("videoId").getAsString();
        String rtmpUrl = line.get("rtmpUrl").getAsString();

        streamer.setStreamKey(rtmpUrl + "/" + videoId + "&tool=1", videoId);
        until(() -> events.contains("1 " + videoId));
        assertEquals(List.of("started", "2 " + videoId, "started", "1 " + videoId), events);
        assertEquals(videoId + "&tool=1", ingest().publishing(LiveTesting.ROOM).streamName);
    }

    @Test
    public void refusedKeyFailsOnceWithoutRetrying() throws InterruptedException {
        String current = pushAddress();
        String stale = current.replace(LiveTesting.serverRoom().videoId, LiveTesting.ROOM + "_00000000?key=0");
        goLive(stale);
        until(() -> events.contains("failed"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), events);
        assertNull(ingest().publishing(LiveTesting.ROOM));
    }
}
