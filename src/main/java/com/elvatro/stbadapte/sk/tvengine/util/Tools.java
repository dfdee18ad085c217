package com.elvatro.stbadapte.sk.tvengine.util;

import com.velrevel.transport.framework.util.NetworkUtil;

public class Tools {

    /**
     * The phone's Wi-Fi IPv4 address ("0.0.0.0" without Wi-Fi).
     */
    public static String getIpAddress() {
        String ip = NetworkUtil.getWifiIp();
        return ip == null ? "0.0.0.0" : ip;
    }
}
