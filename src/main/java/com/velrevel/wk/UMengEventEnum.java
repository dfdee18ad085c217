/*
 * Maps analytics event keys to reported event ids and descriptions, each constant holding a lookup
 * value, the id that is sent, and a note in Chinese. The two static lookups scan the constants in
 * declaration order, match on the value field, and fall back to UNKNOWN when nothing matches, so
 * callers always get a non-null result.
 */
package com.velrevel.wk;

public enum UMengEventEnum {


    //未知统计统计类别
    UNKNOWN("", "UNKNOWN", "没有匹配的情况"),
    VodActivity("VodActivity", "VodActivity", "影视频道页面打开次数"),
    FILTRATE_BUTTON_ONCLICK("FiltrateButtonOnClick", "FiltrateButtonOnClick", "影视列表页筛选按钮点击次数"),
    RECOMMEND_PAGE_FRAGMENT("RecommendPageFragment", "RecommendPageFragment", "影视推荐Fragment点击次数"),
    CATALOG_FRAGMENT("CatalogFragment", "CatalogFragment", "影视各个栏目Fragment点击次数"),
    VOD_DETAIL_ACTIVITY("VodDetailActivity", "VodDetailActivity", "影视详情页点击次数"),
    CATALOG_FRAGMENT_PUSH_ONTV("CatalogFragmentPushOnTV", "CatalogFragmentPushOnTV", "影视列表页,点击在电视上打开按钮次数(影片名称、点击时间点)"),
    VOD_DETAIL_ACTIVITY_PUSH_ONTV("VodDetailActivityPushOnTV", "VodDetailActivityPushOnTV", "影视详情页,点击在电视上打开按钮次数(影片名称、点击时间点)"),
    LIVE_ACTIVITY("LiveActivity", "LiveActivity", "直播频道页面打开次数"),
    CHANNEL_FRAGMENT("ChannelFragment", "ChannelFragment", "我的频道Fragment(直播版、快点看版)点击次数"),
    FAVORITE_FRAGMENT("FavoriteFragment", "FavoriteFragment", "我的频道(遥控版)点击次数"),
    ALL_CHANNEL_FRAGMENT("AllChannelFragment", "AllChannelFragment", "高清直播Fragment点击次数"),
    PROGRAM_FRAGMENT("ProgramFragment", "ProgramFragment", "节目导视Fragment点击次数"),
    TV_DETAILS_ACTIVITY("TVDetailsActivity", "TVDetailsActivity", "直播详情页面打开次数"),
    TV_DETAILS_ACTIVITY_COLLECT("TVDetailsActivityCollect", "TVDetailsActivityCollect", "直播详情页点击收藏次数（频道，节目，时间点记录）"),
    TV_DETAILS_ACTIVITY_PUSH_ONTV("TVDetailsActivityPushOnTV", "TVDetailsActivityPushOnTV", "直播详情页点击在电视上打开按钮次数（频道，节目，时间点记录）"),
    LIVE_ACTIVITY_PUSH_ONTV("LiveActivityPushOnTV", "LiveActivityPushOnTV", "直播列表页在电视上打开按钮点击次数（频道，节目，时间点记录）"),
    APP_MAIN_ACTIVITY("AppMainActivity", "AppMainActivity", "应用页面打开次数"),
    KDK_MY_APP_FRAGMENT("KDKMyAppFragment", "KDKMyAppFragment", "我的应用(快点看版)Fragment点击次数"),
    MY_APP_FRAGMENT("MyAppFragment", "MyAppFragment", "我的应用Fragment点击次数"),

    MYAPP_FRAGMENT_ONITEMCLICK("MyAppFragmentOnItemClick", "MyAppFragmentOnItemClick", "通过我的应用将电视上的应用打开的点击次数（应用名称，点击时间点）"),
    ALL_APP_FRAGMENT("AllAppFragment", "AllAppFragment", "发现应用Fragmeng点击次数"),
    GAME_FRAGMENT_DOWNLOAD_APP("GameFragmentDownloadApp", "GameFragmentDownloadApp", "应用列表页下载到电视点击次数（应用名称，点击时间点）"),
    GAME_FRAGMENT_INSTALL_APP("GameFragmentInstallApp", "GameFragmentInstallApp", "应用下载到电视并安装成功的次数，应用名称"),
    APP_DOWNLOAD("AppDownload", "AppDownload", "应用下载事件（应用名称、点击时间点）"),
    APP_DETAIL_ACTIVITY_DOWNLOAD_APP("AppDetailActivityDownloadApp", "AppDetailActivityDownloadApp", "应用详情页下载到电视的点击次数（应用名称、点击时间点）"),
    DISCOVERY_ACTIVITY("DiscoveryActivity", "DiscoveryActivity", "发现页面打开次数"),

    NETWORKVIDEOACTIVITY("NetworkVideoActivity", "NetworkVideoActivity", "全网视频页面打开次数"),
    TOP_CHANNEL_ACTIVITY("TopChannelActivity", "TopChannelActivity", "大家都在看页面显示次数"),
    SELF_ACTIVITY("SelfActivity", "SelfActivity", "我的页面打开次数"),
    /**
     * Value and event id differ here, so a lookup by value "TvRemoterActivity" yields the id
     * "FirRightImageViewOnClick" rather than the key itself.
     */
    TV_REMOTER_ACTIVITY("TvRemoterActivity", "FirRightImageViewOnClick", "遥控器按钮点击次数"),

    APP_VERSION_CODE("AppVersionCode", "AppVersionCode", "当前应用VersionCode"),

    SystemSettingActivity_startUpdateBut("SystemSettingActivity2131756634", "SystemSettingActivity_startUpdateBut", "设置页面 + R.id.startUpdateBut"),
    SystemSettingActivity_sendKeyCode("SystemSettingActivity2131756612", "SystemSettingActivity_sendKeyCode", "设置页面 + R.id.sendKeyCode"),
    SystemSettingActivity_sendKeyCode1("SystemSettingActivity2131756615", "SystemSettingActivity_sendKeyCode1", "设置页面 + R.id.sendKeyCode1"),
    UserActivity_sendKeyCode1("UserActivity2131756615", "UserActivity_sendKeyCode1", "用户页面 + R.id.sendKeyCode1"),
    /**
     * Value and id are the same bare number here, unlike the prefixed entries above it.
     */
    sendKeyCode2("2131756618", "2131756618", "功能： + R.id.sendKeyCode2"),

    //推荐页的影视点击事件（影视名称、点击时间）
    VOD_BANNER_CLICK("VodBannerClick", "VodBannerClick", "推荐页的影视点击事件（影视名称、点击时间）"),

    /**
     * The lone semicolon ends the constant list, which lets every entry above keep a trailing
     * comma.
     */
    ;

    private String desc;
    /**
     * Lookup key that both static searches compare against; every constant passes a string
     * literal, so it is never null.
     */
    private String value;

    private String eventId;

    /**
     * Arguments come as value, eventId, desc, an order different from the field declarations; new
     * constants must follow this constructor order or their ids and values are silently swapped.
     */
    private UMengEventEnum(String value, String eventId, String desc) {
        this.eventId = eventId;
        this.desc = desc;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Returns the first constant in declaration order whose value equals the argument; a null
     * argument matches nothing because equals is called on the constant's value, so it yields
     * UNKNOWN.
     */
    public static UMengEventEnum getCmdByObject(String value) {
        for (UMengEventEnum umee : values()) {
            if (umee.getValue().equals(value)) {
                return umee;
            }
        }
        return UNKNOWN;
    }

    /**
     * Same scan as getCmdByObject but returns only the id, for example "AppVersionCode" gives
     * "AppVersionCode" and an unmatched "foo" gives "UNKNOWN".
     */
    public static String getEventIdByValue(String value){
        for (UMengEventEnum cmd : UMengEventEnum.values()) {
            if (cmd.getValue().equals(value)) {
                return cmd.getEventId();
            }
        }
        return UNKNOWN.getEventId();
    }


}
