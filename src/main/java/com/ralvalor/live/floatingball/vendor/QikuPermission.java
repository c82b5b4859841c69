/*
 * Checks and requests the overlay permission on one vendor's ROM. The check reads the shared
 * app-op, and the request opens an overlay settings activity inside the system settings package,
 * with openSettings as the fallback.
 */
package com.ralvalor.live.floatingball.vendor;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Qiku's (360) ROM: app-op 24, granted in its overlay settings screen.
 */
public class QikuPermission {

    public static boolean checkPermission(Context context) {
        return VendorDetector.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        VendorDetector.openSettings(context, intent);
    }
}
