package com.velrevel.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class FileUtils {

    /**
     * The app-specific external files directory, or the internal files directory when external
     * storage is not available. No trailing slash.
     */
    public static String getExternalStoragePath() {
        Context context = WKUtilConfig.mContext;
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
