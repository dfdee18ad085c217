package com.velrevel.util;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Programme time strings to epoch milliseconds.
 */
public class SKDateUtil {

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (local time) or the UTC form "yyyy-MM-dd'T'HH:mm:ss'Z'";
     * 0 when the text matches neither.
     */
    public static long dealTimeToMillis(String time) {
        try {
            if (time.endsWith("Z")) {
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                return utc.parse(time).getTime();
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
