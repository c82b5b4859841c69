/*
 * Checks and requests the overlay permission on one vendor's ROM. The check reads the shared
 * app-op through VendorDetector. The request builds an explicit component intent for the vendor
 * screen, and openSettings falls back to the app's system details page when that activity is
 * absent.
 */
package com.ralvalor.live.floatingball.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Huawei's ROM: app-op 24, granted in the vendor's view monitor screen.
 */
public class HuaweiPermission {

    public static boolean checkPermission(Context context) {
        return VendorDetector.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        VendorDetector.openSettings(context, intent);
    }
}
