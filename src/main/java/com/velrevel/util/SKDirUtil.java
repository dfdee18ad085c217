package com.velrevel.util;

import java.io.File;

/**
 * Directory helpers.
 */
public class SKDirUtil {

    /**
     * Deletes everything inside the directory; the directory itself stays.
     */
    public static void deleteAll(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteAll(f.getPath());
            }
            f.delete();
        }
    }

    /**
     * Creates the directory and its parents.
     */
    public static void newDir(String path) {
        new File(path).mkdirs();
    }
}
