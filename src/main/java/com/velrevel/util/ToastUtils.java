/*
 * Shows toasts on WKUtilConfig.mContext from any thread. The four public methods pick a short or
 * long duration and, for a resource id, look the string up first; all of them end in show, which
 * makes the toast at once when the caller is on the main thread and otherwise posts the same call
 * to the main looper.
 */
package com.velrevel.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts on the application context. Callers on other threads are posted to the main thread.
 */
public class ToastUtils {

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        show(WKUtilConfig.mContext.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        show(WKUtilConfig.mContext.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        // Comparing the caller's looper with the main looper tells whether the caller is already
        // on the main thread, where a Toast can be made directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(WKUtilConfig.mContext, msg, duration).show();
        } else {
            // The toast appears later, after this method has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WKUtilConfig.mContext, msg, duration).show();
                }
            });
        }
    }
}
