package com.teltaria.framework.common;

import java.util.Calendar;

/**
 * Day stamps in local time.
 */
public class DateUtil {

    /** The local day of a time in ms, as yyyyMMdd (e.g. 20240131). */
    public static int getDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getToday() {
        return getDay(System.currentTimeMillis());
    }
}
