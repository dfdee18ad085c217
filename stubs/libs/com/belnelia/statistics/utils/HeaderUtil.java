package com.belnelia.statistics.utils;

import android.content.Context;
import android.os.Build;

import com.belnelia.statistics.json.StatisticalInfo;

/**
 * Stand-in for the statistics SDK's header builder (not served): a header with the app version
 * and the OS version; the caller fills the device, app key and user.
 */
public class HeaderUtil {

    public static StatisticalInfo.Header build(Context context) {
        StatisticalInfo.Header header = new StatisticalInfo.Header();
        try {
            header.setApp_ver(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            LogUtil.e("HeaderUtil", "no version name: " + e);
        }
        header.setOs_ver(Build.VERSION.RELEASE);
        return header;
    }
}
