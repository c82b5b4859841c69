/*
 * Status bar helpers that check the API level first, so they are no-ops on platforms without the
 * feature.
 */
package com.ralvalor.basic.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    /**
     * Dark status bar icons on a light bar (Android 6 and later); false where that cannot be set.
     */
    public static boolean setLightMode(Activity activity, boolean light) {
        // The light status bar flag exists from API 23 on, so older devices get false and no
        // change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the one bit is set or cleared, so other system UI flags on the decor view are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // The status bar colour can be set from API 21, and older devices silently ignore the
        // call. The colour shows only when the window draws system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
