package com.velrevel.enums;

/**
 * Maps a page name (a screen's simple class name, or a result page such as "ConnectDeviceFail")
 * to the page key reported in the statistics events. Unknown names give UNKNOW, whose key is
 * empty, so the page is not reported.
 */
public enum StatisticsEventEnum {
    UNKNOW("", ""),
    DEVICE_CONNECT("DeviceConnectActivity", "push_device"),
    DEVICE_CONNECT2("DeviceConnectActivity2", "connect_device"),
    CONNECT_DEVICE_FAIL("ConnectDeviceFail", "connect_device_fail"),
    CONNECT_DEVICE_SUCCESS("ConnectDeviceSuccess", "connect_device_success"),
    DEVICE_HELP_METHOD("DeviceHelpMethodActivity", "connect_help"),
    SEARCH_MAIN("SearchMainActivity", "search"),
    SELF("SelfActivity", "self"),
    SELF_MSG("SelfMsgActivity", "self_msg"),
    DISCOVERY("DiscoveryActivity", "discovery"),
    LOCAL_VIDEO_PLAY("LocalVideoPlayActivity", "local_video"),
    APP_DETAIL("AppDetailActivity", "app_detail"),
    APP_MAIN("AppMainActivity", "app"),
    VOD("VodActivity", "vod"),
    LIVE("LiveActivity", "live"),
    TV_DETAIL("TvDetailActivity", "live_detail"),
    TV_REMOTE_BROWSER("TvRemoteBrowserActivity", "tv_remote"),
    CAPTURE("CaptureActivity", "scan"),
    LOGIN("LoginActivity", "login");

    private final String pageName;
    private final String pageKey;

    StatisticsEventEnum(String name, String pageKey) {
        this.pageName = name;
        this.pageKey = pageKey;
    }

    public String getPageKey() {
        return pageKey;
    }

    /**
     * A null or unknown name gives UNKNOW.
     */
    public static StatisticsEventEnum getkeyByName(String name) {
        for (StatisticsEventEnum e : values()) {
            if (e != UNKNOW && e.pageName.equals(name)) {
                return e;
            }
        }
        return UNKNOW;
    }
}
