package com.velrevel.util;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission check. No dialog is shown here: a caller that needs a missing permission
 * skips its work.
 */
public class CheckPermission {

    private static final CheckPermission mInstance = new CheckPermission();

    private CheckPermission() {
    }

    public static CheckPermission getInstance() {
        return mInstance;
    }

    /**
     * @return true when at least one of the permissions is not granted (still has to be set)
     */
    public boolean permissionSet(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(WKUtilConfig.mContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
