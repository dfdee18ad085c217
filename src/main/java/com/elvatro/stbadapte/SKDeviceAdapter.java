/*
 * Finds set-top boxes on the Wi-Fi network, connects to one, and routes app management, key
 * presses and playback to it through STBHelperManager. A search thread feeds each answering ip and
 * port into addDevice, which merges entries by IP into the static deviceList and may auto-connect
 * to the saved history device. connectDevice pings the box to set up a weak device, then asks the
 * helper to connect and arms a Handler timeout; the helper's "connected" callback runs
 * connectSuccess, which makes tempDevice the currentDevice. The helper callbacks registered in
 * init are rebroadcast as EventBus EventAction codes.
 */
package com.elvatro.stbadapte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.elvatro.STBManager;
import com.elvatro.been.APPInfo;
import com.elvatro.dlna.DLNAStatusManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.dlna.devicelist.DeviceUtils;
import com.elvatro.dlna.devicelist.DlnaDeviceManager;
import com.elvatro.stbadapte.sk.device.DeviceRC;
import com.elvatro.stbadapte.sk.device.ScanDeviceListener;
import com.elvatro.stbadapte.sk.tvengine.STBHelperManager;
import com.elvatro.stbadapte.sk.tvengine.constant.Constant;
import com.elvatro.stbadapte.sk.tvengine.constant.UrlManager;
import com.elvatro.stbadapte.sk.tvengine.listener.AppInfoListener;
import com.elvatro.stbadapte.sk.tvengine.listener.InstallListener;
import com.elvatro.stbadapte.sk.tvengine.listener.STBhelperListener;
import com.elvatro.stbadapte.sk.tvengine.protocol.RemoteControlUtil;
import com.elvatro.stbadapte.sk.tvengine.protocol.SkyworthTVUtil;
import com.elvatro.stbadapte.sk.tvengine.protocol.YunOsRemoteControl;
import com.elvatro.stbadapte.util.DeviceHeartBeatThread;
import com.elvatro.stbadapte.util.SKDeviceUtil;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.app.download.bean.DownloadInfo;
import com.velrevel.ffk.app.download.db.DownLoadManager;
import com.velrevel.ffk.skmanager.SKManager;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ThreadPoolManager;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.UIUtils;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.log.SKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 机顶盒管理类：搜索/连接/打开应用/安装应用/
 */

public class SKDeviceAdapter extends DeviceAdapter {

    /**
     * Shared by the search thread, which writes through addDevice, and UI callers. The
     * copy-on-write list lets them iterate while entries are added. addDevice keeps at most one
     * entry per IP.
     */
    public static List<Device> deviceList = new CopyOnWriteArrayList<>();
    public static Map<String, Device> deviceMap = new HashMap<>();
    /**
     * Replaced as a whole in onAppInfoLoaded. It is emptied by clearAppList on each new
     * connection, and by getCachStbAppList when neither adapter has a device.
     */
    public static List<APPInfo> appInfoList = new CopyOnWriteArrayList<>();
    /**
     * Stored by connectDevice. When it is false, both connectSuccess and the timeout message post
     * event 9001; the timeout then sets it back to true.
     */
    public static boolean mAutoConnect = true;    //设备是否自动连接
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile SKDeviceAdapter instance = null;
    private Context context;
    /**
     * Set by connectDevice just before the helper connect request. connectSuccess promotes it, and
     * setSessionId refuses to run while it is null. disconnectDevice does not clear it.
     */
    private Device tempDevice = null;//暂存正在连接的设备信息
    /**
     * Filled after a successful ping so remote-control keys work before the full connection
     * exists. getCurrentDevice falls back to it while currentDevice is null.
     */
    private Device weakDevice = null;//弱连接的设备信息
    /**
     * Changed through setCurrentDevice, and directly by getCurrentDevice when it promotes a weak
     * device whose TV app is installed.
     */
    private Device currentDevice;//当前连接成功的设备
    /**
     * Time of the last search that probed the network, not just the cache. A full search that
     * repeats within 6000 ms of it only re-checks the cached devices.
     */
    private long searchTime;

    /**
     * Runs once, because getInstance creates a single instance. This keeps the listeners in init
     * from being registered twice.
     */
    private SKDeviceAdapter() {
        init();
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing first calls from both
     * constructing it.
     */
    public static SKDeviceAdapter getInstance() {
        if (instance == null) {
            // A Looper is prepared first on a thread that has none. The Handler field is bound to
            // the main Looper, so its timeouts fire whichever thread makes the first call.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            synchronized (SKDeviceAdapter.class) {
                if (instance == null) {
                    instance = new SKDeviceAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * Registers three listeners on the STBHelperManager singleton. Each callback updates shared
     * state here or in BaseApplication and then posts an EventAction, so screens react to box
     * events without holding a reference to this adapter.
     */
    private void init() {
        this.context = WKUtilConfig.mContext;
        STBHelperManager.getInstance().addAppInfoListener(new AppInfoListener() {
            @Override
            public void onAppInfoLoaded(List<APPInfo> appList) {
                try {
                    SKLog.i("===========SKDeviceAdapter onAppInfoLoaded");

                    //加载的应用列表去重
                    if (!SKTextUtil.isNull(appList)) {
                        // Keeps the first entry for each package and removes later duplicates from
                        // the caller's list in place. j walks downward, so a removal never shifts
                        // an index the loop has yet to visit. Example: packages a,b,a,c,b → i=0
                        // removes index 2, giving a,b,c,b → i=1 removes index 3, giving a,b,c.
                        for (int i = 0; i < appList.size() - 1; i++) {
                            for (int j = appList.size() - 1; j > i; j--) {
                                if (appList.get(j).getAppFilePackage()
                                        .equals(appList.get(i).getAppFilePackage())) {
                                    appList.remove(j);

                                }
                            }
                        }
                        try {
                            // Clear and addAll run under one lock so that other code synchronizing
                            // on appInfoList never sees the list half replaced.
                            synchronized (appInfoList) {
                                appInfoList.clear();
                                appInfoList.addAll(appList);
                            }
                        } catch (Exception e) {
                            SKLog.e(e);
                        }
                    }

                    // Posted even when appList is null or empty, so listeners are told that a load
                    // finished either way.
                    EventBus.getDefault().post(new EventAction(4002,
                            appList));

                } catch (Exception e) {
                    SKLog.e(e);
                }
            }
        });

        STBHelperManager.getInstance().addSTBhelperListener(new STBhelperListener() {
            @Override
            public void onStatus(String methodName, String packageName, boolean status) {
                SKLog.i("===========SKDeviceAdapter onStatus:"+methodName+"|"+packageName+"|"+status);
                Map<String, Object> map = new HashMap<>();
                map.put("methodName", methodName);
                map.put("packageName", packageName);
                map.put("status", status);

                // Event 4006 is posted whatever the status. Only a true status also asks
                // BaseApplication.mCallBack to show the code dialog. That callback is a Binder
                // interface, which is why it can throw RemoteException.
                if ("requestSessionId".equals(methodName)) {
                    EventBus.getDefault().post(new EventAction(4006, map));

                    if (status && BaseApplication.mCallBack != null) {
                        try {
                            BaseApplication.mCallBack.showCodeDialog();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                } else if ("connected".equals(methodName)) {
                    // The XMPP adapter's device is cleared first, so that adapter's device checks
                    // in this class no longer pass on its behalf. A false status changes nothing
                    // else here, and the pending Handler timeout later resets the connect state.
                    XMPPDeviceAdapter.getInstance().setCurrentDevice(null);
                    if (status) {
                        connectSuccess();
                    }

                } else if ("startUpdate".equals(methodName)) {//开始升级
                    // Only an update with an empty package name posts 4007. An update for a named
                    // package posts nothing.
                    if (SKTextUtil.isNull(packageName)) {//升级自己
                        EventBus.getDefault().post(new EventAction(
                                4007, null));
                    }

                } else {
                    // A successful uninstall refreshes the cached app list. Uninstall results and
                    // every other unmatched method name are then forwarded as event 4003 with the
                    // map.
                    if ("unInstallApp".equals(methodName)) {
                        if (status) {
                            loadStbAppList();
                        }
                    }
                    EventBus.getDefault().post(new EventAction(
                            4003, map));
                }
            }
        });

        STBHelperManager.getInstance().addInstallListener(new InstallListener() {
            @Override
            public void onInstall(final String packageName, int status, double progress) {
                SKLog.d("【安装应用】","安装应用的过程："+progress+"|"+packageName+"|"+status);
                if (status == 0) {

                    if (progress == 100) {
                        if (BaseApplication.appDownloads.get(packageName) != null) {
                            BaseApplication.appDownloads.get(packageName)
                                    .setStatus(456);
                        }
                    } else if (progress == 0) {
                        if (BaseApplication.appDownloads.get(packageName) != null) {
                            BaseApplication.appDownloads.get(packageName).
                                    setStatus(345);
                        }
                    } else if (progress == -1) {
                        if (BaseApplication.appDownloads.get(packageName) != null) {
                            BaseApplication.appDownloads.get(packageName)
                                    .setStatus(789);
                        }
                    }

                } else if (status == 1) {
                    // On status 1 with progress 0 the list is reloaded at once and the entry is
                    // set to 567. A background thread then waits 5 s, drops the entry from
                    // appDownloads and reloads again, giving the box time to report the new
                    // package.
                    if (progress == 0) {
                        loadStbAppList();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(5000);
                                    BaseApplication.appDownloads.remove(packageName);
                                    loadStbAppList();

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        if (BaseApplication.appDownloads.get(packageName) != null) {
                            BaseApplication.appDownloads.get(packageName)
                                    .setStatus(567);
                        }
                    }

                }

                // Every install callback, matched or not, is posted as event 4004 with the raw
                // values.
                Map<String, Object> map = new HashMap<>();
                map.put("packageName", packageName);
                map.put("status", status);
                map.put("progress", progress);
                EventBus.getDefault().post(new EventAction(4004, map));
            }
        });
    }


    /**
     * What code of the connect-timeout message; connectDevice schedules it and connectSuccess
     * removes it.
     */
    private final int CONNECTSTATE_UNKNOWN = 1;
    /**
     * Bound to the main Looper, so the timeout runs on the UI thread whichever thread called
     * connectDevice. When it fires, the connect state goes back to UNKNOWN, a manual attempt is
     * reported with 9001, and auto-connect is turned back on for later scans.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECTSTATE_UNKNOWN:
                    SKLog.d("连接超过1分钟后状态复原");
                    BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                    if (!mAutoConnect) {
                        EventBus.getDefault().post(new EventAction(9001));
                    }
                    mAutoConnect = true;
                    break;
            }
        }
    };

    /**
     * True while a search thread is inside its DeviceRC.setList and reStart phase. searchDevice
     * drops a call that finds it true. It is cleared by stopSearchDevice, by the end marker, after
     * reStart returns and on any exception.
     */
    boolean adbSearch = false;
    /**
     * Kept so stopSearchDevice can interrupt the sleeps of a running search.
     */
    private Thread searchThread = null;

    /**
     * 搜索设备
     *
     * @param ip
     * @param searchPorts 搜索的端口号
     */
    @Override
    public void searchDevice(String ip, final int[] searchPorts) {
        try {
            Integer networkType = NetworkUtil.getNetworkType(WKUtilConfig.mContext);
            if (null != networkType && networkType == ConnectivityManager.TYPE_WIFI) {
                SKLog.d("【设备搜索】当前手机IP为" + NetworkUtil.getWifiIp());
                // Stops any previous round first, so only one DeviceRC scan and one search thread
                // are active.
                stopSearchDevice();
                final List<Device> tempList = new ArrayList<>();
                // Only a full search that already has results moves them into tempList and empties
                // deviceList. Targeted rounds keep deviceList and pass an empty tempList.
                if (!SKTextUtil.isNull(deviceList) && SKTextUtil.isNull(searchPorts)) {
                    tempList.addAll(deviceList);
                    deviceList.clear();
                    SKLog.d("【设备搜索】清除上次搜索到的设备。");
                }
                final long startTime = System.currentTimeMillis();
                //上次搜索未结束时不开启新的搜索
                if (!adbSearch) {
                    searchThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Called once for each box that answers. An ip that contains "end"
                            // marks the end of the scan instead of a device.
                            ScanDeviceListener deviceListener = new ScanDeviceListener() {
                                @Override
                                public void response(String ip, int port) {
                                    Integer networkType = NetworkUtil.getNetworkType(WKUtilConfig.mContext);
                                    if (null != networkType && networkType == ConnectivityManager.TYPE_WIFI) {
                                        // Addresses starting with 0.0.0 are logged and dropped
                                        // without creating a device.
                                        if (ip.startsWith("0.0.0")) {
                                            SKLog.e("【设备搜索】搜索到有有问题的设备:" + ip + "  " + port + "  " + (System.currentTimeMillis() - startTime));
                                        } else {
                                            if (!ip.contains("end")) {
                                                SKLog.i("【设备搜索】搜索到设备：" + ip + ":" + port + "  " + (System.currentTimeMillis() - startTime));
                                                Device device = new Device();
                                                device.setIp(ip);
                                                device.setPort(String.valueOf(port));
                                                // Preset for ports with no branch below and for
                                                // branches that leave irType alone (5555, 8051,
                                                // 10080, 12345, 8899, 5001, 12104). Only 6095, 13511
                                                // and 10079 set irType themselves.
                                                device.setIrType("adb devtype");
                                                // The answering port alone decides the display name,
                                                // skDeviceType, irType and IR flag. A port with no
                                                // branch keeps the preset irType, gets no name or
                                                // skDeviceType here, and keeps whatever IR flag
                                                // Device starts with.
                                                if (port == 6095) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_xiaomi_name));
                                                    device.setSkDeviceType("Xiaomi");
                                                    device.setIrType("Xiaomi");
                                                    device.setIsir(true);

                                                } else if (port == 13511) {
                                                    device.setName(UIUtils.getString(R.string.device_tianmao_name));

                                                    device.setSkDeviceType("www.yunos.com");
                                                    device.setIrType("www.yunos.com");
                                                    device.setIsir(true);

                                                } else if (port == 5555) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_default_name));

                                                    device.setIsir(false);
                                                    device.setSkDeviceType("adb devtype");

                                                } else if (port == 10079) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_default_name));

                                                    device.setIsir(false);
                                                    device.setSkDeviceType("adb devtype");
                                                    device.setIrType("adb devtype");

                                                } else if (port == 8051) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_default_name));

                                                    device.setIsir(false);
                                                    device.setSkDeviceType("vst devtype");

                                                } else if (port == 10080) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_default_name));

                                                    device.setIsir(false);
                                                    device.setSkDeviceType("belnelia devtype");

                                                } else if (port == 12345) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_default_name));

                                                    device.setIsir(false);
                                                    device.setSkDeviceType("qipo devtype");

                                                } else if (port == 8899) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_default_name));
                                                    device.setIsir(false);
                                                    device.setSkDeviceType("safa devtype");

                                                } else if (port == 5001) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_default_name));

                                                    device.setIsir(false);
                                                    device.setSkDeviceType("dangbei devtype");

                                                } else if (port == 12104) {
                                                    device.setName(BaseApplication.getInstance().getString(R.string.device_default_name));
                                                    device.setIsir(false);
                                                    device.setSkDeviceType("wukong devtype");

                                                }
                                                // Every scanned device is marked SKBOX, the only
                                                // type that connectDevice accepts.
                                                device.setDevType(FFKDeviceType.SKBOX);

                                                // A record saved earlier for the same IP overrides
                                                // the name, model, irType and IR flag, so the stored
                                                // details win over the port defaults. The port and
                                                // skDeviceType still come from the scan.
                                                Device saveDevice = new Device().getSaveDevice(device.getIp());
                                                if (saveDevice != null) {
                                                    device.setName(saveDevice.getName());
                                                    device.setModel(saveDevice.getModel());
                                                    device.setIrType(saveDevice.getIrType());
                                                    device.setIsir(saveDevice.isir());

                                                }
                                                addDevice(device);

                                            } else {
                                                // The end marker clears the busy flag. portStr is
                                                // built here only for the log line.
                                                adbSearch = false;
                                                String portStr = "";
                                                if (!SKTextUtil.isNull(searchPorts)) {
                                                    for (int p = 0; p < searchPorts.length; p++) {
                                                        portStr += searchPorts[p] + ",";
                                                    }
                                                }
                                                SKLog.i("【设备搜索】搜索结束"
                                                        + ip + ":" + portStr + "，消耗"
                                                        + (System.currentTimeMillis() - startTime));

                                            }
                                        }
                                    } else {
                                        SKLog.i("【设备搜索】手机没连接WIFI:" + ip + "  " + port + "  " + (System.currentTimeMillis() - startTime));
                                    }

                                }
                            };
                            try {
                                adbSearch = true;
                                // The scan uses only the cache when cached devices exist and less
                                // than 6000 ms have passed since the last network scan. Example: a
                                // full scan at t=0 stamps searchTime; a full search at t=4000 with
                                // three cached devices re-checks just those three and leaves the
                                // stamp; a search at t=7000 scans the network and stamps t=7000.
                                if (!SKTextUtil.isNull(tempList)
                                        && System.currentTimeMillis() - searchTime < 6000) {
                                    SKLog.d("【设备搜索】上次搜索与本次时间间隔小于6秒本次只搜索缓存设备");
                                    DeviceRC.setList(tempList, ip, searchPorts, true);

                                } else {
                                    DeviceRC.setList(tempList, ip, searchPorts, false);
                                    searchTime = System.currentTimeMillis();
                                }
                                // Short pause after handing DeviceRC its list, before the scan is
                                // restarted with the phone's current Wi-Fi IP.
                                Thread.sleep(100);
                                DeviceRC.reStart(NetworkUtil.getWifiIp(), deviceListener);
                                adbSearch = false;

                                // Waits 6 s for late answers. The next round is chosen from the
                                // ports used in this one.
                                Thread.sleep(6000);
                                String portStr = "";
                                if (!SKTextUtil.isNull(searchPorts)) {
                                    for (int p = 0; p < searchPorts.length; p++) {
                                        portStr += searchPorts[p] + ",";
                                    }
                                }
                                // Empty portStr means this was the full search round.
                                if (SKTextUtil.isNull(portStr)) {
                                    SKLog.d("搜索指定的6095小米 13511天猫 8051CIBN微视听*");
                                }
                                if (SKTextUtil.isNull(portStr)) {//第二次定向搜索
                                    SKLog.d("搜索指定的5001当贝*  5555ADB 12345奇珀");
                                    int[] searchPorts2 = {5001, 5555, 12345};
                                    searchDevice(null, searchPorts2);

                                } else if (portStr.contains("5001")) {
                                    int[] searchPorts1 = {8899};
                                    SKLog.d("搜索指定的8899沙发 ");
                                    searchDevice(null, searchPorts1);

                                } else {
                                    stopSearchDevice();
                                }
                            } catch (Exception e1) {
                                adbSearch = false;
                            }

                        }
                    });
                    // Below Thread.NORM_PRIORITY (5), so scanning yields CPU time to the UI
                    // thread.
                    searchThread.setPriority(2);
                    searchThread.start();
                    SKLog.d("【设备搜索】开启搜索线程searchThread.start()");

                } else {
                    SKLog.d("【设备搜索】上次搜索还未结束直接过滤此次搜索");
                }
            } else {
                SKLog.d("【设备搜索】没有连接WIFI只有在WIFI下才能搜索");
            }
        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    /**
     * Empties this adapter's list and the DLNA manager's list, skipping each when it is null or
     * already empty.
     */
    @Override
    public void clearDevice() {
        if (!SKTextUtil.isNull(deviceList)) {
            deviceList.clear();
        }
        if (!SKTextUtil.isNull(DlnaDeviceManager.getInstance().getDeviceList())) {
            DlnaDeviceManager.getInstance().getDeviceList().clear();
        }
    }

    /**
     * Clears the busy flag, stops the DeviceRC scan and interrupts the search thread, so a thread
     * sleeping between rounds exits through its catch and starts no further round.
     */
    public void stopSearchDevice() {
        try {
            adbSearch = false;
            DeviceRC.stop();
            if (searchThread != null) {
                SKLog.d("【设备搜索】停止上一次搜索stopSearchDevice。");
                searchThread.interrupt();
                searchThread = null;
            }
        } catch (Exception e) {
            SKLog.e(e);
        }
    }


    private int getChannelIdNum = 0;

    /**
     * 连接机顶盒
     *
     * @param device 连接的设备对象
     * @return
     */
    @Override
    public synchronized boolean connectDevice(final Device device, boolean autoConnect) {
        try {
            if (device != null && device.getDevType() == FFKDeviceType.SKBOX) {
                Integer networkType = NetworkUtil.getNetworkType(WKUtilConfig.mContext);
                if (null != networkType && networkType == ConnectivityManager.TYPE_WIFI) {
                    // The state stays BOX_CONNECTING until the timeout, connectSuccess or one of
                    // the early exits sets it back to UNKNOWN.
                    BaseApplication.boxConnectState = ConnectStateEnum.BOX_CONNECTING;
                    SKLog.i("connectDevice:" + device.toString());
                    // The XMPP connection is dropped first so that the two adapters never both
                    // hold an active device.
                    XMPPDeviceAdapter.getInstance().disconnectDevice();//断开设备连接
                    Device curDevice = getCurrentDevice();
                    // Reconnecting to a box at the same IP whose TV app is installed does nothing
                    // new. It refreshes the saved history and Wi-Fi SSID and reports success.
                    // Boxes whose skDeviceType is "booslink devtype" are excluded and always
                    // reconnect.
                    if (curDevice != null && curDevice.getIp().equals(device.getIp())
                            && !"booslink devtype".equals(device.getSkDeviceType())
                            && curDevice.isTVInstalled()) {
                        BaseApplication.connectWifiSSID = DeviceUtils.getConnectWifi(context);
                        device.saveHistoryDevice();
                        BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                        SKLog.d("连接同一个已安装TV端的设备直接返回连接成功");
                        return true;
                    }

                    // A new attempt resets the heartbeat time and drops the previous box's app
                    // list, so the old list is never served for this box.
                    DeviceHeartBeatThread.heartBeatSuccessTime = 0;
                    clearAppList();

                    //默认连接方式,查看连接是否通
                    if (autoConnect || RemoteControlUtil.isIR(device.getSkDeviceType())
                            || device.isBoosLink()) {
                        if (!"booslink devtype".equals(device.getSkDeviceType())) {
                            ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String ip = device.getIp();
                                        // -c 1 sends one packet and -w 2 caps the wait at 2 s.
                                        // Exit code 0 means a reply came back. waitFor blocks a
                                        // pool thread, not the caller.
                                        String pingCommand = "ping -c 1 -w 2 ";
                                        Process proc = Runtime.getRuntime().exec(pingCommand + ip);
                                        int result = proc.waitFor();
                                        proc.destroy();
                                        SKLog.d("弱连接情况下判断同STB的网络情况"
                                                + pingCommand + ip + " 返回结果" + result + "(0成功，1失败)");

                                        // A reply means the box is reachable. The base URL is
                                        // pointed at it, and any full current device is cleared so
                                        // that getCurrentDevice falls back to the weak copy for
                                        // remote-control keys.
                                        if (result == 0) {
                                            //成功
                                            UrlManager.setBaseUrl(ip, device.isBoosLink());
                                            setCurrentDevice(null);
                                            SKLog.i("判断" + device.toString2() + "是否在线,遥控器功能可以使用.");
                                            weakDevice = new Device();
                                            weakDevice.setIp(device.getIp());
                                            weakDevice.setIsir(device.isir());
                                            weakDevice.setSkDeviceType(device.getSkDeviceType());
                                            weakDevice.setIrType(device.getIrType());
                                            weakDevice.setSkDlnaDevice(device.getSkDlnaDevice());
                                            weakDevice.setPort(device.getPort());
                                            weakDevice.setDevType(FFKDeviceType.SKBOX);
                                            weakDevice.setName(device.getName());
                                            // The weak copy starts with TVInstalled false.
                                            // getCurrentDevice uses this flag to block app install
                                            // and start calls until a full connection marks it
                                            // installed.
                                            weakDevice.setTVInstalled(false);
                                            weakDevice.setModel(device.getModel());
                                            weakDevice.setBoosLink(device.isBoosLink());
                                            setWeakDevice(weakDevice);
                                            // BoosLink boxes are also asked for their device info,
                                            // the interaction parameters and whether the remote TV
                                            // package is installed.
                                            if (device.isBoosLink()) {
                                                STBHelperManager.getInstance().getBoshiDeviceInfo();
                                                STBHelperManager.getInstance().reportInteractParams(0);
                                                STBHelperManager.getInstance().getInstallStatus(Constant.PACKAGE_NAME_TVLIVEREMOTE);
                                            }

                                            // Reports the box online and puts the connect state
                                            // back to UNKNOWN before the per-type setup below
                                            // runs.
                                            SKDeviceUtil.getInstance().checkDeviceIsOnline(true);
                                            BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                                            EventBus.getDefault().post(new EventAction(9002));
                                            // Remote-control setup is chosen by the device's type
                                            // strings. Only the three matching types get extra
                                            // setup; every other type relies on the ping result
                                            // alone.
                                            if ("www.yunos.com".equals(device.getSkDeviceType())) {
                                                YunOsRemoteControl.getInstance().registerAli(ip);
                                            } else if ("skyworth_TV".equals(device.getIrType())) {
                                                SkyworthTVUtil.getInstance().connectSp();

                                            } else if ("Xiaomi".equals(device.getIrType())) {
                                                String url = UrlManager.buildGetinstalledapp(device.getIp());
                                                STBHelperManager.getInstance().testUrl(null, url);

                                            }
                                        } else if (autoConnect) {
                                            // No answer. For an ordinary box, which returns just
                                            // below, no connection follows and no timeout is
                                            // pending, so the attempt ends here.
                                            BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                                        }

                                    } catch (Exception e) {
                                        BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                                        SKLog.e(e);
                                    }
                                }
                            });
                        }
                    }

                    // An automatic connect to an ordinary box ends here, after starting the ping
                    // and before any helper connect or timeout. Only BoosLink boxes and the two
                    // port-based types tested here go on to a full connection.
                    if (autoConnect && !device.isBoosLink()
                            && !"www.yunos.com".equals(device.getSkDeviceType())
                            && !"Xiaomi".equals(device.getSkDeviceType())) {
                        return true;
                    }
                    // Scanning stops before the helper connect. The target is kept in tempDevice
                    // so that connectSuccess can promote it when the helper reports success.
                    stopSearchDevice();
                    if (device.getDevType() == FFKDeviceType.SKBOX) {
                        tempDevice = device;
                        setCurrentDevice(null);
                        mAutoConnect = autoConnect;
                        STBHelperManager.getInstance().connectDevice(device, "", Constant.PACKAGE_NAME_TVLIVEREMOTE, autoConnect);

                        // Any older timeout is replaced. An automatic attempt gives up after 7 s
                        // and a manual one after 120 s; for example, a manual connect started at
                        // t=0 with no "connected" callback resets to UNKNOWN at t=120 s and posts
                        // 9001.
                        if (mHandler != null) {
                            mHandler.removeMessages(CONNECTSTATE_UNKNOWN);
                            if (autoConnect) {
                                mHandler.sendEmptyMessageDelayed(CONNECTSTATE_UNKNOWN, 7 * 1000);
                            } else {
                                mHandler.sendEmptyMessageDelayed(CONNECTSTATE_UNKNOWN, 120 * 1000);
                            }
                        }
                    }

                } else {
                    BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                    SKLog.d("网络异常,只有在WIFI下才能搜索.连接失败");
                    return false;
                }

            } else {
                SKLog.e("传入的设备为空或不是SK设备，不能连接");
                return false;
            }

        } catch (Exception e) {
            SKLog.e(e);
        }


        return true;
    }

    /**
     * Returns a new list each time, so callers can change it without touching the shared static
     * list.
     */
    public List<Device> getDeviceList() {
        List<Device> mDeviceList = new ArrayList<>();
        if (!SKTextUtil.isNull(deviceList)) {
            for (Device device : deviceList) {
                mDeviceList.add(device);
            }
        }

        return mDeviceList;
    }

    /**
     * Every change, including a change to null, resets the heartbeat time and the connect counter
     * and posts 4005 so screens redraw their connection state.
     */
    public void setCurrentDevice(Device device) {
        DeviceHeartBeatThread.heartBeatSuccessTime = 0;
        Constant.connect1980Num = 0;
        this.currentDevice = device;
        EventBus.getDefault().post(new EventAction(4005));
    }

    /**
     * 断开设备连接
     *
     * @return
     */
    @Override
    public boolean disconnectDevice() {
        SKLog.d("disconnectDevice");
        weakDevice = null;
        setCurrentDevice(null);
        BaseApplication.boshiDeviceAppKey = "";
        DLNAStatusManager.getInstance().destoryDLNA();
        SKDeviceUtil.getInstance().checkDeviceIsOnline(false);
        RemoteControlUtil.getInstance().disconnectDevice();
        return true;
    }


    /**
     * Needs a device on this adapter or the XMPP one. The list itself is filled later, when the
     * helper calls the onAppInfoLoaded listener registered in init.
     */
    public boolean loadStbAppList() {
        if (getCurrentDevice() == null
                && XMPPDeviceAdapter.getInstance().getCurrentDevice() == null) {
            return false;

        } else {
            SKLog.i("===========SKDeviceAdapter loadStbAppList mAppInfoList loadStbAppList()");
            STBHelperManager.getInstance().loadStbAppList();

        }
        return true;
    }

    public void clearAppList() {
        if (!SKTextUtil.isNull(appInfoList)) {
            appInfoList.clear();
        }
    }

    /**
     * Returns null and empties the cache when neither adapter has a device. An empty cache starts
     * a load but still returns the current empty copy, so a later call sees the loaded apps.
     */
    public List<APPInfo> getCachStbAppList() {
        //连接断开后再来获取应用列表,清除上次的残留
        if (getCurrentDevice() == null
                && XMPPDeviceAdapter.getInstance().getCurrentDevice() == null) {
            appInfoList.clear();
            return null;
        }
        if (SKTextUtil.isNull(appInfoList)) {
            loadStbAppList();
        }
        List<APPInfo> cachList = new ArrayList<>();
        cachList.addAll(appInfoList);

        SKLog.d("【获取应用缓存列表】== " + cachList.size());

        return cachList;
    }

    /**
     * Because this method calls getCurrentDevice directly, a BoosLink box without the TV app is
     * refused here: getCurrentDevice posts 4010 and returns null. With no device on either
     * adapter, the request is parked in push2TVData and the connect screen opens.
     */
    public boolean startApp(AppDetail appDetail) {
        boolean state = false;
        if (appDetail != null) {
            String packageName = appDetail.getAppFilePackage();
            String name = appDetail.getName();
            String appId = appDetail.getAppId();
            String categoryID = appDetail.getCategoryID();
            appDetail.getCommand();

            if (SKTextUtil.isNull(packageName)) {
                SKLog.d("打开的应用包名不能为空");
                return false;
            }

            if (getCurrentDevice() == null
                    && XMPPDeviceAdapter.getInstance().getCurrentDevice() == null) {
                BaseApplication.push2TVData.put("appDetail", appDetail);
                STBManager.getInstance().startConnectDeviceActivity(context);
                return false;
            }
            STBHelperManager.getInstance().startApp(packageName, name, appId, categoryID);
            DownLoadManager.getInstance().deleteNewApp(packageName);
            state = true;
        }
        return state;
    }

    /**
     * Registers a DownloadInfo with status 234 under the package name before asking the helper to
     * install. onInstall later updates the same entry, and a second install of the same package
     * replaces it.
     */
    public boolean installApp(String appId, String url, String packageName, String name, int versionCode) {
        boolean state = false;
        if (SKTextUtil.isNull(packageName)) {
            SKLog.d("installApp 安装应用包名不能为空");
            return false;
        }

        if (getCurrentDevice() == null
                && XMPPDeviceAdapter.getInstance().getCurrentDevice() == null) {
            return false;
        }

        SKLog.i("=======SKDeviceAdapter installApp " + url + "|" + packageName + name);
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setAppId(appId);
        downloadInfo.setUrl(url);
        downloadInfo.setAppFilePackage(packageName);
        downloadInfo.setName(name);
        downloadInfo.setVersionCode(versionCode);
        downloadInfo.setStatus(234);
        BaseApplication.appDownloads.put(packageName, downloadInfo);

        STBHelperManager.getInstance().installApp(appId, url, packageName, name, versionCode, false);
        state = true;

        return state;
    }

    /**
     * Only sends the request. The list reload and the 4003 event follow when the helper's onStatus
     * reports "unInstallApp".
     */
    public boolean unInstallApp(String packageName) {
        boolean state = false;
        if (SKTextUtil.isNull(packageName)) {
            SKLog.d("unInstallApp 卸载应用包名不能为空");
            return false;
        }

        if (getCurrentDevice() == null
                && XMPPDeviceAdapter.getInstance().getCurrentDevice() == null) {
            return false;
        }

        STBHelperManager.getInstance().unInstallApp(packageName);
        state = true;

        return state;
    }

    /**
     * The key is sent with the device's irType. Through getCurrentDevice's fallback this also
     * works with a weak device that has only been pinged.
     */
    @Override
    public boolean doControl(int keyCode, boolean doubleClick) {
        boolean state = false;
        try {
            if (null == getCurrentDevice()) {
                Intent intent = new Intent();
                // Android requires NEW_TASK when an Activity is started from a context that isn't
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                STBManager.getInstance().startConnectDeviceActivity(context, intent);

            } else {
                SKLog.e("======doControl====:" + keyCode);
                RemoteControlUtil.getInstance().doControl(keyCode, getCurrentDevice().getIrType(), doubleClick);
                state = true;
            }

        } catch (Exception e) {
            SKLog.e(e);
        }

        return state;
    }

    /**
     * @param packageName
     * @param appName
     * @param url
     * @param cmd
     * @param playTypeEnum 节目类型
     * @return
     */
    @Override
    public boolean play(String packageName, String appName, String url, String cmd,
                        PlayTypeEnum playTypeEnum, final Activity context,
                        PlayInfo playInfo, BookMarkAndFavorite bookMarkAndFavorite) {

        boolean state = false;
        try {
            if (getCurrentDevice() == null) {
                // The pending request is saved in push2TVData only when playInfo is present, and
                // only its non-null parts are saved.
                if (weakDevice == null || weakDevice.isTVInstalled()) {
                    //连接设备
                    Intent intent = new Intent();

                    if (playInfo != null) {
                        BaseApplication.push2TVData.put("playInfo", playInfo);
                        if (packageName != null) {
                            BaseApplication.push2TVData.put("packageName", packageName);
                        }
                        if (appName != null) {
                            BaseApplication.push2TVData.put("appName", appName);
                        }
                        if (url != null) {
                            BaseApplication.push2TVData.put("url", url);
                        }
                        if (cmd != null) {
                            BaseApplication.push2TVData.put("cmd", cmd);
                        }
                        if (playTypeEnum != null) {
                            BaseApplication.push2TVData.put("playType", playTypeEnum);
                        }
                        if (bookMarkAndFavorite != null) {
                            BaseApplication.push2TVData.put("bookMarkAndFavorite", bookMarkAndFavorite);
                        }
                    }

                    STBManager.getInstance().startConnectDeviceActivity(context, intent);
                }
                return false;
            }

            // A box with the TV app installed is treated as non-BoosLink. This value only picks
            // which toast the live branch shows.
            boolean isBoosLink = getCurrentDevice().isBoosLink();
            if (getCurrentDevice().isTVInstalled()) {
                isBoosLink = false;
            }

            //判断应用是否已安装在TV上
            List<APPInfo> installedApps = STBManager.getInstance().getCachStbAppList();
            boolean isInstalled = false;

            if (!SKTextUtil.isNull(packageName) && !SKTextUtil.isNull(installedApps)) {
                for (APPInfo appInfo : installedApps) {
                    if (packageName.equalsIgnoreCase(appInfo.getAppFilePackage())) {
                        isInstalled = true;
                        break;
                    }
                }
            }

            // Live: a call with a package name, or with no playInfo, is sent straight to the box.
            // Otherwise the box needs the TV app or must be BoosLink before the live source list
            // is pushed.
            if (PlayTypeEnum.VOB == playTypeEnum) {//直播
                if (!SKTextUtil.isNull(packageName) || SKTextUtil.isNull(playInfo)) {
                    STBHelperManager.getInstance().playLive(packageName, appName, url, cmd);

                    if (context != null) {
                        if (isInstalled || isBoosLink) {
                            ToastUtils.showShortToast(R.string.channel_playing);

                        } else {
                            ToastUtils.showShortToast(context.getResources()
                                    .getString(R.string.installing_app_to_tv, appName));

                        }
                        EventBus.getDefault().post(new EventAction(5002));
                        SKManager.getInstance().addBookmark(bookMarkAndFavorite);

                    }

                    state = true;
                    return state;
                }

                if (!STBManager.getInstance().isTVInstalled()
                        && !getCurrentDevice().isBoosLink()) {
                    EventBus.getDefault().post(new EventAction(4010));
                    return false;
                }
                getLiveSourceListToPush(context, playInfo.getResourceCode(), bookMarkAndFavorite, isBoosLink);

            } else if (PlayTypeEnum.VOD == playTypeEnum) {//点播
                if (!STBManager.getInstance().isTVInstalled()) {
                    EventBus.getDefault().post(new EventAction(4010));
                    return false;
                }

                if (!SKTextUtil.isNull(packageName) || SKTextUtil.isNull(playInfo)) {
                    STBHelperManager.getInstance().playVod(packageName, appName, url, cmd);

                    if (context != null) {
                        if (isInstalled) {
                            ToastUtils.showShortToast(R.string.channel_playing);

                        } else {
                            ToastUtils.showShortToast(context.getResources()
                                    .getString(R.string.installing_app_to_tv, appName));

                        }
                        EventBus.getDefault().post(new EventAction(5002));
                        SKManager.getInstance().addBookmark(bookMarkAndFavorite);

                    }

                    state = true;
                    return state;
                }

                getVodSourceListToPush(context, playInfo.getResourceCode(), bookMarkAndFavorite);

            } else if (PlayTypeEnum.NETWORK_VIDEO == playTypeEnum) {//互联网视频
                if (STBManager.getInstance().isTVInstalled()) {
                    STBHelperManager.getInstance().playVod(packageName, appName, url, cmd);

                    if (context != null) {
                        if (isInstalled) {
                            ToastUtils.showShortToast(R.string.channel_playing);

                        } else {
                            ToastUtils.showShortToast(context.getResources()
                                    .getString(R.string.installing_app_to_tv, appName));

                        }
                        EventBus.getDefault().post(new EventAction(5002));
                        SKManager.getInstance().addBookmark(bookMarkAndFavorite);

                    }

                } else {
                    if (SKTextUtil.isNull(cmd)) {
                        EventBus.getDefault().post(new EventAction(4010));
                        return false;

                    } else {
                        DLNAStatusManager.getInstance().setVideoBean(null);
                        // 预存正在投放的播放信息
                        DLNAStatusManager.getInstance().setCurPushedPlayInfo(playInfo);
                        DLNAStatusManager.getInstance().setCurrDLNAType(1);

                        DLNAStatusManager.getInstance()
                                .dlna_video_play(context, playInfo.getChannelName(), cmd, 0, //通过DLNA播放互联网视频
                                        DLNAStatusManager.getInstance().actionFinishedlistener);
                    }
                }

            }

            // Play types that match no branch, including null, still end with true.
            state = true;

        } catch (Exception e) {
            SKLog.e(e);
            state = false;
        }

        return state;
    }


    /**
     * The remote TV package is checked without needing a connected device, because connectDevice
     * asks for it during a BoosLink ping. Any other package needs a non-empty name and a device on
     * either adapter.
     */
    public boolean getInstallStatus(String packageName) {
        boolean state = true;

        // The remote package's status is requested even before any device is connected. This
        // branch always returns true.
        if (Constant.PACKAGE_NAME_TVLIVEREMOTE.equals(packageName)) {
            STBHelperManager.getInstance().getInstallStatus(packageName);

        } else {
            if (SKTextUtil.isNull(packageName)) {
                SKLog.d("getInstallStatus 获取应用安装包名不能为空");
                return false;
            }

            if (getCurrentDevice() == null
                    && XMPPDeviceAdapter.getInstance().getCurrentDevice() == null) {
                return false;
            }

            STBHelperManager.getInstance().getInstallStatus(packageName);
        }

        return state;
    }

    /**
     * Works only during a connection attempt, while tempDevice is set, and only with a non-empty
     * session id.
     */
    public boolean setSessionId(String sessionId) {
        boolean state = false;

        if (tempDevice == null || SKTextUtil.isNull(sessionId)) {
            return false;
        }

        STBHelperManager.getInstance().setSessionId(sessionId);
        state = true;

        return state;
    }

    /**
     * Reading the device can change state. A weak device with the TV app installed is promoted to
     * current and runs connectSuccess. Without the TV app, a BoosLink device or a weak device is
     * hidden only from installApp and startApp of this class, which get null after event 4010.
     */
    public Device getCurrentDevice() {
        try {
            if (currentDevice != null && currentDevice.getDevType() == FFKDeviceType.SKBOX) {
                if (!currentDevice.isTVInstalled() && currentDevice.isBoosLink()) {
                    // Stack frame 1 is the direct caller. Its file name without ".java" and its
                    // method name identify who is asking.
                    String fileName = new Throwable().getStackTrace()[1].getFileName().replace(".java", "");
                    String methodName = new Throwable().getStackTrace()[1].getMethodName();

                    // 调用方是否为本类的安装/打开应用方法
                    boolean isAppsMethod = "installApp||startApp".contains(methodName);

                    if ("SKDeviceAdapter".equals(fileName) && isAppsMethod) {
                        EventBus.getDefault().post(new EventAction(4010));
                        return null;
                    }
                }
                return currentDevice;

            } else {
                if (weakDevice != null) {
                    if (weakDevice.isTVInstalled()) {
                        // The BoosLink flag is cleared so the promoted device is treated like an
                        // ordinary box; connectSuccess then marks it TVInstalled.
                        weakDevice.setBoosLink(false);
                        currentDevice = weakDevice;
                        tempDevice = weakDevice;
                        connectSuccess();
                        return currentDevice;

                    } else {
                        String fileName = new Throwable().getStackTrace()[1].getFileName().replace(".java", "");
                        String methodName = new Throwable().getStackTrace()[1].getMethodName();
                        boolean isAppsMethod = "installApp||startApp".contains(methodName);

                        // An intercepted caller falls through to the final return null after the
                        // event.
                        if ("SKDeviceAdapter".equals(fileName) && isAppsMethod) {
                            EventBus.getDefault().post(new EventAction(4010));

                        } else {
                            return weakDevice;

                        }
                    }
                }
            }

        } catch (Exception e) {
            SKLog.e(e);
        }

        return null;
    }

    /**
     * Posts 4005 so listeners redraw even when only the weak device changes.
     */
    public void setWeakDevice(Device device) {
        weakDevice = device;
        EventBus.getDefault().post(new EventAction(4005));
    }

    /**
     * 添加搜索到的设备
     *
     * @param device
     */
    public synchronized void addDevice(Device device) {
        if (SKTextUtil.isNull(device)) {
            return;
        }

        // When the main saved record has this IP without IR but the scan found IR, the scan
        // becomes the saved record if it has a real name and the record still has the default
        // name. Otherwise the scan takes the saved name.
        Device historyDevice = new Device().getMainSaveHistoryDevice();
        if (!SKTextUtil.isNull(historyDevice)
                && historyDevice.getIp().equals(device.getIp())
                && device.isir() && !historyDevice.isir()) {
            if (!UIUtils.getString(R.string.device_default_name).equals(device.getName())
                    && UIUtils.getString(R.string.device_default_name).equals(historyDevice.getName())) {
                device.saveHistoryDevice();

            } else {
                device.setName(historyDevice.getName());
            }
        }

        boolean isadd = true;
        if (deviceList != null) {
            for (Device dev : deviceList) {
                if (device.getIp() != null && device.getIp().equals(dev.getIp())) {
                    // For a known IP, ports rank in this order: 6095, 13511, 10079, 8899, 12345,
                    // 8051, 5001, 10080, 5555, 12104. A new result overwrites the stored one only
                    // when the stored port ranks no higher. Example: stored 5555, new 8051 →
                    // replaced; stored 6095, new 5001 → kept. Ports without a branch only end the
                    // search for the entry.
                    if ("6095".equals(device.getPort())
                            || "13511".equals(device.getPort())) {
                        dev.setName(device.getName());
                        dev.setSkDeviceType(device.getSkDeviceType());
                        dev.setIrType(device.getIrType());
                        dev.setPort(device.getPort());
                        // The IR flag is only raised, never cleared, so a later result without IR
                        // cannot undo an earlier IR detection.
                        if (device.isir()) {
                            dev.setIsir(device.isir());
                        }
                        // Only the two top-ranked ports also set the model.
                        if ("6095".equals(device.getPort())) {
                            dev.setModel("xiaomi");
                        } else {
                            dev.setModel("tianmao");
                        }

                    } else if ("10079".equals(device.getPort())) {
                        if (!"6095".equals(dev.getPort())
                                && !"13511".equals(dev.getPort())) {

                            dev.setName(device.getName());
                            dev.setSkDeviceType(device.getSkDeviceType());
                            dev.setIrType(device.getIrType());
                            dev.setPort(device.getPort());
                            if (device.isir()) {
                                dev.setIsir(device.isir());
                            }
                        }

                    } else if ("8899".equals(device.getPort())) {
                        if (!"6095".equals(dev.getPort())
                                && !"13511".equals(dev.getPort())
                                && !"10079".equals(dev.getPort())) {

                            dev.setName(device.getName());
                            dev.setSkDeviceType(device.getSkDeviceType());
                            dev.setIrType(device.getIrType());
                            dev.setPort(device.getPort());
                            if (device.isir()) {
                                dev.setIsir(device.isir());
                            }
                        }

                    } else if ("12345".equals(device.getPort())) {
                        if (!"6095".equals(dev.getPort())
                                && !"13511".equals(dev.getPort())
                                && !"10079".equals(dev.getPort())
                                && !"8899".equals(dev.getPort())) {

                            dev.setName(device.getName());
                            dev.setSkDeviceType(device.getSkDeviceType());
                            dev.setIrType(device.getIrType());
                            dev.setPort(device.getPort());
                            if (device.isir()) {
                                dev.setIsir(device.isir());
                            }
                        }

                    } else if ("8051".equals(device.getPort())) {
                        if (!"6095".equals(dev.getPort())
                                && !"13511".equals(dev.getPort())
                                && !"10079".equals(dev.getPort())
                                && !"8899".equals(dev.getPort())
                                && !"12345".equals(dev.getPort())) {

                            dev.setName(device.getName());
                            dev.setSkDeviceType(device.getSkDeviceType());
                            dev.setIrType(device.getIrType());
                            dev.setPort(device.getPort());
                            if (device.isir()) {
                                dev.setIsir(device.isir());
                            }
                        }

                    } else if ("5001".equals(device.getPort())) {
                        if (!"6095".equals(dev.getPort())
                                && !"13511".equals(dev.getPort())
                                && !"10079".equals(dev.getPort())
                                && !"8899".equals(dev.getPort())
                                && !"12345".equals(dev.getPort())
                                && !"8051".equals(dev.getPort())) {

                            dev.setName(device.getName());
                            dev.setSkDeviceType(device.getSkDeviceType());
                            dev.setIrType(device.getIrType());
                            dev.setPort(device.getPort());
                            if (device.isir()) {
                                dev.setIsir(device.isir());
                            }
                        }

                    } else if ("10080".equals(device.getPort())) {
                        if (!"6095".equals(dev.getPort())
                                && !"13511".equals(dev.getPort())
                                && !"10079".equals(dev.getPort())
                                && !"8899".equals(dev.getPort())
                                && !"12345".equals(dev.getPort())
                                && !"8051".equals(dev.getPort())
                                && !"5001".equals(dev.getPort())) {

                            dev.setName(device.getName());
                            dev.setSkDeviceType(device.getSkDeviceType());
                            dev.setIrType(device.getIrType());
                            dev.setPort(device.getPort());
                            if (device.isir()) {
                                dev.setIsir(device.isir());
                            }
                        }

                    } else if ("5555".equals(device.getPort())) {
                        if (!"6095".equals(dev.getPort())
                                && !"13511".equals(dev.getPort())
                                && !"10079".equals(dev.getPort())
                                && !"8899".equals(dev.getPort())
                                && !"12345".equals(dev.getPort())
                                && !"8051".equals(dev.getPort())
                                && !"5001".equals(dev.getPort())
                                && !"10080".equals(dev.getPort())) {

                            // This branch leaves the stored irType unchanged.
                            dev.setName(device.getName());
                            dev.setSkDeviceType(device.getSkDeviceType());
                            dev.setPort(device.getPort());
                            if (device.isir()) {
                                dev.setIsir(device.isir());
                            }
                        }

                    } else if ("12104".equals(device.getPort())) {
                        if (!"6095".equals(dev.getPort())
                                && !"13511".equals(dev.getPort())
                                && !"10079".equals(dev.getPort())
                                && !"8899".equals(dev.getPort())
                                && !"12345".equals(dev.getPort())
                                && !"8051".equals(dev.getPort())
                                && !"5001".equals(dev.getPort())
                                && !"10080".equals(dev.getPort())
                                && !"5555".equals(dev.getPort())) {

                            dev.setName(device.getName());
                            dev.setSkDeviceType(device.getSkDeviceType());
                            dev.setIrType(device.getIrType());
                            dev.setPort(device.getPort());
                            if (device.isir()) {
                                dev.setIsir(device.isir());
                            }
                        }

                    }

                    // Raises the connected device's IR flag when a scan of the same IP has found
                    // IR.
                    if (currentDevice != null && currentDevice.getIp().equals(dev.getIp()) && !currentDevice.isir() && dev.isir()) {
                        currentDevice.setIsir(true);
                    }

                    // Any IP match counts as merged, even when the ranking kept the stored entry
                    // unchanged.
                    isadd = false;
                    break;
                }
            }

        } else {
            // A null list is recreated with just this device. The method then returns early, so no
            // auto-connect check or 4001 event follows.
            deviceList = new CopyOnWriteArrayList<>();
            deviceList.add(device);
            return;
        }

        if (isadd) {
            deviceList.add(device);
        }

        // Auto-connects when a saved history device exists, no connected device has the TV app,
        // and this scan result has the saved IP. The saved record is passed, not the scanned one.
        // Calling getCurrentDevice here can itself promote an installed weak device.
        Device defaultDevice = new Device().getSaveHistoryDevice();
        if (!SKTextUtil.isNull(defaultDevice)
                && (getCurrentDevice() == null
                || !getCurrentDevice().isTVInstalled())) { //当前没有连接成功设备
            if (device.getIp().equals(defaultDevice.getIp())) { //是上次连接的设备
                SKLog.d("默认连接上次连接的设备:" + device.toString());
                connectDevice(defaultDevice, true);
            }

        } else {
            // With a connected device at this IP, its type, irType and name are refreshed from the
            // scan, unless the scan carries only the generic "adb devtype" preset, which would
            // overwrite a more specific type.
            if (currentDevice != null && currentDevice.getIp().equals(device.getIp())
                    && !"adb devtype".equals(device.getSkDeviceType())) {
                currentDevice.setSkDeviceType(device.getSkDeviceType());
                currentDevice.setIrType(device.getIrType());
                currentDevice.setName(device.getName());
                if (device.isir()) {
                    currentDevice.setIsir(device.isir());
                }
                EventBus.getDefault().post(new EventAction(
                        4005, deviceList));
            }
        }
        // Posted after every add or merge that gets this far.
        EventBus.getDefault().post(new EventAction(4001));

    }

    /**
     * Runs on the helper's "connected" callback and when getCurrentDevice promotes an installed
     * weak device. Without a tempDevice there is nothing to promote, so it disconnects instead.
     */
    private void connectSuccess() {
        SKDeviceUtil.getInstance().checkDeviceIsOnline(false);
        mHandler.removeMessages(CONNECTSTATE_UNKNOWN);
        if (tempDevice == null) {
            disconnectDevice();
            return;
        }

        BaseApplication.boxConnectState = ConnectStateEnum.BOX_SUCCEED;
        if (!mAutoConnect) {
            EventBus.getDefault().post(new EventAction(9001));
        }
        // The weak device is cleared before the full device is set, so getCurrentDevice cannot
        // fall back to the stale copy.
        setWeakDevice(null);
        Constant.connect1980Num = 0;
        SKLog.d("SKDeviceAdapter 设备连接成功");

        // A BoosLink box counts as having the TV app only when its skDeviceType is "booslink
        // devtype". Every other box is marked installed. The flag is set before the device becomes
        // current, so listeners of the 4005 event see it.
        if (!tempDevice.isBoosLink() || "booslink devtype".equals(tempDevice.getSkDeviceType())) {
            tempDevice.setTVInstalled(true);
        }
        setCurrentDevice(tempDevice);
        currentDevice.saveHistoryDevice();
        BaseApplication.connectWifiSSID = DeviceUtils.getConnectWifi(context);

        // Covers connecting from history before any scan has filled the list.
        if (SKTextUtil.isNull(deviceList)) {
            addDevice(currentDevice);
        }
        loadStbAppList();
        getChannelIdNum = 0;
        // BOX_SUCCEED is set only for the time the steps above take; the state is UNKNOWN again
        // once the connection is settled.
        BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
        String url = "http://" + currentDevice.getIp() + ":" + Constant.TV_CLIENT_PORT + "/";
        STBHelperManager.getInstance().testUrl(null, url);
    }
}
