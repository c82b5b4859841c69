/*
 * Common steps for the live tests: signing the anchor account in, making cameras exist, reading
 * the anchor's room from the server state, and polling for background work. signInAnchor must run
 * before a test's first LiveDataManager call. It gets the server from Running, initialises
 * AppContext and AsyncHttpHolder, and then logs in with the anchor's password.
 */
package com.ralvalor.live;

import android.hardware.Camera;

import com.ralvalor.basic.AccountRepository;
import com.teltaria.framework.common.AppContext;
import com.teltaria.framework.net.AsyncHttpHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.LiveState;
import standin.Running;
import standin.State;

/** The live tests' common steps: the anchor signed in against the stand-in server. */
public final class LiveTesting {
    /**
     * The anchor's room number, used across the tests for server room lookups, chat and ingest
     * queries.
     */
    public static final int ROOM = 100001;

    private LiveTesting() {
    }

    public static void signInAnchor() {
        // Called first so the server exists before the login request below is sent.
        Running.server();
        AppContext.init(RuntimeEnvironment.getApplication());
        AsyncHttpHolder.init();
        Map<String, String> params = new HashMap<>();
        params.put("account", "anchor01");
        params.put("password", "anchor123");
        // blockingFirst makes the login complete before the caller goes on.
        new AccountRepository().loginWithPassword(params).blockingFirst();
    }

    /** The device's back and front cameras. */
    public static void addCameras() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Keyed by facing, so calling this twice replaces the same two entries instead of
            // adding more.
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The anchor's room as the server holds it. */
    public static LiveState.Room serverRoom() {
        State state = Running.server().state();
        // Read under the state's lock because the server changes this state from its own threads.
        synchronized (state) {
            return state.live.room(state, ROOM);
        }
    }

    /** Waits (10 s at most) for work on the app's background threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms. Unlike the waits in the screen tests, it only sleeps and never
        // idles the main looper, so it cannot wait for work posted there.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition met during the last sleep still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
