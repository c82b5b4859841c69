/*
 * Drives the launch flow and the main screen's links under Robolectric, using ScreenTest's start,
 * click, started, waitUntil, latestDialog and app. launchAndFollow returns the class of the screen
 * launch opened, so each assertion names where launch went for the account and live style stored
 * just before it. Values saved through SessionManager and PrefsManager carry over within a test,
 * so later steps build on earlier ones.
 */
package com.ralvalor.anchortool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralvalor.anchortool.activity.HelpCenterActivity;
import com.ralvalor.anchortool.activity.LaunchActivity;
import com.ralvalor.anchortool.activity.LetterActivity;
import com.ralvalor.anchortool.activity.MyProfileActivity;
import com.ralvalor.anchortool.activity.RankActivity;
import com.ralvalor.anchortool.activity.SelectLiveStyleActivity;
import com.ralvalor.anchortool.activity.setting.SettingActivity;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.LoginActivity;
import com.ralvalor.basic.room.RoomView;
import com.ralvalor.live.activity.GameLiveSettingsActivity;
import com.ralvalor.live.activity.OutdoorLiveSettingsActivity;
import com.teltaria.framework.component.ComponentRegistry;
import com.teltaria.framework.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTest {
    /**
     * The four permissions granted before each launch, and reported as denied in the permission
     * test, in the order passed to onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private String launchAndFollow() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        LaunchActivity launch = start(LaunchActivity.class, new Intent());
        // The next started screen is read only after launch finishes, once its route has been
        // chosen.
        waitUntil(launch::isFinishing);
        // getNextStartedActivity takes the oldest unread started intent off the queue, so calls in
        // a row read successive launches.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void launchLogsInWithTheSavedAccountOrOpensLogin() {
        SessionManager.getInstance().saveAccount("anchor01", null);
        // A saved name without a password sends launch to the login screen.
        assertEquals(LoginActivity.class.getName(), launchAndFollow());

        SessionManager.getInstance().saveAccount("anchor01", "anchor123");
        PrefsManager.getSettings().setInt("live_style_Integer", 1);
        // With a password saved, the stored live style picks the screen: 1 leads to game settings,
        // and changing only the style to 2 leads to outdoor settings.
        assertEquals(GameLiveSettingsActivity.class.getName(), launchAndFollow());
        PrefsManager.getSettings().setInt("live_style_Integer", 2);
        assertEquals(OutdoorLiveSettingsActivity.class.getName(), launchAndFollow());
    }

    @Test
    public void aFirstLoginChoosesTheLiveStyle() {
        SessionManager.getInstance().saveAccount("anchor01", "anchor123");
        // With an account saved but no live style stored yet, launch opens the style chooser.
        assertEquals(SelectLiveStyleActivity.class.getName(), launchAndFollow());

        SelectLiveStyleActivity choose = start(SelectLiveStyleActivity.class, new Intent());
        // Clicking the yule_style view alone stores style 2 and opens outdoor settings at once.
        click(choose.findViewById(R.id.yule_style));
        assertEquals(2, PrefsManager.getSettings().getInt("live_style_Integer"));
        assertEquals(OutdoorLiveSettingsActivity.class.getName(), started(choose).getComponent().getClassName());

        SelectLiveStyleActivity confirm = start(SelectLiveStyleActivity.class, new Intent());
        // Here the outdoor radio button is picked first and bt_sure confirms it, a second way to
        // reach the same screen.
        confirm.findViewById(R.id.rb_outdoor).performClick();
        click(confirm.findViewById(R.id.bt_sure));
        assertEquals(OutdoorLiveSettingsActivity.class.getName(), started(confirm).getComponent().getClassName());
    }

    @Test
    public void aPermissionDeniedForGoodAsksForTheSettings() {
        LaunchActivity launch = start(LaunchActivity.class, new Intent());
        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission reported as denied for request code 1 makes launch show a dialog.
        launch.onRequestPermissionsResult(1, PERMISSIONS, denied);
        assertTrue(latestDialog().isShowing());

        // The positive button opens the app's details page in system settings, started for a
        // result.
        click(((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(launch).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(PERMISSIONS);   // granted there, then back to the app
        // Returning from settings with RESULT_CANCELED, now that the permissions are granted, lets
        // launch go on and finish.
        shadowOf(launch).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        waitUntil(launch::isFinishing);
    }

    @Test
    public void theMainScreensLinksReachTheirScreens() {
        // RoomView comes from the component registry, so the screens it opens are checked through
        // that interface alone.
        RoomView room = ComponentRegistry.getComponent(RoomView.class);
        assertNotNull(room);
        // SelectLiveStyleActivity serves only as the host activity that the links start from.
        android.app.Activity main = start(SelectLiveStyleActivity.class, new Intent());
        room.openLetters(main);
        assertEquals(LetterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        room.openSettings(main);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        room.openProfile(main, new Bundle());
        assertEquals(MyProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        room.openHelpCenter(main);
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        room.openRank(main, "铁粉");
        Intent rank = shadowOf(app).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        // The rank screen receives the title as the fansTitle extra.
        assertEquals("铁粉", rank.getStringExtra("fansTitle"));
    }
}
