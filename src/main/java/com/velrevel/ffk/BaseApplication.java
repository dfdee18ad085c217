/*
 * Application entry point that boots process-wide state and keeps it in static fields read across
 * the app. onCreate stores the instance and main-thread Handler, derives packageType and scanTV
 * from the package name, and sets up logging and the Umeng share platforms. It then opens one
 * SQLite database, builds every DB helper on that single handle, and passes the same handle, the
 * screen size and two URL cache lists to SKServiceAgentConfig. An activity-lifecycle callback
 * counts started activities to detect returns from background. The class also tracks the object
 * last pushed to a TV device and the time of that push.
 */
package com.velrevel.ffk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import com.elvatro.STBManager;
import com.elvatro.dlna.DLNAStatusManager;
import com.elvatro.stbadapte.util.YfpInfo;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.enums.PackageTypeEnum;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.app.download.bean.DownloadInfo;
import com.velrevel.ffk.usercenter.bean.VideoThumbnailBean;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.ffk.utils.ManifestUtil;
import com.velrevel.ffk.vod.db.NetworkVideoBookMarkDBHelper;
import com.velrevel.ffk.vod.db.NetworkVideoSearchHistoryDBHelper;
import com.velrevel.module.ipfs.util.IpfsUtil;
import com.velrevel.transport.framework.SKServiceAgentConfig;
import com.velrevel.transport.framework.enums.TerminalType;
import com.velrevel.transport.iepg.db.BookMarkAndFavoriteDBHelper;
import com.velrevel.transport.iepg.dto.CatalogInfo;
import com.velrevel.transport.iepg.dto.ProgramInfo;
import com.velrevel.transport.searchengine.db.SearchHistoryDBHelper;
import com.velrevel.transport.url.RequestIepgUrls;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.DataReportManager;
import com.velrevel.util.FileUtils;
import com.velrevel.util.ImageCompress;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.db.DatabaseManager;
import com.velrevel.util.db.book.Book;
import com.velrevel.util.db.book.BookDBHelper;
import com.velrevel.util.db.message.PushMsgDBHelper;
import com.velrevel.util.db.message.UserMsgDBHelper;
import com.velrevel.util.log.SKLog;
import com.velrevel.util.remote.RemoteDeviceDBHelper;
import com.velrevel.wk.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 程序入口Application
 */
public class BaseApplication extends Application {

    /**
     * Returns the instance stored at the start of onCreate; before onCreate runs it is null, so
     * anything running earlier, such as attachBaseContext, gets null.
     */
    public static BaseApplication getInstance(){
        return BaseApplication.instance;
    }

    /**
     * Set to true in onCreate only for two package names; nothing in this class resets it.
     */
    public static boolean scanTV = false;

    /**
     * Copy-on-write list, so each iteration walks a snapshot and concurrent adds or removes do not
     * throw ConcurrentModificationException.
     */
    public static List<Book> bookListinfos = new CopyOnWriteArrayList<>();//书架专辑
    /**
     * 是否显示闪屏
     */
    public static boolean splayshGoto=true;


    /**
     * Not initialized here, so it stays null until other code assigns it.
     */
    public static List<VideoThumbnailBean> mDatas;
    public static HashMap<String, List<VideoThumbnailBean>> mGruopMap;
    /**
     * yfp参数
     */
    public static YfpInfo yfpInfo;

    // 日志级别，可被本地配置覆盖
    public static int SKLOGLEVEL = Log.DEBUG;
    
   
    /**
     * 包类型，标识是哪个渠道的包
     */
    public static PackageTypeEnum packageType = PackageTypeEnum.VELREVEL;//默认是歪看自己的包

    /**
     * Read by the start callback: the statistics start event is sent on a return from background
     * only while this is still 0.
     */
    public static long startTime;

    //数据统计
    public static long lastNetWorkHistoryTime;//网络播放记录更新时间


    /**
     * Backing field for getInstance, written once per process in onCreate.
     */
    private static BaseApplication instance;


    public static ICallBack mCallBack;//页面传递实例

    /**
     * Holds the Application itself, set in onCreate, so it is not tied to any Activity's lifetime.
     */
    private static Context mContext;

    /**
     * Created in onCreate with new Handler(), which binds it to the calling thread's Looper;
     * Application.onCreate runs on the main thread, so posted work runs there.
     */
    private static Handler mHandler;



    /**
     * 连接成功的Wifi的SSID
     */
    public static String curWifiSSID;
    /**
     * 连接成功的Wifi的BSSID
     */
    public static String curWifiBSSID;

    /**
     * 是否是遥控器来控制
     */
    public static boolean isIRRemoteControl=false;

    /*home键返回主页面，4G观看蒙版状态*/
    public static long stopMomokanTime = 0;

    public static boolean isYaHa = true;//判断是否需要展示主页引导动画图

    /**
     * 屏幕方向切换标识
     */
    public static boolean isThinkChange = false;

    /**
     * 用于推送机顶盒的临时数据
     */
    public static Map<String,Object> push2TVData =new ConcurrentHashMap<>();

    /**
     * 频道列表信息缓存
     */
    public static Map<String,ProgramInfo> mLiveProgramMaps = new ConcurrentHashMap<>();

    /**
     * 待下载应用
     */
    public static Map<String, DownloadInfo> appDownloads = new HashMap<>();


    public static Activity mainActivity;


    /**
     * 是否安装启用TV端
     */
    public static boolean isInstalledTv = false;


    /**
     * 是否已经发现盒子AP热点
     */
    public static String hasDeviceWifi = null;
    public static String deviceIP = null;//本地网关地址，在存在盒子热点时赋值
    public static String deviceSSID = null;//设备WiFi的SSID
    public static String deviceWifiPwd = null;//设备WiFi的密码

    /**
     * 本地存储的wifi账号密码
     */
    public static String accountId=null;
    public static String accountPwd=null;

    /**
     * 记录手机设置中wifi密码
     * 
     */
    public static String routePwd = null;
    public static String routeSSID = null;

    /**
     * Each DB helper is null until onCreate builds it on the shared mdba database handle.
     */
    public static BookDBHelper bookDBHelper;//书架数据库工作类
    public static BookMarkAndFavoriteDBHelper bookMarkAndFavoriteDBHelper;//书签收藏数据库工作类
    public static SearchHistoryDBHelper searchHistoryDBHelper;
    public static RemoteDeviceDBHelper remoteDeviceDBHelper;
    public static PushMsgDBHelper pushMsgDBHelper;
    public static UserMsgDBHelper userMsgDBHelper;//用户消息
    public static NetworkVideoBookMarkDBHelper networkVideoBookMarkDBHelper;//云媒收藏

    public static NetworkVideoSearchHistoryDBHelper networkVideoSearchHistoryDBHelper;//云媒搜索历史
    /**
     * Opened once in onCreate; its mSQLiteDatabase is shared by every helper and by
     * SKServiceAgentConfig.
     */
    public static DatabaseManager mdba=null;


    /**
     * 是否正在升级
     */
    public static boolean isUpdating = false;

    //用于一些特性的收集，例如收藏短视频监测与反馈
    public static String lastPageName = "";



    /**
     * Starts as UNKNOWN; nothing in this class updates it.
     */
    public static ConnectStateEnum boxConnectState = ConnectStateEnum.UNKNOWN;///设置盒子连接状态

    public static String wifiName;//wifi名称
    public static NetworkInfo.DetailedState wifiState = null;//wifi连接状态
    public static String connectWifiSSID;//已经连接上的WiFi的SSID
    public static boolean pauseAutoConnect = false;//暂停自动连接


    /**
     * Set to true by the stop callback when no activity remains started, and back to false on the
     * next start.
     */
    public static boolean isAPPFromHome = false;//app是否从后台进入前台

    //home退到后台时记录的时间
    public static long homeTime = 0;

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it reaches 0 only
     * when every started activity has stopped; only lifecycle callbacks on the main thread touch
     * it.
     */
    private int appCount;//处于前台(已启动未停止)的Activity数量

    public static boolean isOpenHDMI = false;

    public static Map<String,ArrayList<CatalogInfo>> catalogMap = new HashMap<>();

    public static int vodTabSelectedCount = 0;//点播tab点击次数

    public static boolean isClickAppTab = false;//是否点击了发现tab

    //存储设备AppKey
    public static String boshiDeviceAppKey="";
    /**
     * 标记播控信息是否已经从服务器获取
     */
    public static boolean isPlayApiComplete = false;

    /**
     * Time of the last non-null push to a TV; 0 means nothing is pushed or no device was
     * connected.
     */
    private long hasOpendOnTVTime=0;
    /**
     * 搜索成功后的推送对象-点播
     */
    private Object curOpendOnTVObj = null;

    /**
     * 支持multidex
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes in secondary dex files can be loaded by
        // anything onCreate touches.
        MultiDex.install(this);
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * Order matters: the handler and instance come first so the static getters work during setup,
     * logging is configured before the SDKs start, and the database must be open before the
     * helpers and SKServiceAgentConfig receive its handle.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mHandler = new Handler();
        instance = this;

        // packageType follows the runtime package name; unknown names fall back to VELREVEL.
        packageType = PackageTypeEnum.getEnum(getPackageName());
        // scanTV is true only for these two package names. A build with application id
        // "com.velrevel.scantv" therefore runs with scanTV true.
        if(getPackageName().equals("com.velrevel.scands")||getPackageName().equals("com.velrevel.scantv")){
         scanTV = true;
        }

        // Set after the package checks, so getContext() still returns null up to this point even
        // though getInstance() already works.
        mContext = this;

        /**
         * 初始化一些utils共用的参数
         */
        new WKUtilConfig().setContext(this);

        /**
         * 初始化Log配置
         */
        initLogConfigure();


        /**
         * 友盟初始化
         */
        initUMConfig();

        /**
         * 初始化Geth
         */
        IpfsUtil.initGeth(this);

        //初始化多屏管理
        STBManager.getInstance();
        // Both getInstance results are discarded; the calls are made only for their side effects
        // at startup.
        DLNAStatusManager.getInstance();

        // FFK builds always use the fixed channel "yaha". Other builds use the stored "channelId",
        // falling back to "belnelia" when none is saved.
        if(ApplicationUtil.getVersionType()== VersionTypeEnum.FFK){
            ApplicationUtil.channelId = "yaha";
        }else{
            ApplicationUtil.channelId = SKSharePerfance.getInstance().getString("channelId", "belnelia");
        }


        SKLog.d("BaseApplication", "onCreate");
        /**
         * 打开数据库
         */
        // open() must run before the helpers below, because they all take mdba.mSQLiteDatabase.
        mdba = new DatabaseManager(getApplicationContext());
        mdba.open();

        // All eight helpers receive the same SQLiteDatabase handle opened above.
        bookDBHelper = new BookDBHelper(mdba.mSQLiteDatabase);
        remoteDeviceDBHelper = new RemoteDeviceDBHelper(mdba.mSQLiteDatabase);
        bookMarkAndFavoriteDBHelper = new BookMarkAndFavoriteDBHelper(mdba.mSQLiteDatabase);
        searchHistoryDBHelper = new SearchHistoryDBHelper(mdba.mSQLiteDatabase);
        pushMsgDBHelper = new PushMsgDBHelper(mdba.mSQLiteDatabase);
        userMsgDBHelper = new UserMsgDBHelper((mdba.mSQLiteDatabase));
        networkVideoBookMarkDBHelper=new NetworkVideoBookMarkDBHelper((mdba.mSQLiteDatabase));
        networkVideoSearchHistoryDBHelper=new NetworkVideoSearchHistoryDBHelper((mdba.mSQLiteDatabase));

        /**
         * 屏幕尺寸
         */

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Raw pixel size at startup: for example, width 1080 and height 2340 produce the
        // resolution string "1080*2340" passed to the service config, and it is not recomputed
        // here on rotation.
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;


        /**
         * 清理90天前的用户消息
         */
        userMsgDBHelper.cleanMsgByDate(90);

        /**
         * 初始化和设置服务代理配置
         */

        SKServiceAgentConfig config = SKServiceAgentConfig.getInstance();
        config.setContext(getApplicationContext());
        config.setTerminalType(TerminalType.PHONE);
        // 20*1000 evaluates to 20000.
        config.setTimeout(20*1000);
        config.setResolution(w_screen+"*"+h_screen);
        // Same handle the DB helpers use, so the service layer works on the database those helpers
        // write.
        config.setSqLiteDatabase(mdba.mSQLiteDatabase);
        config.setCustomType(ApplicationUtil.getVersionType());//设置版本类型
        //设置需要缓存的url
        config.addCacheUrls(RequestIepgUrls.GET_SEARCH_LABEL.getValue());//getSearchLabel
        // These URLs go to addCacheUrls, while the channel endpoints below go to the separate
        // addCacheNoUpdateUrls list, so moving a URL between the groups changes which list
        // SKServiceAgentConfig keeps it in.
        config.addCacheUrls(RequestIepgUrls.GET_CATALOG.getValue());//getCatalog
        config.addCacheUrls(RequestIepgUrls.GET_ASSET_LIST.getValue());//getAssetList
        config.addCacheUrls(RequestIepgUrls.GET_RECOMMENDS.getValue());//getRecommends
        config.addCacheUrls(RequestIepgUrls.GET_NETWORK_VIDEO.getValue());//获取云媒播放地址
        config.addCacheUrls(RequestIepgUrls.GET_ASSET_SRC.getValue());//getSrcPlay
        config.addCacheUrls(RequestIepgUrls.GET_ASSET_WEB_PLAYERS.getValue());
        //缓存后不更新的频道接口
        config.addCacheNoUpdateUrls(RequestIepgUrls.GET_CHANNEL_DETAIL.getValue());//getChannelDetail
        config.addCacheNoUpdateUrls(RequestIepgUrls.GET_CHANNEL_TYPES.getValue());//getChannelTypes
        config.addCacheNoUpdateUrls(RequestIepgUrls.GET_CHANNELS.getValue());//getChannels
        config.addCacheNoUpdateUrls(RequestIepgUrls.GET_CHANNEL_PROGRAM.getValue());//getChannelProgram

        /**
         * 数据统计初始化（EPG地址已知），并上报上次运行保存的崩溃日志
         */
        DataReportManager.getmInstance().initializeEvent(this);
        // Runs after initializeEvent; the saved "errorLog" preference is passed as-is and defaults
        // to an empty string when none was saved.
        DataReportManager.getmInstance().reportCrashEvent(this, SKSharePerfance.getInstance().getString("errorLog", ""));

        /**
         * 清理100天前的图片缓存文件
         */
        ImageCompress.removeImageFileByDate(100);

        //客户端时间与服务器时间的差值
        ApplicationUtil.deltatime = SKSharePerfance.getInstance().getLong("deltatime",0);

        // Only the start and stop callbacks do work; the others are empty because the interface
        // requires them.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
                // Example: activities A and B are started (appCount 2); when both stop, the second
                // stop brings appCount to 0 and sets isAPPFromHome, and the next start brings it
                // to 1 and enters this branch. The very first launch skips it because
                // isAPPFromHome starts false.
                if(isAPPFromHome){
                    SKLog.d("【数据统计】","应用由后台到前台");
                    // The start event is sent only when startTime is still 0; the flag below is
                    // cleared either way.
                    if(startTime == 0){
                        DataReportManager.getmInstance().startEvent(com.velrevel.util.WKUtilConfig.mContext);
                    }
                    isAPPFromHome = false;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
                // Only the move to 0 marks the app as backgrounded; a stop while another activity
                // is still started leaves the flag unchanged.
                if (appCount == 0) {
                    isAPPFromHome = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    /**
     * 友盟配置
     */
    public void initUMConfig() {
        //配置微信
        PlatformConfig.setWeixin(getString(R.string.wx_app_id), getString(R.string.wx_secret));
        //配置新浪
        PlatformConfig.setSinaWeibo(getString(R.string.sina_app_key), getString(R.string.sina_app_secret),getString(R.string.sina_redirect_url));
        //配置QQ
        PlatformConfig.setQQZone(getString(R.string.qq_app_id), getString(R.string.qq_app_key));
        // 渠道
        String UMENGChannel = ManifestUtil.getAppMetaData(this, "UMENG_CHANNEL");
        //参数1为Context, 参数2为友盟app key,
        //参数3是channel, 参数4表示设备类型，1表示手机设备，
        //参数5是Push推送消息的secret
        UMConfigure.init(this,getString(R.string.UMENG_APPKEY), UMENGChannel,1,
                getString(R.string.UMENG_MESSAGE_SECRET));


        //获取用户信息时需要授权
        UMShareConfig umShareConfig= new UMShareConfig();
        // A new UMShareConfig that requires authorization before user info is fetched replaces the
        // share config of the UMShareAPI for this context.
        umShareConfig.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(umShareConfig);


    }

    /**
     * 配置Log日志参数
     */
    public void initLogConfigure() {

        // *** 设置本地日志打印的Level
        SKLOGLEVEL = SKSharePerfance.getInstance().getInt("SKLOGLEVEL", SKLOGLEVEL);

        // *** 配置Log：保存在本地/Log/目录下，保存15天
        SKLog.configure(true, SKLOGLEVEL, FileUtils.getExternalStoragePath() + "/Log/", 15);

        // *** 捕捉全局异常
        SKLog.processGlobalException(this);

    }

    /**
     * Returns the stored object only when the version type is FFK; other builds always get null,
     * even after setCurOpendOnTVObj stored something.
     */
    public Object getCurOpendOnTVObj() {
        //非FFK版本返回null
        if(VersionTypeEnum.FFK.equals(ApplicationUtil.getVersionType())){
            return curOpendOnTVObj;
        }else{
            return null;
        }
    }

    /**
     * 记录推送到电视的对象及推送时间，未连接设备时清空
     * @param curOpendOnTVObj
     */
    public void setCurOpendOnTVObj(Object curOpendOnTVObj) {
        // With no current device, the object and the time are both cleared and no event is posted.
        if(STBManager.getInstance().getCurrentDevice() == null){
            this.curOpendOnTVObj = null;
            hasOpendOnTVTime = 0;
        }else{
            // A value that SKTextUtil.isNull reports as null is still stored but resets the time
            // to 0; otherwise the time becomes the current time from ApplicationUtil.
            if(SKTextUtil.isNull(curOpendOnTVObj)){
                hasOpendOnTVTime = 0;
            }else{
                hasOpendOnTVTime = ApplicationUtil.getCurrentTimeMills();
            }
            this.curOpendOnTVObj=curOpendOnTVObj;
            // EventAction code 7006 is posted on the default EventBus after every store while a
            // device is connected, including stores of a null-like value.
            EventBus.getDefault().post(new EventAction(7006));
        }
    }

    /**
     * Returns 0 when nothing is pushed or when no device was connected at the last set.
     */
    public long getOpendOnTvTime() {
        return hasOpendOnTVTime;
    }

    /**
     * True only when homeTime is non-zero and more than tag milliseconds have passed since it: for
     * example, homeTime 1000, now 5000 and tag 3000 give 4000 > 3000, so the result is true, while
     * homeTime 0 always gives false.
     */
    public static boolean checkAppHomeDuration(long tag){
        return !(homeTime == 0) && System.currentTimeMillis() - homeTime > tag;
    }
}
