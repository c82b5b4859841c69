/*
 * Checks PermissionManager's overlay permission under Robolectric. refreshPermission reads the
 * shadowed can-draw-overlays setting, and isPermitted reports what it last read. requestPermission
 * shows an AlertDialog: its positive button opens the system overlay settings for this package,
 * and its negative button runs the denial callback once. The answer helper drives that dialog: it
 * clicks a button, drains the main looper so the click's work runs, and checks that the dialog
 * closed.
 */
package com.ralvalor.live.floatingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The overlay permission the floating ball needs (Android 6 and later: the system setting). */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void permissionFollowsTheSystemSetting() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionManager.getInstance().refreshPermission(app));
        // isPermitted must agree with what refreshPermission just returned, so the refresh has to
        // keep the value it read and not only return it.
        assertFalse(PermissionManager.getInstance().isPermitted());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionManager.getInstance().refreshPermission(app));
        assertTrue(PermissionManager.getInstance().isPermitted());
    }

    @Test
    public void requestOpensTheOverlaySettingsOrReportsTheDenial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda count denials. It must stay 0 after the positive
        // answer and become 1 after the negative one.
        int[] denied = {0};
        PermissionManager.getInstance().requestPermission(activity, () -> denied[0]++);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(0, denied[0]);

        PermissionManager.getInstance().requestPermission(activity, () -> denied[0]++);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // A null here shows the negative answer started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, denied[0]);
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // The click's listener and the dismissal may run as posted work, so the looper is drained
        // before checking that the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
