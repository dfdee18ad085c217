package com.velrevel.util;

import java.text.SimpleDateFormat;

/**
 * Durations for the statistics events, in seconds.
 */
public class SKTimeUtils {

    /**
     * Seconds from start to end (both epoch milliseconds).
     */
    public static long getEventDuration(long startMillis, long endMillis) {
        return (endMillis - startMillis) / 1000;
    }

    /**
     * Seconds from start to end, both "yyyy-MM-dd HH:mm:ss"; 0 when either does not parse.
     */
    public static long getDuration(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
