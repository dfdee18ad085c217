package com.elvatro.stbadapte.sk.tvengine.constant;

/**
 * Addresses of the box the engine talks to.
 */
public class UrlManager {
    private static volatile String boxIp;

    /**
     * Points the engine's requests at this box (its TV client API).
     */
    public static void setBaseUrl(String ip, boolean isBoosLink) {
        boxIp = ip;
    }

    public static String getBoxIp() {
        return boxIp;
    }

    /** Base address of the TV client API of the current box, or null before any box is set. */
    public static String getBaseUrl() {
        return boxIp == null ? null : buildBaseUrl(boxIp);
    }

    public static String buildBaseUrl(String ip) {
        return "http://" + ip + ":" + Constant.TV_CLIENT_PORT + "/";
    }

    /** The installed-app list of a Xiaomi box, served by its TV client API. */
    public static String buildGetinstalledapp(String ip) {
        return buildBaseUrl(ip) + "apps";
    }
}
