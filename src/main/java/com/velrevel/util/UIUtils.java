/*
 * Converts dp to pixels and reads resources and strings, either through a given context or through
 * WKUtilConfig.mContext.
 */
package com.velrevel.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resources and sizes through the application context.
 */
public class UIUtils {

    public static int dip2px(int dp) {
        return dip2px(WKUtilConfig.mContext, dp);
    }

    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5.
        return (int) (dp * density + 0.5f);
    }

    public static Resources getResources() {
        return WKUtilConfig.mContext.getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }
}
