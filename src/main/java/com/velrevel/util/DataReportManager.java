/*
 * Builds usage-statistics events and sends them through one shared manager object. Most public
 * methods check their key argument, fill a Content payload, and wrap it in an EventInfo with a tag
 * and the current date. They then pass it to StatisticsManager together with the shared
 * ApplicationUtil.header. initHeader, which initializeEvent runs first, sets the StatisticsManager
 * base URL and that header; until it has run, ApplicationUtil.header may still be null when other
 * reports read it. The app's run time passes through BaseApplication.startTime, set by startEvent
 * and read and reset by exit, and the page trail passes through BaseApplication.lastPageName,
 * written by pageStart and pageEnd and read by exit. The two on-time methods skip
 * StatisticsManager and post a single event to a configured URL through reportData.
 */
package com.velrevel.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belnelia.statistics.StatisticsManager;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.json.StatisticalInfo.EventInfo;
import com.belnelia.statistics.utils.HeaderUtil;
import com.belnelia.statistics.utils.LogUtil;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.enums.StatisticsEventEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.skmanager.SKManager;
import com.velrevel.transport.datareport.dto.Content;
import com.velrevel.transport.framework.SKServiceAgentConfig;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.util.log.SKLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计管理类
 * <p/>
 * 通过该管理器统一管理需要统计上传的事件
 */
public class DataReportManager {
    /**
     * Log tag, also used as the OkHttp request tag in reportData.
     */
    public static final String TAG = DataReportManager.class.getName();

    /**
     * 直播来源页面=首页
     */
    public static final String LIVE_PAGE_1 = "1";

    /**
     * 直播来源页面=终端开机页
     */
    public static final String LIVE_PAGE_2 = "2";

    /**
     * 直播来源页面=广告图
     */
    public static final String LIVE_PAGE_3 = "3";

    /**
     * 直播来源页面=搜索页
     */
    public static final String LIVE_PAGE_4 = "4";

    /**
     * 直播来源页面=直播分类列表页
     */
    public static final String LIVE_PAGE_5 = "5";

    /**
     * 直播播放类型=直播
     */
    public static final String LIVE_TYPE_1 = "1";

    /**
     * 直播播放类型=回看
     */
    public static final String LIVE_TYPE_2 = "2";

    /**
     * 直播播放类型=点播
     */
    public static final String LIVE_TYPE_3 = "3";

    /**
     * Private, so instances come only from getmInstance.
     */
    private DataReportManager() {
    }

    /**
     * Shared instance, filled lazily by getmInstance.
     */
    private static DataReportManager mInstance;

    /**
     * Returns the shared instance, creating it on the first call that finds mInstance null.
     */
    public static DataReportManager getmInstance() {
        if (null == mInstance) {
            synchronized (DataReportManager.class) {
                mInstance = new DataReportManager();
            }
        }
        return mInstance;
    }

    /**
     * 数据统计初始化
     */
    public void initHeader(Context cx) {
        // The statistics server base is the EPG URL saved in preferences under the EPG_URL key,
        // with "/" appended before it goes to StatisticsManager.init, so a stored "base" becomes
        // "base/"; with nothing stored, init receives just "/".
        String iepgUrl = SKSharePerfance.getInstance().getString(ServiceType.EPG_URL.getValue(),"");
        StatisticsManager.init(iepgUrl + "/");
        StatisticsManager.getInstance(cx).setCatchUncaughtExceptions(false);
        SKLog.d("【数据统计】数据统计Header初始化  IEPG="+ iepgUrl);

        // The header is built once and then reused: device id, serial and terminal type "3" are
        // set only on that first build, while appkey and user id below are rewritten on every
        // call.
        if (null == ApplicationUtil.header) {
            ApplicationUtil.header = HeaderUtil.build(cx);
            ApplicationUtil.header.setDev_sn(DeviceUUID.getDeviceId());
            ApplicationUtil.header.setTerminalType("3");
            ApplicationUtil.header.setDev_id(DeviceUUID.getDeviceId());
        }

        ApplicationUtil.header.setAppkey(ApplicationUtil.getPhoneAppkey());

        // An absent "userId" preference gives an empty user id rather than null.
        ApplicationUtil.header.setUser_id(SKSharePerfance.getInstance().getString("userId", ""));

        SKLog.d(TAG, ApplicationUtil.header.toString());
        // Handing the header to onResume comes last, so the library sees the refreshed appkey and
        // user id.
        StatisticsManager.getInstance(cx).onResume(ApplicationUtil.header);
    }

    /**
     * 【上报】数据统计事件上报（终端的基础参数上报）
     */
    public void initializeEvent(Context cx) {
        // initHeader runs first so the header carries current appkey and user id before the
        // initialize event is queued.
        initHeader(cx);
        SKLog.d("【数据统计】视客初始化事件");
        Content content = new Content();
        content.setResolution(SKServiceAgentConfig.getInstance().getResolution());

        content.setDev_brand(PackageUtils.getDevBrand());
        content.setDev_model(PackageUtils.getDevModel());
        content.setDev_name(PackageUtils.getDevName());

        String access = null;
        // Maps the numeric network status to a label: 0 is the not-connected label, 1 wifi, 2 to 4
        // the mobile generations; any other code falls to default and leaves access null in the
        // payload.
        switch (PackageUtils.getNetStatus(cx)) {
            case 0: {
                access = "未联网";
                break;
            }
            case 1: {
                access = "wifi";
                break;
            }
            case 2: {
                access = "2G";
                break;
            }
            case 3: {
                access = "3G";
                break;
            }
            case 4: {
                access = "4G";
                break;
            }
            default:
                break;
        }
        content.setAccess(access);

        // Location and carrier fields come from preferences stored under the "third_*" keys; a
        // missing key yields an empty string, never null.
        String countryID = SKSharePerfance.getInstance().getString("third_country_id", "");
        String countryName = SKSharePerfance.getInstance().getString("third_country_name", "");
        String areaID = SKSharePerfance.getInstance().getString("third_area_id", "");
        String areaName = SKSharePerfance.getInstance().getString("third_area_name", "");
        String regionID = SKSharePerfance.getInstance().getString("third_region_id", "");
        String regionName = SKSharePerfance.getInstance().getString("third_region_name", "");
        String cityID = SKSharePerfance.getInstance().getString("third_city_id", "");
        String cityName = SKSharePerfance.getInstance().getString("third_city_name", "");
        SKSharePerfance.getInstance().getString("third_ip", "");
        String carrier = SKSharePerfance.getInstance().getString("third_isp", "");

        content.setCountry(countryName);
        content.setCountry_id(countryID);
        content.setArea(areaName);
        content.setArea_id(areaID);
        content.setCity(cityName);
        content.setCity_id(cityID);
        content.setRegion(regionName);
        content.setRegion_id(regionID);
        // The IP is read from NetworkUtil at the moment of the call.
        content.setIp(NetworkUtil.getLocalHostIp());
        content.setCarrier(carrier);
        SKLog.d("【数据统计】数据统计初始化事件 内容=" + content.toString());

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        eventInfo.setTag("initialize");
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        eventInfo.setContent(content);

        // Sends the initialize event, then startEvent sends "start" and stamps
        // BaseApplication.startTime, which exit later uses for the run length.
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        startEvent(cx);
    }

    /**
     * 【上报】应用退出事件上报
     */
    public void exit(Context cx) {
        // Runs only while a start time is recorded, that is after startEvent and before an earlier
        // exit reset it to 0, so a second exit in a row sends nothing.
        long startTime = BaseApplication.startTime;
        long endTime = System.currentTimeMillis();
        if (startTime != 0 && endTime != 0) {

            try {
                SKLog.d("【数据统计】应用开始时间=" + startTime + " 页面结束时间=" + endTime);

                // The duration comes from SKTimeUtils.getEventDuration over the two millisecond
                // stamps.
                long duration = SKTimeUtils.getEventDuration(startTime, endTime);
                SKLog.d("APP结束事件统计时长：" + duration);

                // The page being left is BaseApplication.lastPageName mapped through
                // StatisticsEventEnum; a null or UNKNOW result leaves pageName null in the
                // payload.
                String pageKey = null;
                StatisticsEventEnum eventEnum = StatisticsEventEnum.getkeyByName(BaseApplication.lastPageName);
                if (eventEnum != null && eventEnum != StatisticsEventEnum.UNKNOW) {
                    pageKey = eventEnum.getPageKey();
                }
                EventInfo<Content> eventInfo = new EventInfo<Content>();
                Content content = new Content();
                content.setPageName(pageKey);
                content.setDurationTime(duration);
                eventInfo.setContent(content);
                eventInfo.setTag("exit");
                eventInfo.setTime(LiveTimeUtils.getCurrentDate());
                StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo, true);
                SKLog.d("【数据统计】视客退出事件");

            } catch (Exception e) {
                SKLog.e(e);
            } finally {
                // The finally block runs even if building or sending failed: it stamps homeTime
                // and zeroes startTime, so no further run length is counted until startEvent is
                // called again.
                BaseApplication.homeTime = System.currentTimeMillis();
                BaseApplication.startTime = 0L;
            }
        }
    }

    /**
     * 【上报】应用启动事件上报，并记录开始时间
     */
    public void startEvent(Context cx) {

        try {
            // The start event carries no Content, only its tag and time.
            EventInfo<Content> startInfo = new EventInfo<Content>();
            startInfo.setTag("start");
            startInfo.setTime(LiveTimeUtils.getCurrentDate());
            StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, startInfo);
        } catch (Exception e) {
            SKLog.e(e);
        } finally {
            // Set in finally, so the start time is recorded even if sending throws; exit depends
            // on this value being nonzero.
            BaseApplication.startTime = System.currentTimeMillis();
        }
    }

    /**
     * 【上报】进入影视详情事件上报
     */
    public void detailVod(Context cx, String firstCategoryID, String secondCategoryID, String assetId) {

        // An asset id that SKTextUtil.isNull rejects means no event. The category ids are copied
        // only when non-null, so an empty string is still set.
        if (SKTextUtil.isNull(assetId)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        if (firstCategoryID != null) {
            content.setFirstCategoryID(firstCategoryID);
        }
        if (secondCategoryID != null) {
            content.setSecondCategoryID(secondCategoryID);
        }
        content.setAssetId(assetId);

        eventInfo.setTag("detailVod");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】进入影视详情事件  影视ID=" + assetId);
    }

    /**
     * 【上报】点击影视收藏事件上报
     */
    public void favoriteVod(Context cx, String assetId) {
        if (SKTextUtil.isNull(assetId)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setAssetId(assetId);

        eventInfo.setTag("favoriteVod");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】影视收藏事件  影视ID=" + assetId);
    }

    /**
     * 【上报】影视投屏事件上报
     */
    public void startVod(Context cx, String firstCategoryID, String secondCategoryID, String assetId, String playMode) {

        // Same guard and category handling as detailVod.
        if (SKTextUtil.isNull(assetId)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        if (firstCategoryID != null) {
            content.setFirstCategoryID(firstCategoryID);
        }
        if (secondCategoryID != null) {
            content.setSecondCategoryID(secondCategoryID);
        }
        content.setAssetId(assetId);
        // A playMode rejected by SKTextUtil.isNull is reported as "tv"; for example null becomes
        // "tv", while "phone" stays "phone".
        content.setPlayMode(SKTextUtil.isNull(playMode) ? "tv" : playMode);

        eventInfo.setTag("startVod");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】影视投屏事件  影视ID=" + assetId);
    }

    /**
     * 【上报】退出影视播放事件上报
     */
    public void exitVod(Context cx, String assetId, long startTime, String playMode) {
        // No asset id means no event.
        if (SKTextUtil.isNull(assetId)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setAssetId(assetId);
        // startTime is the play start in epoch milliseconds and the duration is whole seconds,
        // truncated: a start 90,500 ms ago gives 90. A startTime of 0 yields the seconds since the
        // epoch.
        content.setDurationTime((System.currentTimeMillis() - startTime) / 1000);
        content.setPlayMode(SKTextUtil.isNull(playMode) ? "tv" : playMode);

        eventInfo.setTag("exitVod");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
    }

    /**
     * 【上报】打开应用（即应用介绍页面）事件上报
     */
    public void detailApp(Context cx, String categoryID, String subjectID, String panelID, String panelType, String packageName, String appID) {

        // Needs at least one of packageName or appID. Category, subject, panel and panel type are
        // skipped only when null, so empty strings are still set, unlike startApp, which filters
        // them with SKTextUtil.isNull.
        if (SKTextUtil.isNull(packageName) && SKTextUtil.isNull(appID)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        if (categoryID != null) {
            content.setCategoryID(categoryID);
        }
        if (subjectID != null) {
            content.setSubjectID(subjectID);
        }
        if (panelID != null) {
            content.setPanelID(panelID);
        }
        if (panelType != null) {
            content.setPanelType(panelType);
        }
        // Package name and app id each go in only when SKTextUtil.isNull passes, so one of the two
        // may be absent from the payload.
        if (!SKTextUtil.isNull(packageName)) {
            content.setPackageName(packageName);
        }
        if (!SKTextUtil.isNull(appID)) {
            content.setAppID(appID);
        }

        eventInfo.setTag("detailApp");
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        eventInfo.setContent(content);
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】打开应用详情事件 应用包名/应用id =" + packageName + "/ " + appID);
    }

    /**
     * 【上报】进入应用专题页面事件上报
     */
    public void detailSubject(Context cx, String subjectID, String panelID, String panelType) {

        // The subject id is required; panel type and panel id are optional and set when non-null.
        if (SKTextUtil.isNull(subjectID)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setSubjectID(subjectID);
        if (panelType != null) {
            content.setPanelType(panelType);
        }
        if (panelID != null) {
            content.setPanelID(panelID);
        }

        eventInfo.setTag("detailSubject");
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        eventInfo.setContent(content);
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】打开应用专题页面事件 专题ID =" + subjectID);
    }

    /**
     * 【上报】点击应用收藏事件上报
     */
    public void favoriteApp(Context cx, String packageName, String appID) {

        // Either identifier is enough; each one present is copied.
        if (SKTextUtil.isNull(packageName) && SKTextUtil.isNull(appID)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        if (!SKTextUtil.isNull(packageName)) {
            content.setPackageName(packageName);
        }
        if (!SKTextUtil.isNull(appID)) {
            content.setAppID(appID);
        }

        eventInfo.setTag("favoriteApp");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】应用收藏事件 应用包名/应用id =" + packageName + "/ " + appID);
    }

    /**
     * 【上报】点击应用启动（投屏）事件上报
     */
    public void startApp(Context cx, String categoryID, String subjectID, String panelID, String panelType, String packageName, String appID) {

        // Same requirement as detailApp, but every optional field here is filtered with
        // SKTextUtil.isNull, so empty values are left out.
        if (SKTextUtil.isNull(packageName) && SKTextUtil.isNull(appID)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        if (!SKTextUtil.isNull(packageName)) {
            content.setPackageName(packageName);
        }
        if (!SKTextUtil.isNull(appID)) {
            content.setAppID(appID);
        }
        if (!SKTextUtil.isNull(categoryID)) {
            content.setCategoryID(categoryID);
        }
        if (!SKTextUtil.isNull(subjectID)) {
            content.setSubjectID(subjectID);
        }
        if (!SKTextUtil.isNull(panelID)) {
            content.setPanelID(panelID);
        }
        if (!SKTextUtil.isNull(panelType)) {
            content.setPanelType(panelType);
        }

        eventInfo.setTag("startApp");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】应用投屏事件 应用包名/应用id =" + packageName + "/ " + appID);
    }

    /**
     * 【上报】退出应用投屏事件上报
     */
    public void exitApp(String packageName, String appID) {

        // Takes no Context, so the send below uses WKUtilConfig.mContext.
        if (SKTextUtil.isNull(packageName) && SKTextUtil.isNull(appID)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        if (!SKTextUtil.isNull(packageName)) {
            content.setPackageName(packageName);
        }
        if (!SKTextUtil.isNull(appID)) {
            content.setAppID(appID);
        }

        eventInfo.setTag("exitApp");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(WKUtilConfig.mContext).onEvent(ApplicationUtil.header, eventInfo);

        SKLog.d("【数据统计】应用退出投屏事件 应用包名/应用id =" + packageName + "/ " + appID);
    }

    /**
     * 【上报】搜索点击事件上报
     */
    public void search(Context cx, String keyword) {

        // A keyword rejected by SKTextUtil.isNull means no event.
        if (SKTextUtil.isNull(keyword)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        // The type is fixed to the semicolon-separated list of all four result kinds, unlike
        // clickSearch, which passes the caller's type.
        content.setType("asset;appInfo;program;channel");
        content.setKeyWord(keyword);

        eventInfo.setTag("search");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】搜索点击事件 搜索的内容=" + keyword);
    }

    /**
     * 【上报】无搜索结果事件上报
     */
    public void noSearch(Context cx, String keyword) {

        if (SKTextUtil.isNull(keyword)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        // Same fixed type list as search; only the tag differs.
        content.setType("asset;appInfo;program;channel");
        content.setKeyWord(keyword);

        eventInfo.setTag("noSearch");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】无搜索结果事件  搜索内容=" + keyword);
    }

    /**
     * 【上报】搜索结果点击事件上报
     */
    public void clickSearch(Context cx, String keyName, String type) {

        // The result name is required; type is copied as given and may be null.
        if (SKTextUtil.isNull(keyName)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setType(type);
        content.setKeyWord(keyName);

        eventInfo.setTag("clickSearch");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】搜索结果点击事件  搜索结果名=" + keyName + "搜索结果类型=" + type);
    }

    /**
     * 【上报】直播投屏事件上报
     * <p>
     * 参数解释：
     * page=来源页面，见 LIVE_PAGE_*
     * type="1"直播、"2"回看、"3"点播
     */
    public void live(Context cx, String page, String type, String serID, String channelID, String programName, String startTime) {
        // Needs a channel id or a series id. Null text fields are sent as empty strings, so the
        // payload always carries type, serId, channelID, page and programName.
        if (SKTextUtil.isNull(channelID) && SKTextUtil.isNull(serID)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setType(type == null ? "" : type);
        content.setSerId(serID == null ? "" : serID);
        content.setChannelID(channelID == null ? "" : channelID);
        content.setPage(page == null ? "" : page);
        content.setProgramName(programName == null ? "" : programName);
        // A duration is added only when a start time string is given; SKTimeUtils.getDuration
        // measures it from that string to the current date string from LiveTimeUtils.
        if (!SKTextUtil.isNull(startTime)) {
            content.setDurationTime(SKTimeUtils.getDuration(startTime, LiveTimeUtils.getCurrentDate()));
        }

        eventInfo.setTag("live");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】直播投屏事件  节目=" + programName + "节目serId=" + serID + "节目channelId=" + channelID);
    }


    /**
     * 直播收看时长实时上报
     */
    public void liveontime(String channelID, String type, String channelcode, String programname, long duration) {
        // Requires channelID or channelcode. Unlike live, this event is posted straight to the
        // on-time endpoint through reportData rather than queued with StatisticsManager.
        if (SKTextUtil.isNull(channelID) && SKTextUtil.isNull(channelcode)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setType(type == null ? "" : type);
        content.setChannelID(channelID == null ? "" : channelID);
        content.setProgramName(programname == null ? "" : programname);
        // duration is passed through unchanged, in whatever unit the caller measured.
        content.setDurationTime(duration);

        eventInfo.setTag("liveontime");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        reportData(eventInfo);
    }

    /**
     * 实时上报到数据中心IDC
     *
     * @param playTypeEnum 播放类型，回看时上报 tsontime，否则上报 liveontime
     * @param channelID   频道ID
     * @param pageType    页面类型
     * @param channelType 类型
     * @param channelCode 频道编码
     * @param programName 节目名称
     * @param duration    持续时间
     */
    public void reportOnTime(PlayTypeEnum playTypeEnum, String channelID, String pageType, String channelType, String channelCode, String programName, long duration) {
        // Same guard as liveontime. Null strings become empty strings, except pageType, which is
        // set as given.
        if (SKTextUtil.isNull(channelID) && SKTextUtil.isNull(channelCode)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();

        Content content = new Content();
        content.setType(channelType == null ? "" : channelType);
        content.setChannelID(channelID == null ? "" : channelID);
        content.setChannelCode(channelCode == null ? "" : channelCode);
        content.setProgramName(programName == null ? "" : programName);
        content.setPage(pageType);
        content.setDurationTime(duration);

        // PLAYBACK gives the tag "tsontime"; any other value, null included, gives "liveontime".
        if (playTypeEnum == PlayTypeEnum.PLAYBACK) {
            eventInfo.setTag("tsontime");
        } else {
            eventInfo.setTag("liveontime");
        }

        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        reportData(eventInfo);
        SKLog.d("【数据统计】", "实时上报 duration=" + duration + " programName=" + programName + " tag=" + eventInfo.getTag());
    }

    /**
     * 实时上报事件
     *
     * @param eventInfo
     */
    private void reportData(StatisticalInfo.EventInfo<Content> eventInfo) {
        // Wraps the single event and the shared header in a StatisticalInfo, which Gson turns into
        // the JSON body.
        StatisticalInfo statisticalInfo = new StatisticalInfo();

        List<StatisticalInfo.EventInfo> listEvents = new ArrayList<StatisticalInfo.EventInfo>();
        listEvents.add(eventInfo);

        statisticalInfo.setEvent(listEvents);
        statisticalInfo.setHeader(ApplicationUtil.header);

        // The endpoint is the IDC_ONTIME_URL preference with "/collect" appended, so a stored
        // "base" becomes "base/collect"; with nothing stored the event is dropped after a log
        // line.
        String configUrl = SKSharePerfance.getInstance().getString(ServiceType.IDC_ONTIME_URL.getValue(), "");

        if (TextUtils.isEmpty(configUrl)) {
            SKLog.d(TAG, "report url is null");
            return;
        }

        configUrl += "/collect";

        JSONObject info = null;
        try {
            // The Gson output is parsed again into a JSONObject; if that parse throws
            // JSONException the event is dropped.
            info = new JSONObject(new Gson().toJson(statisticalInfo, StatisticalInfo.class));
            SKLog.d(TAG, "info : " + info);
        } catch (JSONException e) {
            SKLog.e(TAG, "JSONException");
            return;
        }

        SKLog.d(TAG, "report configUrl : " + configUrl);

        if (TextUtils.isEmpty(configUrl)) {
            SKLog.d(TAG, "report url is null");
            return;
        }
        // The callback only logs; a failed post is neither retried nor queued, so that event is
        // lost.
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e(TAG, "report error : " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d(TAG, "report response : " + response);
            }
        };

        // Posts the JSON text as application/json in UTF-8; any exception while building or
        // starting the request is printed and swallowed.
        try {
            OkHttpUtils
                    .postString()
                    .tag(TAG)
                    .url(configUrl)
                    .content(info.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 【上报】直播节目收藏
     */
    public void favoriteLive(Context cx, String serId, String channelID) {
        // Needs serId or channelID; null values are sent as empty strings.
        if (SKTextUtil.isNull(channelID) && SKTextUtil.isNull(serId)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setSerId(serId == null ? "" : serId);
        content.setChannelID(channelID == null ? "" : channelID);

        eventInfo.setTag("favoriteLive");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.d("【数据统计】节目收藏事件 节目channelId=" + ApplicationUtil.channelId);
    }

    /**
     * 【上报】页面开始统计事件上报
     */
    public void pageStart(Context cx, String lastPageName, String pageName) {
        // Without a page name nothing is looked up or sent.
        if (SKTextUtil.isNull(pageName))
            return;

        String fromPageKey = null;
        // Both names are turned into page keys through StatisticsEventEnum, where a null or UNKNOW
        // result means no key. A missing source key only omits fromPageName, but a missing target
        // key drops the event.
        StatisticsEventEnum eventEnum = StatisticsEventEnum.getkeyByName(lastPageName);
        if (eventEnum != null && eventEnum != StatisticsEventEnum.UNKNOW) {
            fromPageKey = eventEnum.getPageKey();
        }

        String pageKey = null;
        StatisticsEventEnum eventEnumTo = StatisticsEventEnum.getkeyByName(pageName);
        if (eventEnumTo != null && eventEnumTo != StatisticsEventEnum.UNKNOW) {
            pageKey = eventEnumTo.getPageKey();
        }

        if (SKTextUtil.isNull(pageKey))
            return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        if (fromPageKey != null) {
            content.setFromPageName(fromPageKey);
        }
        content.setPageName(pageKey);

        eventInfo.setTag("pageStart");
        // A null Context falls back to WKUtilConfig.mContext, so callers without one can still
        // report.
        if (null == cx) {
            cx = WKUtilConfig.mContext;
        }
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);

        // lastPageName is filled here only while it is empty, which covers the first page;
        // otherwise pageEnd updates it.
        if (SKTextUtil.isNull(BaseApplication.lastPageName)) {
            BaseApplication.lastPageName = pageName;
        }

        SKLog.d("【数据统计】页面开始统计事件 上一个页面 =" + lastPageName + ", 打开的页面=" + pageName);
    }

    /**
     * 【上报】页面结束统计事件上报
     *
     * @param startTime 页面开始时间，用于计算停留时长
     */
    public void pageEnd(Context cx, String pageName, long startTime) {
        // Without a page name the call ends before any lookup.
        if (SKTextUtil.isNull(pageName)) return;
        if (SKTextUtil.isNull(startTime)) return;

        String pageKey = null;
        StatisticsEventEnum eventEnum = StatisticsEventEnum.getkeyByName(pageName);
        if (eventEnum != null && eventEnum != StatisticsEventEnum.UNKNOW) {
            pageKey = eventEnum.getPageKey();
        }

        // A page without a StatisticsEventEnum key is neither reported nor stored as lastPageName,
        // because this return comes before that assignment.
        if (SKTextUtil.isNull(pageKey)) return;

        // startTime is the moment the page opened. The stay is in whole seconds, truncated.
        // Example: opened 45,900 ms ago gives 45.
        long time = (System.currentTimeMillis() - startTime) / 1000;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setPageName(pageKey);
        content.setDurationTime(time);

        eventInfo.setTag("pageEnd");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.i(TAG, "pageEnd()");
        // The page just ended becomes lastPageName, which exit reads to name the page the app was
        // left from.
        BaseApplication.lastPageName = pageName;
    }

    /**
     * 【上报】盒子链接成功事件上报，1分钟之内的重复上报会被过滤
     */
    public void deviceConnect(Context cx, String channelNo, String devID, String appkey, String connectMode) {
        // The dedupe key joins channelNo and devID, so each box and device pair has its own timer;
        // a null part appears as "null" in the key.
        String key = "deviceConnect_" + channelNo + "_" + devID;
        long lastReportTime = SKSharePerfance.getInstance().getLong(key, 0);
        // A stored 0 means never reported. Otherwise a report is dropped when under 60,000 ms have
        // passed: last 1,000,000 and now 1,030,000 differ by 30,000 and are filtered, while now
        // 1,070,000 (70,000) goes through.
        if (lastReportTime != 0) {
            if (System.currentTimeMillis() - lastReportTime < 60000) {
                SKLog.i("【数据统计】过滤1分钟之内的重复上报事件 盒子channel=" + channelNo + "设备id" + devID);
                return;
            }
        }
        SKLog.d("【数据统计】盒子链接成功事件 盒子channel=" + channelNo + "设备id" + devID);

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setChannel(channelNo);
        content.setDev_id(devID);
        content.setAppkey(appkey);
        content.setConnectMode(connectMode);

        eventInfo.setTag("deviceConnect");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        // The send time is what the one-minute filter above reads.
        SKSharePerfance.getInstance().putLong(key, System.currentTimeMillis());
        SKLog.i("deviceConnect()");

        // The follow-up boxInfo call on SKManager runs only when devID passes SKTextUtil.isNull.
        if (!SKTextUtil.isNull(devID)) {

            SKManager.getInstance().boxInfo("盒子链接成功之后上报");
        }
    }

    /**
     * 【上报】进入图文(h5软文)页面事件上报
     */
    public void startImageTextEvent(Context cx, String resourceCode) {
        // A resource code rejected by SKTextUtil.isNull means no event.
        if (SKTextUtil.isNull(resourceCode)) return;

        SKLog.d("【数据统计】进入图文(h5软文)页面事件  resourceCode=" + resourceCode);
        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setImageTextID(resourceCode);

        eventInfo.setTag("startImageText");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.i(TAG, "startImageTextEvent()");
    }

    /**
     * 【上报】图文(h5软文)页面到影视详情事件上报
     */
    public void detailImageTextEvent(Context cx, String resourceCode) {
        // Same resource-code guard as startImageTextEvent; only the tag differs.
        if (SKTextUtil.isNull(resourceCode)) return;

        SKLog.d("【数据统计】软文页面到影视详情页面事件  resourceCode=" + resourceCode);
        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setImageTextID(resourceCode);

        eventInfo.setTag("detailImageText");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.i("detailImageTextEvent()");
    }

    /**
     * 【上报】图文(h5软文)页面分享事件上报
     */
    public void shareImageTextEvent(Context cx, String resourceCode, String shareChannel) {
        // Both the resource code and the share channel are required.
        if (SKTextUtil.isNull(resourceCode)) return;
        if (SKTextUtil.isNull(shareChannel)) return;

        SKLog.d("【数据统计】软文页面分享事件  分享渠道=" + shareChannel);
        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setImageTextID(resourceCode);
        content.setShareChannel(shareChannel);

        eventInfo.setTag("shareImageText");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.i(TAG, "shareImageTextEvent()");
    }

    /**
     * 【上报】图文(h5软文)页面关闭事件上报
     */
    public void exitImageTextEvent(Context cx, String resourceCode, long time) {
        if (SKTextUtil.isNull(resourceCode)) return;

        SKLog.d("【数据统计】软文页面关闭事件  资源码=" + resourceCode);
        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setImageTextID(resourceCode);
        // The duration is added only when SKTextUtil.isNull accepts time, and it goes in as given,
        // with no unit conversion.
        if (!SKTextUtil.isNull(time)) {
            content.setDurationTime(time);
        }

        eventInfo.setTag("exitImageText");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);
        SKLog.i("exitImageTextEvent");
    }

    /**
     * 【上报】app应用升级事件上报
     */
    public void appUpdateEvent(Context cx, String app_ver) {
        // The version string is required and is the only content field.
        if (SKTextUtil.isNull(app_ver)) return;

        EventInfo<Content> eventInfo = new EventInfo<Content>();
        Content content = new Content();
        content.setApp_ver(app_ver);

        eventInfo.setTag("versionUpgrade");
        eventInfo.setContent(content);
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        StatisticsManager.getInstance(cx).onEvent(ApplicationUtil.header, eventInfo);

    }

    /**
     * 【上报】应用崩溃事件上报
     */
    public void reportCrashEvent(Context cx, String crashDetail) {
        if (SKTextUtil.isNull(crashDetail)) return;

        ClientErrorContent content = new ClientErrorContent();
        // The summary is the text before the first "\n\t", so "java.lang.IllegalStateException:
        // boom\n\tat a.B.c(B.java:5)" gives "java.lang.IllegalStateException: boom". Text without
        // that separator is used whole, and an empty first part becomes "error".
        String[] crashDetails=crashDetail.split("\n\t");
        if (!SKTextUtil.isNull(crashDetails[0])) {

            content.setSummary(crashDetails[0]);
        }else{

            content.setSummary("error");
        }
        SKLog.d("【数据统计】应用崩溃事件  原因=" + content.getSummary());
        // The full crash text always goes into detail, whatever the summary became.
        content.setDetail(crashDetail);

        // A raw EventInfo is used because the content here is ClientErrorContent, not Content.
        EventInfo eventInfo = new EventInfo();
        eventInfo.setTime(LiveTimeUtils.getCurrentDate());
        eventInfo.setTag("clientError");
        eventInfo.setContent(content);

        StatisticsManager.getInstance(cx).onEvent(null, eventInfo);//传递空的header
        // The "errorLog" preference is overwritten only after onEvent returns; if anything above
        // throws, the stored value stays.
        SKSharePerfance.getInstance().putString("errorLog", "");
    }

    /**
     * Payload for the clientError event, holding the one-line summary and the full crash text that
     * reportCrashEvent fills in.
     */
    static class ClientErrorContent implements Serializable {
        private String summary;//error原因
        private String detail;//error详情

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
