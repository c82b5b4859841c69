/*
 * Static helpers that tests call from the test thread. setUp readies the app singletons the
 * screens rely on, and login signs in through the app's own repository. waitUntil, click and tap
 * drive the main looper so that work posted by the screen has run before the test checks anything.
 * In the tests shown, setUp always comes first, before login or opening a screen.
 */
package com.ralvalor.anchortool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralvalor.basic.AccountRepository;
import com.teltaria.framework.common.AppContext;
import com.teltaria.framework.net.AsyncHttpHolder;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Running;

/** What the settings-area tests share: the app's set-up before a screen starts, login, waiting. */
public final class ToolTestSupport {

    /** The stand-in server, the app context, the cookie store and Fresco, as the Application sets them up. */
    public static Application setUp() {
        Running.server();
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AsyncHttpHolder.init();
        return app;
    }

    public static void login(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // blockingFirst holds the test thread until the first result arrives, so the session
        // exists before a screen opens; a failed login is rethrown here as an exception.
        new AccountRepository().loginWithPassword(params).blockingFirst();
    }

    /**
     * Runs the main looper until the condition holds (background work posts back to it), moving
     * its clock on 10 ms a round for messages posted with a delay.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is real wall-clock time (15 s) because background threads take real time.
        // Each round moves the looper's clock 10 ms and then sleeps 10 ms of real time.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Checked after the looper has run, so a callback posted just before the check is
            // already counted.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // fail throws an AssertionError that names what was being awaited.
        fail("timed out waiting for " + what);
    }

    /** A click, then the main looper runs (ButterKnife's click debounce re-arms from a post). */
    public static void click(View view) {
        view.performClick();
        // idle runs everything already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap (views such as ItemSwitch act on the touch, not on performClick). */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP carry the same timestamps at the same point (1,1), so the gesture is a tap
        // with no movement and no long-press delay.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ToolTestSupport() {
    }
}
