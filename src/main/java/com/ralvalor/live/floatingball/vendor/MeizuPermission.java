/*
 * Checks and requests the overlay permission on one vendor's ROM. Unlike the other vendor classes,
 * applyPermission calls startActivity itself instead of going through openSettings, so it gets no
 * fallback.
 */
package com.ralvalor.live.floatingball.vendor;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Meizu's ROM, which keeps its own switch on every Android version:
 * app-op 24, granted in the vendor's app security screen. applyPermission throws when that screen
 * is missing.
 */
public class MeizuPermission {

    public static boolean checkPermission(Context context) {
        return VendorDetector.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        // The package extra tells the vendor screen which app to show.
        intent.putExtra("packageName", context.getPackageName());
        // NEW_TASK lets a context that is not an activity start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
