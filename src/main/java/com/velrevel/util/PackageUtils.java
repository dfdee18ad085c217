/*
 * Static helpers that read the app's version from the package manager, device fields from
 * android.os.Build, the Wi-Fi address through NetworkUtil, and a network-kind code from the active
 * connection. No state is kept: each call asks the system again, and the string helpers turn
 * missing values into "".
 */
package com.velrevel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velrevel.transport.framework.util.NetworkUtil;

/**
 * App, device and network facts for reports and feedback.
 */
public class PackageUtils {

    /**
     * The app's versionName, "" when unknown.
     */
    public static String getVersionName(Context context) {
        // Any failure of the package lookup, such as the package not being found, is caught and
        // gives "" instead of an exception.
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDevBrand() {
        return Build.BRAND;
    }

    public static String getDevModel() {
        return Build.MODEL;
    }

    public static String getDevName() {
        return Build.DEVICE;
    }

    /**
     * The phone's Wi-Fi address (dotted), "" when there is none.
     */
    public static String getLocalIpAddress() {
        String ip = NetworkUtil.getWifiIp();
        return ip == null ? "" : ip;
    }

    /**
     * 0 = no network, 1 = Wi-Fi, 2 = 2G, 3 = 3G, 4 = 4G, 5 = other.
     */
    public static int getNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like no active network, so the method reports 0
        // instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Connected types other than Wi-Fi and mobile, for example Ethernet, give 5 without the
        // subtype being read.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        // Mobile subtypes map to generations: an HSPA+ link (NETWORK_TYPE_HSPAP) returns 3, LTE
        // returns 4, and any subtype not listed, including NETWORK_TYPE_UNKNOWN, falls to the
        // default 5.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 5;
        }
    }
}
