/*
 * Shortens counts for display, switching to units of 10000 with at most one decimal once a count
 * reaches 10000; counts below that, negatives included, print as plain digits.
 */
package com.teltaria.framework.common;

import java.util.Locale;

/**
 * Counts as shown on screen.
 */
public class NumberUtil {

    /** Below 10000 as is; from 10000 in 万 with one decimal, e.g. 12345 -> "1.2万", 30000 -> "3万". */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        String text = String.format(Locale.US, "%.1f", count / 10000.0);
        // Rounding can reach a whole number: 19999 prints "2.0", which is trimmed to "2万".
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + "万";
    }
}
