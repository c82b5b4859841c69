/*
 * Static holder of the application Context; getContext returns null until init has run.
 */
package com.teltaria.framework.common;

import android.content.Context;

/**
 * Holds the application Context for the framework's static helpers (prefs, HTTP client, files).
 * The Application sets it first thing in onCreate.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        // Stores the application context even when an Activity is passed, so the static field
        // holds no Activity.
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
