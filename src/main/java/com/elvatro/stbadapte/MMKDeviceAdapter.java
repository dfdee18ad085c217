/*
 * Handles set-top boxes of device type MMKBOX: it finds them over mDNS, connects to them, sends
 * key, app and play commands, and drops the connection. connectDevice first calls
 * disconnectDevice. It then pings the box on a pool thread, and on a reply it stores the box as
 * DeviceManager's choice device and posts a message to the main-thread handler, which creates or
 * replaces the heartbeat manager. getCurrentDevice reads that choice device back, so every send
 * method depends on a connect having succeeded first. The heartbeat manager and the lazily built
 * SlideDataSendAndReceive are shared state: disconnectDevice releases both, and the handler
 * releases both when the chosen device changes.
 */
package com.elvatro.stbadapte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvatro.STBManager;
import com.elvatro.been.IDFProtocolData;
import com.elvatro.dlna.device.Device;
import com.elvatro.easycontrol.syn.SynCommand;
import com.elvatro.multiscreen.devicelist.DeviceManager;
import com.elvatro.multiscreen.devicelist.mdnsdevice.MdnsSearchManager;
import com.elvatro.multiscreen.easysyn.SlideDataSendAndReceive;
import com.elvatro.multiscreen.momokan.HeartbeatManager;
import com.elvatro.stbadapte.util.MMKUtil;
import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.app.util.AppUtils;
import com.velrevel.ffk.skmanager.SKManager;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.ffk.utils.FlyParams;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.transport.iepg.dto.AssetInfo;
import com.velrevel.transport.iepg.dto.ChannelInfo;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.DataReportManager;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ThreadPoolManager;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.UIUtils;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.log.SKLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Only one instance exists, reached through getInstance, because the constructor is private.
 */
public class MMKDeviceAdapter extends DeviceAdapter {
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands out a
     * reference to a partly built instance.
     */
    private static volatile MMKDeviceAdapter instance = null;
    /**
     * Created by sendMessage for whichever device was current at the time, then reused for every
     * later send until disconnectDevice or the handler releases it and sets it to null.
     */
    private SlideDataSendAndReceive slideSend = null;
    public static Device currentDevice = null;
    private HeartbeatManager mHeartbeatManager;
    /**
     * Message code that connectDevice posts after a successful ping, and the only code the handler
     * acts on.
     */
    private final int HEARTBEAT_STATE = 1;
    /**
     * Bound to the main looper, so heartbeat messages are handled on the main thread and not on
     * the pool thread that sends them, whichever thread builds the singleton.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HEARTBEAT_STATE:
                    // The first heartbeat message creates the manager for STBManager's current
                    // device; after that, each message only checks whether that device has
                    // changed.
                    if (mHeartbeatManager == null){
                        mHeartbeatManager = HeartbeatManager.getInstance(STBManager.getInstance().getCurrentDevice());
                    }else{
                        // Returns without changing anything if the current device, the heartbeat
                        // manager's device or the current device's name is null.
                        if (SKTextUtil.isNull(STBManager.getInstance().getCurrentDevice())
                                ||SKTextUtil.isNull(mHeartbeatManager.getCurrentDevice())
                                ||SKTextUtil.isNull(STBManager.getInstance().getCurrentDevice().getName())){
                            return;
                        }
                        // Devices are matched by name only. A different name means the device was
                        // switched, so the heartbeat manager is rebuilt for the new device, the
                        // slide sender is dropped and STBManager is released; an equal name leaves
                        // everything as it is.
                        if (!STBManager.getInstance().getCurrentDevice().getName().equals(
                                mHeartbeatManager.getCurrentDevice().getName())){
                            if (mHeartbeatManager != null){
                                mHeartbeatManager.release();
                                mHeartbeatManager = null;
                            }
                            mHeartbeatManager = HeartbeatManager.getInstance(STBManager.getInstance().getCurrentDevice());
                            if (slideSend != null){
                                slideSend.release();
                                slideSend = null;
                            }
                            STBManager.getInstance().release();
                        }
                    }
                    break;
            }
        }
    };

    private MMKDeviceAdapter() {

    }

    /**
     * A lock is taken only while no instance exists, and the null check is repeated inside it so
     * that two racing threads cannot both construct one.
     */
    public static MMKDeviceAdapter getInstance() {
        if (instance == null) {
            // A looper is prepared before construction on a thread that has none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            synchronized (MMKDeviceAdapter.class) {
                if (instance == null) {
                    instance = new MMKDeviceAdapter();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the choice device only when it is an MMKBOX, marking it as TV-installed as a side
     * effect. Any other device type yields null, so callers treat it the same as having no device.
     */
    public Device getCurrentDevice() {
        Device mDevice = DeviceManager.newInstance().getChoiceDevice();
        if (mDevice != null && mDevice.getDevType() == FFKDeviceType.MMKBOX) {
            mDevice.setTVInstalled(true);
            return mDevice;
        }
        return null;
    }

    /**
     * 搜索设备
     *
     * @param serverAddr
     * @param ports
     */
    public void searchDevice(String serverAddr, int[] ports) {
        // The "mmk_enabled" preference falls back to a resource default, so a build can ship with
        // MMK discovery turned off.
        boolean mmkProtocol = SKSharePerfance.getInstance().getBoolean("mmk_enabled", UIUtils.getResources().getBoolean(R.bool.default_mmk_enabled));
        if (!mmkProtocol) {
            return;
        }

        Integer networkState = NetworkUtil.getNetworkType(WKUtilConfig.mContext);

        // A null network type is treated like any type other than Wi-Fi, and nothing is searched.
        if (networkState == null || networkState != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        // 仅FFK版本进行MDNS搜索
        if (ApplicationUtil.getVersionType() != VersionTypeEnum.FFK) {
            return;
        }

        // The mDNS list is emptied before a new search starts; getDeviceList and clearDevice work
        // on this same list.
        DeviceManager.newInstance().clearMdnsList();
        MdnsSearchManager.newInstance(null).startMDNS();
    }

    /**
     * 连接设备
     *
     * @param device
     * @param autoConnect
     */
    public boolean connectDevice(final Device device, final boolean autoConnect) {
        boolean mmkProtocol = SKSharePerfance.getInstance().getBoolean("mmk_enabled", UIUtils.getResources().getBoolean(R.bool.default_mmk_enabled));
        if (!mmkProtocol) {
            return false;
        }

        // A true result means only that the ping task was queued, not that the box answered;
        // success is signalled later by event 4005. The method returns false when MMK is disabled,
        // the device is null, or the device is not an MMKBOX.
        if (device != null && device.getDevType() == FFKDeviceType.MMKBOX) {
            if (device.getDevType() == FFKDeviceType.MMKBOX) {
                // Disconnecting first means that a failed ping leaves no device chosen at all,
                // rather than the previous one.
                disconnectDevice();
                ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String ip = device.getIp();
                            // Sends one echo request with a two-second deadline; an exit code of 0
                            // means the box replied.
                            String command = "ping -c 1 -w 2 " + ip;
                            Process process = Runtime.getRuntime().exec(command);
                            SKLog.i("判断" + device.toString() + "是否在线.");
                            int ret = process.waitFor();
                            process.destroy();
                            // A non-zero exit code does nothing, and no event is posted;
                            // exceptions from exec or waitFor are only logged.
                            if (ret == 0) {
                                // The choice device must be set before the heartbeat message is
                                // sent, because the handler reads the current device from
                                // STBManager.
                                DeviceManager.newInstance().setChoiceDevice(device);
                                DeviceManager.newInstance().setConnecttingDevice(null);
                                device.saveHistoryDevice();
                                if (handler != null) {
                                    handler.sendEmptyMessage(HEARTBEAT_STATE);
                                }
                                EventBus.getDefault().post(new EventAction(4005));
                            }
                        } catch (Exception e) {
                            SKLog.e(e);
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * 获取设备列表
     *
     * @return
     */
    public List<Device> getDeviceList() {
        return DeviceManager.newInstance().getMdnsList();
    }

    /**
     * 清除设备
     */
    public void clearDevice() {
        // Clears DeviceManager's mDNS list in place, since getDeviceList returns that list
        // directly.
        if (!SKTextUtil.isNull(getDeviceList()))
            getDeviceList().clear();
    }

    /**
     * 断开设备连接
     */
    public boolean disconnectDevice() {
        // Always returns true. It clears the chosen and connecting devices and the object recorded
        // as open on the TV, then releases the heartbeat manager, the slide sender and STBManager,
        // so the next send builds a new sender.
        DeviceManager.newInstance().setChoiceDevice(null);
        DeviceManager.newInstance().setConnecttingDevice(null);
        BaseApplication.getInstance().setCurOpendOnTVObj(null);
        if (mHeartbeatManager != null) {
            mHeartbeatManager.release();
            mHeartbeatManager = null;
        }
        if (slideSend != null) {
            slideSend.release();
            slideSend = null;
        }
        STBManager.getInstance().release();
        return true;
    }

    /**
     * 向电视发送指令
     *
     * @param iDFProtocolData
     * @return 消息是否发送成功
     */
    public boolean sendMessage(IDFProtocolData iDFProtocolData) {

        // iDFProtocolData must not be null, because its fields are read before the device check.
        String action = iDFProtocolData.getAction();
        String param = iDFProtocolData.getParam();
        Device mCurrentDevice = getCurrentDevice();
        // Returns false when no MMKBOX is chosen; in that case nothing is created or sent.
        if (mCurrentDevice == null || !mCurrentDevice.getDevType().equals(FFKDeviceType.MMKBOX)) {
            return false;
        }
        // The sender stays bound to the device it was built with. A device switch is picked up
        // only after the handler or disconnectDevice releases it.
        if (slideSend == null) {
            slideSend = new SlideDataSendAndReceive(mCurrentDevice);
        }
        // The SynCommand constructor takes the param first and the action second.
        SynCommand mSynCommand = new SynCommand(param, action);
        slideSend.sendMsgToTV(mSynCommand);
        // A true result means the command was handed to the sender, not that the TV received it.
        return true;
    }

    /**
     * 启动app
     *
     * @param appDetail
     * @return
     */
    public boolean startApp(Context context, AppDetail appDetail) {
        // Results: a null appDetail returns false. With no device, the detail is stored under
        // "appDetail" and the connect screen opens, returning false. With a device and a non-empty
        // command, the app is launched and recorded as open on the TV, returning true. With a
        // device but an empty command, it returns false.
        if (appDetail != null) {
            String pkg = appDetail.getAppFilePackage();
            String appId = appDetail.getAppId();
            String categoryId = appDetail.getCategoryID();
            appDetail.getName();
            String command = appDetail.getCommand();
            Device mCurrentDevice = getCurrentDevice();
            if (mCurrentDevice == null) {

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.push2TVData.put("appDetail", appDetail);
                STBManager.getInstance().startConnectDeviceActivity(context, intent);
                return false;
            } else if (!SKTextUtil.isNull(command)) {
                AppUtils.startApp(pkg, appId, categoryId, command);
                BaseApplication.getInstance().setCurOpendOnTVObj(appDetail);
                return true;
            }
        }
        return false;
    }

    /**
     * 安装app
     *
     * @param pkg
     * @return
     */
    public boolean installApp(final String vid, final String pkg, final String cmd) {
        // Returns true whenever a device is connected; with no device it returns false only when
        // cmd is empty.
        final Device mCurrentDevice = getCurrentDevice();
        if (mCurrentDevice != null) {
            return true;
        } else {
            if (SKTextUtil.isNull(cmd)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 卸载app
     *
     * @param pkg
     * @return
     */
    public boolean unInstallApp(String pkg) {
        // Same rule as installApp, with pkg checked instead of cmd when no device is connected.
        final Device mCurrentDevice = getCurrentDevice();
        if (mCurrentDevice != null) {
            return true;
        } else {
            if (SKTextUtil.isNull(pkg)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 向电视发送按键指令
     *
     * @param key    keyevent.MMKvalue为MMK的控制码
     * @param isLong false:单击手势 true:长按
     * @return
     */
    public boolean doControl(int key, boolean isLong) {
        // Returns false when there is no MMKBOX device or the key counts as null for SKTextUtil.
        Device mCurrentDevice = getCurrentDevice();
        if (mCurrentDevice == null || SKTextUtil.isNull(key)) {
            return false;
        }
        String mKeyCommand = FlyParams.getKeyevent(key, ActionEnum.EASYKEY);
        IDFProtocolData iDFProtocolData = new IDFProtocolData(ActionEnum.EASYKEY, CmdEnum.KEYEVENT, mKeyCommand);
        // The result of sendMessage is ignored, so the method returns true once a device was
        // found.
        sendMessage(iDFProtocolData);
        // 键值157：上报退出并清除电视上当前打开的内容
        if (157 == key) {
            // Only an AppDetail leads to an exit report, which carries its package and app id;
            // ChannelInfo and AssetInfo objects are cleared without a report.
            Object object = BaseApplication.getInstance().getCurOpendOnTVObj();
            if (!SKTextUtil.isNull(object)) {
                if (object instanceof AppDetail) {
                    DataReportManager.getmInstance().exitApp(((AppDetail) object).getAppFilePackage(), ((AppDetail) object).getAppId());
                } else if (object instanceof ChannelInfo) {

                } else if (object instanceof AssetInfo) {

                }
            }

            // The open object is cleared and event 7013 is posted for key 157, whether or not
            // anything had been recorded.
            BaseApplication.getInstance().setCurOpendOnTVObj(null);
            EventBus.getDefault().post(new EventAction(7013));
        }
        return true;
    }

    /**
     * 向电视发送键值157的按键指令
     *
     * @return
     */
    public boolean pullBack() {
        // The open object is cleared first, even when the method then returns false because no
        // device is connected.
        BaseApplication.getInstance().setCurOpendOnTVObj(null);
        // Reads the device from STBManager rather than getCurrentDevice. A device that is not an
        // MMKBOX, or one with a null adapter, still returns true without anything being sent.
        Device mCurrentDevice = STBManager.getInstance().getCurrentDevice();
        if (mCurrentDevice != null) {
            if (FFKDeviceType.MMKBOX.equals(mCurrentDevice.getDevType())) {
                if (mCurrentDevice != null && mCurrentDevice.adapter() != null) {
                    String mKeyCommand = FlyParams.getKeyevent(157, ActionEnum.EASYKEY);
                    IDFProtocolData iDFProtocolData = new IDFProtocolData(ActionEnum.EASYKEY, CmdEnum.KEYEVENT, mKeyCommand);
                    sendMessage(iDFProtocolData);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 播放视频
     *
     * @param pkg
     * @param appName
     * @param url
     * @param cmd
     * @param type
     * @param activity
     * @param playInfo
     * @return
     */
    public boolean play(String pkg, String appName, String url,
                        String cmd, PlayTypeEnum type,
                        final Activity activity, final PlayInfo playInfo,
                        final BookMarkAndFavorite bookMarkAndFavorite) {

        // With no device, the arguments are stored in push2TVData only if playInfo is non-null,
        // each one only when it is non-null; the connect screen then opens and the method returns
        // false.
        if (getCurrentDevice() == null) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (playInfo != null) {
                BaseApplication.push2TVData.put("playInfo", playInfo);
                if (pkg != null) {
                    BaseApplication.push2TVData.put("packageName", pkg);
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
                if (type != null) {
                    BaseApplication.push2TVData.put("playType", type);
                }
                if (bookMarkAndFavorite != null) {
                    BaseApplication.push2TVData.put("bookMarkAndFavorite", bookMarkAndFavorite);
                }
            }
            STBManager.getInstance().startConnectDeviceActivity(activity, intent);
            return false;
        } else if (type == PlayTypeEnum.VOB) {
            BaseApplication.getInstance().setCurOpendOnTVObj(playInfo.getChannelInfo());
            if (playInfo.getNetworkType() == null) {
                MMKUtil.getChannelDetailToPushTv(getCurrentDevice(), playInfo.getResourceCode(), type);
            } else {
                MMKUtil.push2TV(getCurrentDevice(), playInfo, type);
            }
            // The toast, event 5002 and bookmark happen only when an activity was passed, so calls
            // without an activity push silently.
            if (activity != null) {
                ToastUtils.showShortToast(R.string.channel_playing);
                EventBus.getDefault().post(new EventAction(5002));
                if (bookMarkAndFavorite != null) {
                    SKManager.getInstance().addBookmark(bookMarkAndFavorite);
                }
            }
            return true;
        } else if (type == PlayTypeEnum.VOD) {//点播
            // For VOD with a command, the command is sent as an EASYAPP PLAY, sync status stops
            // and the open object is cleared, so nothing stays recorded for a VOD.
            if (!SKTextUtil.isNull(cmd)) {
                if (getCurrentDevice() == null) {
                    return false;
                }
                IDFProtocolData iDFProtocolData = new IDFProtocolData(ActionEnum.EASYAPP, CmdEnum.PLAY, cmd);
                sendMessage(iDFProtocolData);
                STBManager.getInstance().stopSyncStatus();
                BaseApplication.getInstance().setCurOpendOnTVObj(null);
                if (activity != null) {
                    ToastUtils.showShortToast(R.string.channel_playing);
                    EventBus.getDefault().post(new EventAction(5002));
                    if (bookMarkAndFavorite != null) {
                        SKManager.getInstance().addBookmark(bookMarkAndFavorite);
                    }
                }
                return true;
            }
            // For VOD without a command, getVodSourceListToPush is called only when pkg is empty
            // and playInfo is present. Either way, the method ends at the final return true.
            if (SKTextUtil.isNull(pkg)) {
                if (!SKTextUtil.isNull(playInfo)) {
                    getVodSourceListToPush(activity, playInfo.getResourceCode(), bookMarkAndFavorite);
                }
            }
        } else if (type == PlayTypeEnum.NETWORK_VIDEO) {//网络视频
            if (getCurrentDevice() == null) {
                return false;
            }
            // For NETWORK_VIDEO, cmd is sent as given, without the emptiness check used for VOD,
            // and no bookmark is added.
            IDFProtocolData iDFProtocolData = new IDFProtocolData(ActionEnum.EASYAPP, CmdEnum.PLAY, cmd);
            sendMessage(iDFProtocolData);
            STBManager.getInstance().stopSyncStatus();
            BaseApplication.getInstance().setCurOpendOnTVObj(null);
            if (activity != null) {
                ToastUtils.showShortToast(R.string.channel_playing);
                EventBus.getDefault().post(new EventAction(5002));
            }
            return true;
        }
        // Other play types, and the VOD path without a command, also return true whether or not
        // anything was pushed.
        return true;
    }
}
