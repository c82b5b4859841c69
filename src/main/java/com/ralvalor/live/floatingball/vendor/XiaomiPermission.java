/*
 * Checks and requests the overlay permission on one vendor's ROM. The check reads the shared
 * app-op. The request opens the vendor's permission editor for this package, and openSettings
 * falls back to the app's system details page when the editor is absent.
 */
package com.ralvalor.live.floatingball.vendor;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Xiaomi's ROM: app-op 24, granted in the vendor's permission editor.
 */
public class XiaomiPermission {

    public static boolean checkPermission(Context context) {
        return VendorDetector.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        // The extra names this app so the editor opens on its entry.
        intent.putExtra("extra_pkgname", context.getPackageName());
        VendorDetector.openSettings(context, intent);
    }
}
