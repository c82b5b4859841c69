/*
 * Base class for the account screens' tests. Before each test it fetches the server State from
 * Running.server() and points AppContext and AsyncHttpHolder at the Robolectric application.
 * Subclasses drive screens with helpers that idle the main looper around clicks and poll
 * conditions, since network replies land off the main thread. They create and log in accounts
 * through the same State and AccountRepository the app uses.
 */
package com.ralvalor.basic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.basic.widget.CodeEditLayout;
import com.teltaria.framework.AppInfo;
import com.teltaria.framework.common.AppContext;
import com.teltaria.framework.net.AsyncHttpHolder;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Account;
import standin.Running;
import standin.State;

/** Base of the account screens' tests: the stand-in server, the app's context, and UI steps. */
public abstract class ScreenTest {
    protected Application app;
    protected State server;

    @Before
    public void setUpApp() {
        // The server state is fetched before the HTTP client is set up, and AppContext.init comes
        // before AsyncHttpHolder.init.
        server = Running.server().state();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AsyncHttpHolder.init();
    }

    /**
     * setup() takes the activity to the resumed state before returning it.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until the condition holds (network replies arrive off the main thread). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 1000 rounds, each idling the main looper and sleeping 10 ms if the condition is
        // still false. That is roughly 10 s of sleep at most before the timeout assert.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            // Checked again after idling, so a condition met by the idle skips the sleep.
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles before the click so pending layout and posts settle. The assert requires a click
     * listener to have handled it, and the idle after runs the work the click posted.
     */
    protected static void click(View view) {
        idle();
        assertTrue("not clickable: " + view, view.performClick());
        idle();
    }

    protected static void type(View view, String text) {
        // CodeEditLayout takes text through setEditText; every other view must be a TextView or
        // the cast throws.
        if (view instanceof CodeEditLayout) {
            ((CodeEditLayout) view).setEditText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        // Compares only the latest toast, so a matching toast followed by another never satisfies
        // the wait.
        waitUntil(() -> text.equals(toast()));
    }

    protected static android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity activity) {
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so
        // calling it twice returns the same intent.
        return shadowOf(activity).peekNextStartedActivity();
    }

    protected Account newAccount(String login, String mobile, int certStatus) {
        Account a = new Account();
        a.account = login;
        a.password = "secret123";
        a.nickname = "昵称" + login;
        a.mobile = mobile;
        a.certStatus = certStatus;
        // Returns the Account that addAccount gives back, not the local object.
        return server.addAccount(a);
    }

    /** Logs the account in as the login screen does (session cookie and SessionManager). */
    protected void logIn(Account a) {
        Map<String, String> params = new HashMap<>();
        params.put("account", a.account);
        params.put("password", a.password);
        // Blocks until the login reply is handled, so the session is in place when this returns.
        new AccountRepository().loginWithPassword(params).blockingFirst();
    }
}
