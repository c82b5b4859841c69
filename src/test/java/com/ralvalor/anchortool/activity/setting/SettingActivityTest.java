/*
 * Tests for the settings screen, logged in as anchor01, that go through the same Prefs store the
 * screen reads and writes. Live style, quality and encode way are chosen in bottom dialogs and
 * read back from the store and from a new activity. The location switch is checked in the store,
 * in its view and in the server's account record. Logout must finish all open activities, clear
 * the saved password, open the login screen and make authenticated calls fail.
 */
package com.ralvalor.anchortool.activity.setting;

import static com.ralvalor.anchortool.ToolTestSupport.login;
import static com.ralvalor.anchortool.ToolTestSupport.tap;
import static com.ralvalor.anchortool.ToolTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.ToolTestSupport;
import com.ralvalor.basic.AccountRepository;
import com.ralvalor.basic.SessionManager;
import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;
import com.teltaria.framework.net.ApiException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Account;
import standin.Running;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    /**
     * The settings store from PrefsManager. Values set here before an activity is built decide
     * what it shows.
     */
    private Prefs prefs;

    @Before
    public void setUp() {
        app = ToolTestSupport.setUp();
        login("anchor01", "anchor123");
        prefs = PrefsManager.getSettings();
    }

    private static String info(View item) {
        return ((TextView) item.findViewById(R.id.home_item_info)).getText().toString();
    }

    /**
     * Picks a row in the latest bottom dialog. Measure and layout are needed before any holder
     * exists, and the idle afterwards lets the click's posted work, such as storing the choice,
     * finish before the caller asserts.
     */
    private static void pickInBottomDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rcv_func);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveStyleQualityAndEncodeWayAreStored() {
        // Stored values 1, "hd" and 1 must show as the labels asserted below.
        prefs.setInt("live_style_Integer", 1);
        prefs.setString("live_resolution", "hd");
        prefs.setInt("live_encode_way", 1);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View style = activity.findViewById(R.id.setting_live_style);
        assertEquals("游戏直播", info(style));
        assertEquals("高清", info(activity.findViewById(R.id.setting_item_quality)));

        style.performClick();
        // Position p stores p + 1, so position 1 stores 2 for both the style and the encode way.
        pickInBottomDialog(1);
        assertEquals(2, prefs.getInt("live_style_Integer"));
        assertEquals("娱乐直播", info(style));

        activity.findViewById(R.id.setting_item_quality).performClick();
        // The quality dialog has no list; its shd_select view stores "shd" directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.shd_select).performClick();
        assertEquals("shd", prefs.getString("live_resolution"));

        activity.findViewById(R.id.settings_encode_way).performClick();
        pickInBottomDialog(1);
        assertEquals(2, prefs.getInt("live_encode_way"));
        assertEquals("软编", info(activity.findViewById(R.id.settings_encode_way)));

        // Shown from the store again on return.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("超清", info(again.findViewById(R.id.setting_item_quality)));
    }

    @Test
    public void locationSwitchIsSavedAndSentAndShowsTheServersLocation() {
        // The server's record for this account. Its showLoc field changes when the app reports the
        // switch.
        Account anchor = Running.server().state().accounts.get(10001);
        prefs.setInt("setting_location_show", 1);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View item = activity.findViewById(R.id.setting_item_loc);
        TextView location = item.findViewById(R.id.item_location_text);
        // The location text arrives from the server later, so it is awaited.
        waitUntil("location", () -> "上海".contentEquals(location.getText()));

        // Switching off is saved and hides the view at once. The server update is asynchronous,
        // hence the wait.
        tap(item);
        assertEquals(0, prefs.getInt("setting_location_show"));
        assertEquals(View.GONE, location.getVisibility());
        waitUntil("showLoc 0 on the server", () -> anchor.showLoc == 0);

        // Cleared so the later wait sees text loaded after switching on, not the old value.
        location.setText("");
        tap(item);
        assertEquals(1, prefs.getInt("setting_location_show"));
        // the reload that followed switching off may still be under way and show the location first
        waitUntil("showLoc 1 on the server", () -> anchor.showLoc == 1);
        waitUntil("location again", () -> "上海".contentEquals(location.getText()));
        assertEquals(View.VISIBLE, location.getVisibility());
    }

    @Test
    public void logoutEndsTheSessionClearsThePasswordAndOpensLogin() {
        // A second screen is opened first, so logout is shown to finish every open activity, not
        // only the settings screen.
        NetworkConsoleActivity other = Robolectric.buildActivity(NetworkConsoleActivity.class).setup().get();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_logout).performClick();
        waitUntil("logout", activity::isFinishing);
        assertTrue(other.isFinishing());

        assertNull(SessionManager.getInstance().getAuthInfo().getZQPassword());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ralvalor.basic.activity.LoginActivity", next.getComponent().getClassName());
        // An authenticated call after logout must fail with ApiException code 100. Returning from
        // the catch is the only passing path, and any answer falls through to the failing assert.
        try {
            new AccountRepository().getApplyStatus().blockingFirst();
        } catch (RuntimeException e) {
            assertEquals(100, ((ApiException) e.getCause()).code);
            return;
        }
        assertTrue("the session still answers", false);
    }
}
