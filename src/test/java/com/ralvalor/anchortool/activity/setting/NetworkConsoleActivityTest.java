/*
 * Runs the network diagnosis screen under Robolectric, logged in and with phone-state permission
 * granted. It waits for the end marker in the log, checks that the start button is reset and that
 * the log names the host, the user and a DNS line, and copies the log to the clipboard. A second
 * run is started by raw touch events, advanced task by task to its first step, and then tapped
 * again mid-run; that run must still reach its end marker.
 */
package com.ralvalor.anchortool.activity.setting;

import static com.ralvalor.anchortool.ToolTestSupport.login;
import static com.ralvalor.anchortool.ToolTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.ToolTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkConsoleActivityTest {

    @Test
    public void diagnosisRunsAgainstTheCodesHostAndItsLogCanBeCopied() {
        Application app = ToolTestSupport.setUp();
        login("anchor01", "anchor123");
        // Granted before the activity is built, so the screen has the permission from its first
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NetworkConsoleActivity activity = Robolectric.buildActivity(NetworkConsoleActivity.class).setup().get();
        TextView start = activity.findViewById(R.id.tv_start_net_console);
        TextView log = activity.findViewById(R.id.text);

        start.performClick();
        // The public-IP page and net-check.example cannot be reached from here: the diagnosis
        // still runs and says so.
        waitUntil("diagnosis", () -> log.getText().toString().contains("网络诊断结束"));
        // Once the run ends, the button is enabled again and shows its start label.
        assertTrue(start.isEnabled());
        assertEquals("开始诊断", start.getText().toString());
        String text = log.getText().toString();
        assertTrue(text, text.contains("诊断域名 net-check.example"));
        assertTrue(text, text.contains("用户id:\t  小主播一号"));
        assertTrue(text, text.contains("DNS解析结果:\t"));

        activity.findViewById(R.id.tv_copy_txt).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must place exactly the log text on the clipboard.
        assertEquals(text, clipboard.getText().toString());

        long t = android.os.SystemClock.uptimeMillis();   // a tap, and its click alone runs
        // Separate DOWN and UP events at (1,1) let the view raise its click through its own touch
        // handling instead of calling performClick directly.
        start.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        start.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs main-looper tasks one at a time until the log holds only three spaces, the new
        // run's reset text. Later tasks stay queued, so the next tap lands during the run.
        while (!"   ".equals(log.getText().toString())) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        ToolTestSupport.tap(start);   // a second tap while the public IP is looked up
        waitUntil("second diagnosis", () -> log.getText().toString().contains("网络诊断结束"));
    }
}
