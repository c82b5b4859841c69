/*
 * Date helpers for server texts and local day numbers. getDay shifts a UTC time by the default
 * time zone's offset at that instant before dividing it into days.
 */
package com.teltaria.framework.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates: parsing the date texts the server sends, and day numbers to tell whether two times fall
 * on the same local day.
 */
public class DateUtil {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Parses "yyyy-MM-dd", with or without a time of day. Never null: a text that does not parse
     * gives the epoch, so it sorts before every real date.
     */
    public static Date parseDate(String text) {
        if (text != null) {
            // Longest pattern first: SimpleDateFormat parses a prefix and ignores trailing text,
            // so trying "yyyy-MM-dd" first would drop the time of day. A new format per attempt
            // avoids sharing the non-thread-safe SimpleDateFormat.
            for (String pattern : PATTERNS) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        return new Date(0);
    }

    /**
     * The local day of a time in milliseconds, counted in days since 1970-01-01.
     */
    public static long getDay(long millis) {
        // floorDiv keeps times before 1970 on the right day: -1 ms in UTC is day -1, not 0.
        return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), 24L * 60 * 60 * 1000);
    }

    public static long getToday() {
        return getDay(System.currentTimeMillis());
    }
}
