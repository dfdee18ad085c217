package com.velrevel.util;

import java.text.SimpleDateFormat;

/**
 * Programme time strings to epoch milliseconds.
 */
public class SKDateUtil {

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (local time); 0 when the text does not parse.
     */
    public static long dealTimeToMillis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
