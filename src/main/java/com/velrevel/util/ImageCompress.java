package com.velrevel.util;

import java.io.File;

/**
 * The app's image cache (the "image" folder under FileUtils.getExternalStoragePath()).
 */
public class ImageCompress {

    /**
     * Deletes cached image files last changed more than the given number of days ago.
     */
    public static void removeImageFileByDate(int days) {
        File[] files = new File(FileUtils.getExternalStoragePath(), "image").listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        for (File f : files) {
            if (f.isFile() && f.lastModified() < limit) {
                f.delete();
            }
        }
    }
}
