/*
 * Sends messages at debug, info or error level under the single tag "Logger", so filtering by that
 * tag shows all three levels.
 */
package logging.core;

import android.util.Log;

/**
 * Debug log of the screens' steps.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
