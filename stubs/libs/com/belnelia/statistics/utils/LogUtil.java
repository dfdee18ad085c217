package com.belnelia.statistics.utils;

import android.util.Log;

/**
 * Stand-in for the statistics SDK's logger (not served): writes to Logcat.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
