/*
 * Holds process-wide static settings: a server clock offset, a channel id, a statistics header and
 * a concurrent map of data versions. getPhoneAppkey builds on getVersionType, which reads a saved
 * preference, and getCurrentDate formats the offset-adjusted clock from getCurrentTimeMills.
 */
package com.velrevel.util;

import com.belnelia.statistics.json.StatisticalInfo;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.module.networkrequest.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationUtil {

    private static ApplicationUtil mInstance;

    public static long deltatime = 0;

    public static String channelId = "belnelia";

    public static StatisticalInfo.Header header;

    public static Map<String, Integer> dataVersion = new ConcurrentHashMap<String, Integer>();

    private ApplicationUtil() {
        super();
    }

    public static ApplicationUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationUtil();
        }
        return mInstance;
    }

    public static String getPhoneAppkey() {
        String appKey = WKUtilConfig.mContext.getPackageName();

        if ("com.velrevel.wk".equals(appKey)) {
            appKey = "seecoolControlAndroid";
        }

        // This runs after the package-name check, so an FFK version type overrides the key even
        // for "com.velrevel.wk".
        if (getVersionType() == VersionTypeEnum.FFK) {
            appKey = "quickAndroid";
        }
        return appKey;
    }

    public static VersionTypeEnum getVersionType() {
        // A saved "VersionTypeEnum" preference takes precedence; the integer resource
        // default_version_type is used only when nothing has been saved.
        int versionType = SKSharePerfance.getInstance().getInt("VersionTypeEnum",
                WKUtilConfig.mContext.getResources().getInteger(R.integer.default_version_type));
        return VersionTypeEnum.getEnum(versionType);
    }


    /**
     * 获取真实系统时间（本地时间加上与服务器的时间差）
     *
     * @return long
     */
    public static long getCurrentTimeMills() {
        // deltatime is in seconds, so it is scaled to milliseconds first; with deltatime = 5 and a
        // local clock of 1,000,000 ms the result is 1,005,000 ms.
        return System.currentTimeMillis() + deltatime * 1000;
    }


    /**
     * 通过真实时间获取格式化的时间字符串
     *
     * @return String
     */
    public static String getCurrentDate() {
        // A new formatter is built on each call; the pattern uses 24-hour HH and the device's
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(getCurrentTimeMills());
        return formatter.format(curDate);
    }

}
