/*
 * Identifies the device maker by substring on the lowercased Build.MANUFACTURER. Two
 * package-private helpers are shared by the vendor permission classes: one reads the overlay
 * app-op, and one starts a settings screen with a fallback.
 */
package com.ralvalor.live.floatingball.vendor;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Tells the phone ROMs whose overlay permission lives outside Android's own settings, by the
 * device maker. The vendor permission classes share the app-ops check and the settings fallback.
 */
public class VendorDetector {

    public static boolean isHuawei() {
        return manufacturerIs("huawei");
    }

    public static boolean isMeizu() {
        return manufacturerIs("meizu");
    }

    public static boolean isQiku() {
        // Either substring matches, so any maker name containing "360" counts.
        return manufacturerIs("360") || manufacturerIs("qiku");
    }

    public static boolean isXiaomi() {
        return manufacturerIs("xiaomi");
    }

    private static boolean manufacturerIs(String name) {
        // Locale.US keeps the lowercasing independent of the device language. A null manufacturer
        // gives false.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains(name);
    }

    /** App-op 24 (system alert window) for this app; false when it cannot be read. */
    static boolean checkOverlayOp(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // The overload that takes an int op is looked up by reflection. If it is missing,
            // refused or throws, the catch returns false, so an unreadable op reads as not
            // granted.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // Outside a binder call, getCallingUid gives this process's own uid.
            return (Integer) checkOp.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the vendor's permission screen, else this app's details in the system settings. */
    static void openSettings(Context context, Intent vendorIntent) {
        // setFlags replaces any flags already on the intent with NEW_TASK, so a context that is
        // not an activity can start it.
        vendorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(vendorIntent);
        } catch (ActivityNotFoundException e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
