package com.elvatro.stbadapte.sk.tvengine.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.velrevel.util.WKUtilConfig;

public class Tools {

    /**
     * The phone's Wi-Fi IPv4 address as WifiManager reports it ("0.0.0.0" without Wi-Fi).
     */
    public static String getIpAddress() {
        WifiManager wifiManager = (WifiManager) WKUtilConfig.mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
