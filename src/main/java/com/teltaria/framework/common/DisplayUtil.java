/*
 * Reads Resources.getSystem() metrics, which need no Context. At density 2.75, 10 dp gives
 * round(27.5) = 28 px.
 */
package com.teltaria.framework.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Display sizes and dp conversion from the system display metrics.
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
