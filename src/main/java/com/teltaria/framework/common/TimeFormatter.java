/*
 * Formats a count of seconds as clock text; formatDuration widens its int and shares
 * formatCountdown's logic.
 */
package com.teltaria.framework.common;

import java.util.Locale;

/**
 * Durations as a clock: "mm:ss", or "h:mm:ss" from one hour up.
 */
public class TimeFormatter {

    /** 300 -> "05:00", 3725 -> "1:02:05"; a negative duration counts as 0. */
    public static String formatDuration(int seconds) {
        return formatCountdown(seconds);
    }

    /** The seconds left of a countdown, as formatDuration. */
    public static String formatCountdown(long seconds) {
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            // Minutes are taken mod 60 because hours hold the rest: 3725 gives 3725/3600 = 1,
            // 3725/60 % 60 = 2 and 3725 % 60 = 5.
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
