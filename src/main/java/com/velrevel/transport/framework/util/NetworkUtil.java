package com.velrevel.transport.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.velrevel.transport.framework.SKServiceAgentConfig;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.log.SKLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The phone's network state and addresses.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * The type of the active connected network ({@link ConnectivityManager#TYPE_WIFI} = 1 for
     * Wi-Fi, another value for mobile or other), or null when the phone is offline.
     */
    @SuppressWarnings("deprecation")
    public static Integer getNetworkType(Context context) {
        Context ctx = context != null ? context : anyContext();
        if (ctx == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return null;
            }
            return info.getType();
        } catch (Exception e) {
            SKLog.e("NetworkUtil.getNetworkType: " + e);
            return null;
        }
    }

    /**
     * The phone's Wi-Fi IPv4 address as given by WifiManager ("a.b.c.d"), or null when Wi-Fi has
     * no address. No other interface is used as a stand-in.
     */
    @SuppressWarnings("deprecation")
    public static String getWifiIp() {
        Context ctx = anyContext();
        if (ctx == null) {
            return null;
        }
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return null;
            }
            WifiInfo info = wm.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            return ip == 0 ? null : intToIp(ip);
        } catch (Exception e) {
            SKLog.e("NetworkUtil.getWifiIp: " + e);
            return null;
        }
    }

    /**
     * The phone's current IPv4 address: the Wi-Fi address when there is one, else the first
     * non-loopback IPv4 address of an interface that is up, else "127.0.0.1". Only reported, never
     * contacted.
     */
    public static String getLocalHostIp() {
        String wifi = getWifiIp();
        if (wifi != null) {
            return wifi;
        }
        try {
            Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
            while (ifs != null && ifs.hasMoreElements()) {
                NetworkInterface ni = ifs.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SKLog.e("NetworkUtil.getLocalHostIp: " + e);
        }
        return "127.0.0.1";
    }

    /** Opens the system Wi-Fi settings. */
    public static void toWifiSet(Context context) {
        Context ctx = context != null ? context : anyContext();
        if (ctx == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        } catch (Exception e) {
            SKLog.e("NetworkUtil.toWifiSet: " + e);
        }
    }

    /** An int IPv4 address as WifiInfo gives it (lowest byte first) in dotted form. */
    static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    private static Context anyContext() {
        Context c = SKServiceAgentConfig.getInstance().getContext();
        return c != null ? c : WKUtilConfig.mContext;
    }
}
