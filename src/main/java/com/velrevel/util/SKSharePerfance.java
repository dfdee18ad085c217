package com.velrevel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrevel.ffk.BaseApplication;

/**
 * The app's settings store: the default SharedPreferences of the application context
 * (WKUtilConfig.mContext, else BaseApplication's context). Writes are committed at once.
 */
public class SKSharePerfance {

    private static final SKSharePerfance mInstance = new SKSharePerfance();

    private SKSharePerfance() {
    }

    public static SKSharePerfance getInstance() {
        return mInstance;
    }

    // Looked up on each call, so a new application context (as under Robolectric) is followed.
    private SharedPreferences prefs() {
        Context context = WKUtilConfig.mContext != null ? WKUtilConfig.mContext : BaseApplication.getContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
