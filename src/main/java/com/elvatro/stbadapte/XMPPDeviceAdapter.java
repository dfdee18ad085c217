/*
 * Adapts a set-top box reached over XMPP to the DeviceAdapter contract. It lists the boxes bound
 * to this phone through a UMS query, connects by logging the shared XMPP handler in, and sends key
 * events, play commands and app launches as IDFProtocolData chat messages. The connected box sits
 * in a static field that getCurrentDevice exposes only when XMPP is enabled and the type is
 * XMPPBOX, and most send paths go through that check. Sends log in first when the handler reports
 * no login, then block for one second. With no box connected, app and play requests stash their
 * arguments in BaseApplication.push2TVData and open the connect-device screen instead.
 */
package com.elvatro.stbadapte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elvatro.STBManager;
import com.elvatro.been.IDFProtocolData;
import com.elvatro.dlna.device.Device;
import com.elvatro.easycontrol.syn.YFPCommand;
import com.elvatro.multiscreen.devicelist.DeviceManager;
import com.elvatro.multiscreen.easysyn.YFPDataSendAndReceive;
import com.elvatro.stbadapte.util.MMKUtil;
import com.elvatro.stbadapte.xmpp.XMPPConfig;
import com.elvatro.stbadapte.xmpp.XMPPRequestHander;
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
import com.velrevel.transport.SKUmsAgent;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.transport.framework.util.SKError;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.ums.dto.UmsDevice;
import com.velrevel.transport.ums.request.QueryBindingDeviceListParameters;
import com.velrevel.transport.ums.response.UmsDeviceListJson;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.DeviceUUID;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.log.SKLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.packet.Message;

public class XMPPDeviceAdapter extends DeviceAdapter {
    private static volatile XMPPDeviceAdapter instance = null;
    /**
     * Shared by every caller because it is static. setCurrentDevice sets it, while connectDevice
     * and disconnectDevice clear it. Readers should go through getCurrentDevice, which hides it
     * when XMPP is off or the type is not XMPPBOX.
     */
    public static Device currentDevice;
    /**
     * Holds only the part of the heartbeat token before the first '&', because the setter trims
     * it.
     */
    private String mCurrentHeartbeat;
    /**
     * Re-fetched from XMPPRequestHander.getInstance() before most uses, so it always points at the
     * handler singleton that login drives.
     */
    private XMPPRequestHander xmppHandler = null;

    private XMPPDeviceAdapter() {
        xmppHandler = XMPPRequestHander.getInstance();
    }

    /**
     * A fresh XMPPConfig supplies the user name and password on every call. Several callers pass
     * null here when they only need the session restored, not a particular box.
     */
    public void login(Device mCurrentDevice) {
        xmppHandler = XMPPRequestHander.getInstance();
        XMPPRequestHander.getInstance().login(mCurrentDevice, new XMPPConfig().getXmppClientUserName(), new XMPPConfig().getXmppClientPassword());

    }

    /**
     * Does nothing until the handler has been set, which the constructor already does.
     */
    public void loginOut() {
        if (xmppHandler != null)
            xmppHandler.logOut();
    }

    public void stopHeartBeart() {
        if (xmppHandler != null)
            xmppHandler.stopHeartBeart();
    }

    /**
     * Double-checked locking on the volatile field means only one instance is created. A Looper is
     * prepared only when the first call comes from a thread that has none.
     */
    public static XMPPDeviceAdapter getInstance() {
        if (instance == null) {
            //如果当前不是主线程，需要初始化Looper
            if (Looper.myLooper() == null) {
                // The myLooper check is needed because Looper.prepare throws when the thread
                // already has a Looper. It runs before the lock, so only the first thread to
                // arrive while the instance is null gets one.
                Looper.prepare();
            }
            synchronized (XMPPDeviceAdapter.class) {
                if (instance == null) {
                    instance = new XMPPDeviceAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when XMPP is disabled even if the static field still holds a box. Callers
     * therefore treat "XMPP off" exactly like "not connected" and fall back to the connect screen.
     */
    public Device getCurrentDevice() {
        if (new XMPPConfig().getXmppEnabled() && currentDevice != null && currentDevice.getDevType() == FFKDeviceType.XMPPBOX) {
            return currentDevice;
        } else {
            return null;
        }
    }

    /**
     * Passing null only logs. Event 4005 is posted in both cases so listeners refresh for a
     * connect and for a clear alike.
     */
    public void setCurrentDevice(Device device) {
        currentDevice = device;
        if (device != null) {
            device.saveHistoryDevice();
            // The device ip is stored under "xmppusername", which XMPPRequestHander uses as the
            // chat address.
            SKSharePerfance.getInstance().putString("xmppusername", device.getIp());
        } else SKLog.d("disconnectDevice");
        EventBus.getDefault().post(new EventAction(4005));

    }

    @Override
    public void searchDevice(String name, int[] type) {
        // The name and type filters are ignored. The call only refreshes the bound list, because
        // isConnection is false, so no connect is attempted.
        queryBindingDeviceList(false, null);
    }

    /**
     * Asks UMS for the boxes bound to this phone's device id and posts event 7014 with the
     * converted list when it is non-empty. When isConnection is true, connectDevice must be
     * non-null, because its type is read before the list is searched.
     */
    public void queryBindingDeviceList(final boolean isConnection, final Device connectDevice) {
        if (new XMPPConfig().getXmppEnabled()) {
            ApplicationUtil.getVersionType();
            QueryBindingDeviceListParameters mParameters = new QueryBindingDeviceListParameters();
            mParameters.setId(DeviceUUID.getDeviceId());
            SKUmsAgent.getInstance().queryBindingDeviceList(mParameters, new RequestListener() {


                @Override
                public void onComplete(BaseJsonBean jsonBean) {
                    if (BaseJsonBean.checkResult(jsonBean)) {
                        UmsDeviceListJson deviceListJson = (UmsDeviceListJson) jsonBean;
                        List<UmsDevice> devices = deviceListJson.getDevices();
                        if (!SKTextUtil.isNull(devices)) {
                            List<Device> deviceList = new Device().umsDevices2Devices(devices);

                            if (!SKTextUtil.isNull(deviceList)) {
                                EventBus.getDefault().post(new EventAction(7014, deviceList));

                                // Matches on ip, the value setCurrentDevice stores as the XMPP
                                // user name. The reconnect uses autoConnect true, so the SK search
                                // is not stopped again. Only the first match counts.
                                if (isConnection && connectDevice.getDevType() == FFKDeviceType.XMPPBOX) {
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        if (connectDevice.getIp().equals(deviceList.get(i).getIp())) {
                                            XMPPDeviceAdapter.this.connectDevice(connectDevice, true);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                SKLog.i("queryBindingDeviceList online device is null");
                            }
                        }
                    }
                }

                @Override
                public void onError(SKError skError) {
                    SKLog.e(skError.getRetInfo());
                    super.onError(skError);
                }
            });
        }
    }

    /**
     * Time of the last attempt that passed the early checks. It starts at 0, so the first attempt
     * is never throttled.
     */
    long connectTime = 0;

    @Override
    public boolean connectDevice(Device mCurrentDevice, boolean autoConnect) {
        try {

            // Refuses the request when XMPP is off, the device is missing or it is not an XMPPBOX.
            // Nothing is touched in these cases, and connectTime keeps its old value.
            if (!new XMPPConfig().getXmppEnabled() || (mCurrentDevice == null || mCurrentDevice.getDevType() != FFKDeviceType.XMPPBOX))
                return false;

            if (NetworkUtil.getNetworkType(WKUtilConfig.mContext) == null)
                return false;

            // A manual connect stops the SK search first and pauses 100 ms. Automatic reconnects
            // from queryBindingDeviceList skip this step.
            if (!autoConnect) {
                SKDeviceAdapter.getInstance().stopSearchDevice();
                Thread.sleep(100);
            }
            SKLog.i("connectDevice:" + mCurrentDevice.toString());
            // The window is 2000 ms. For example, an attempt at 10000 ms passes, one at 11500 ms
            // is refused (1500 < 2000), and one at 12100 ms passes again.
            if (System.currentTimeMillis() - connectTime < (2 * 1 * 1000)) {
                SKLog.e("XMPPDeviceAdapter connectDevice < 5*1000");
                return false;
            }
            connectTime = System.currentTimeMillis();

            if (mCurrentDevice.getDevType() == FFKDeviceType.XMPPBOX) {
                // An existing connection is torn down through STBManager before the new login.
                // currentDevice stays null afterwards, so getCurrentDevice reports no device until
                // setCurrentDevice is called.
                if (currentDevice != null) {
                    STBManager.getInstance().disconnectDevice();
                    Thread.sleep(100);
                }
                currentDevice = null;
                login(mCurrentDevice);
            }

        } catch (Exception e) {
            SKLog.e(e);
        }

        // Once the early checks pass, this returns true even if an exception was caught above. The
        // result only tells the caller that the attempt was not refused.
        return true;
    }

    @Override
    public boolean disconnectDevice() {
        SKLog.d("======disconnectDevice======");
        DeviceManager.newInstance().setChoiceDevice(null);
        DeviceManager.newInstance().setConnecttingDevice(null);
        BaseApplication.getInstance().setCurOpendOnTVObj(null);
        STBManager.getInstance().release();
        stopHeartBeart();
        currentDevice = null;
        if (VersionTypeEnum.FFK.equals(ApplicationUtil.getVersionType())) {
            BaseApplication.yfpInfo = null;
            YFPDataSendAndReceive.getInstance().release();
        }
        return true;
    }

    @Override
    public void clearDevice() {

    }

    /**
     * Returns false for a null detail, for an empty command, or when no box is connected. In the
     * last case the detail is stashed under "appDetail" and the connect screen opens. Only a
     * launch through AppUtils returns true and records the app as opened on TV.
     */
    public boolean startApp(final Context context, final AppDetail appDetail) {
        if (appDetail != null) {
            String appName4Pkg = appDetail.getAppFilePackage();
            String appId = appDetail.getAppId();
            String categoryId = appDetail.getCategoryID();
            appDetail.getName();
            String cmd = appDetail.getCommand();

            Device device = this.getCurrentDevice();
            if (device == null) {
                BaseApplication.push2TVData.put("appDetail", appDetail);
                STBManager.getInstance().startConnectDeviceActivity(context);
                return false;
            } else {
                if (!SKTextUtil.isNull(cmd)) {
                    AppUtils.startApp(appName4Pkg, appId, categoryId, cmd);
                    BaseApplication.getInstance().setCurOpendOnTVObj(appDetail);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean doControl(int keyCode, boolean longclick) {

        Device device = this.getCurrentDevice();
        if (device != null && !SKTextUtil.isNull(keyCode)) {

            String param = FlyParams.getKeyevent(keyCode, ActionEnum.KEYEVENT);
            IDFProtocolData req = new IDFProtocolData(ActionEnum.KEYEVENT, CmdEnum.KEYEVENT, param);
            sendMessage(req);
            if (keyCode == 157) {
                BaseApplication.getInstance().setCurOpendOnTVObj(null);
                EventBus.getDefault().post(new EventAction(7013));
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the device from STBManager rather than this adapter. It returns true for any non-null
     * device, even one that is not an XMPPBOX, for which nothing is sent.
     */
    public boolean pullBack() {
        BaseApplication.getInstance().setCurOpendOnTVObj(null);
        Device device = STBManager.getInstance().getCurrentDevice();
        if (device != null) {
            if (FFKDeviceType.XMPPBOX.equals(device.getDevType())) {
                if (device != null && device.adapter() != null) {
                    // When the version type is FFK and yfpInfo is present, the key goes over YFP
                    // as an EASYKEY. Otherwise it goes through sendMessage as a KEYEVENT.
                    if (VersionTypeEnum.FFK.equals(ApplicationUtil.getVersionType()) && BaseApplication.yfpInfo != null) {
                        String param = FlyParams.getKeyevent(157, ActionEnum.EASYKEY);
                        YFPCommand req = new YFPCommand(param, ActionEnum.EASYKEY.getValue());
                        YFPDataSendAndReceive.getInstance().sendMsgToTV(req);
                    } else {
                        String param = FlyParams.getKeyevent(157, ActionEnum.KEYEVENT);
                        IDFProtocolData req = new IDFProtocolData(ActionEnum.KEYEVENT, CmdEnum.KEYEVENT, param);
                        sendMessage(req);
                    }
                }
            }
            return true;

        }
        return false;
    }

    @Override
    public boolean play(String packageName, String appName, String url, String cmd, PlayTypeEnum playTypeEnum, Activity activity, PlayInfo playInfo, BookMarkAndFavorite bookMarkAndFavorite) {

        if (this.getCurrentDevice() == null) {
            Intent intentTV = new Intent();
            // The arguments are stashed only when playInfo is non-null, so a later connect can
            // resume the request. The connect screen opens either way, and the method returns
            // false.
            if (playInfo != null) {
                BaseApplication.push2TVData.put("playInfo", playInfo);
                if (packageName != null)
                    BaseApplication.push2TVData.put("packageName", packageName);
                if (appName != null)
                    BaseApplication.push2TVData.put("appName", appName);
                if (url != null)
                    BaseApplication.push2TVData.put("url", url);
                if (cmd != null)
                    BaseApplication.push2TVData.put("cmd", cmd);
                if (playTypeEnum != null)
                    BaseApplication.push2TVData.put("playType", playTypeEnum);
                if (bookMarkAndFavorite != null)
                    BaseApplication.push2TVData.put("bookMarkAndFavorite", bookMarkAndFavorite);
            }
            STBManager.getInstance().startConnectDeviceActivity(activity, intentTV);
            return false;
        } else {
            boolean boosLink = this.getCurrentDevice().isBoosLink();
            VersionTypeEnum versionType = ApplicationUtil.getVersionType();
            boolean sourceInstalled = true;
            if (playTypeEnum == PlayTypeEnum.VOB) {
                // In the FFK VOB path playInfo must be non-null. When its network type is missing,
                // the channel detail is looked up by resource code before pushing. Otherwise
                // playInfo is pushed as given.
                if (versionType == VersionTypeEnum.FFK) {

                    if (playInfo.getNetworkType() == null) {
                        MMKUtil.getChannelDetailToPushTv(this.getCurrentDevice(), playInfo.getResourceCode(), playTypeEnum);
                    } else {
                        MMKUtil.push2TV(this.getCurrentDevice(), playInfo, playTypeEnum);
                    }

                    if (activity != null) {
                        if (!sourceInstalled) {
                            ToastUtils.showShortToast(activity.getResources().getString(R.string.installing_app_to_tv, appName));
                        } else {
                            ToastUtils.showShortToast(R.string.channel_playing);
                        }
                        EventBus.getDefault().post(new EventAction(5002));
                        if (bookMarkAndFavorite != null) SKManager.getInstance().addBookmark(bookMarkAndFavorite);
                    }

                } else {
                    // Without a command and without a package name, the live source list is
                    // fetched by resource code and pushed. With no command but a package name,
                    // nothing is sent, yet the method still returns true.
                    if (SKTextUtil.isNull(cmd)) {
                        if (SKTextUtil.isNull(packageName)) {
                            if (!SKTextUtil.isNull(playInfo)) {
                                this.getLiveSourceListToPush(activity, playInfo.getResourceCode(), bookMarkAndFavorite, boosLink);
                            }
                        }
                    } else {
                        // A non-empty command is sent as an EASYAPP PLAY, and status syncing stops
                        // so the command's effect is not overwritten.
                        IDFProtocolData req = new IDFProtocolData(ActionEnum.EASYAPP, CmdEnum.PLAY, cmd);
                        STBManager.getInstance().sendMessage(req);
                        STBManager.getInstance().stopSyncStatus();
                        if (activity != null) {
                            if (!sourceInstalled) {
                                ToastUtils.showShortToast(activity.getResources().getString(R.string.installing_app_to_tv, appName));
                            } else {
                                ToastUtils.showShortToast(R.string.channel_playing);
                            }

                            EventBus.getDefault().post(new EventAction(5002));
                            SKManager.getInstance().addBookmark(bookMarkAndFavorite);
                        }
                    }
                }
                return true;
            } else if (playTypeEnum == PlayTypeEnum.VOD) {

                // With a command, VOD is sent directly and the opened-on-TV object is cleared.
                // Without one, the VOD source list is fetched by resource code, which requires a
                // non-null playInfo.
                if (!SKTextUtil.isNull(cmd)) {
                    if (this.getCurrentDevice() == null)
                        return false;
                    IDFProtocolData req = new IDFProtocolData(ActionEnum.EASYAPP, CmdEnum.PLAY, cmd);
                    STBManager.getInstance().sendMessage(req);
                    STBManager.getInstance().stopSyncStatus();
                    BaseApplication.getInstance().setCurOpendOnTVObj(null);
                    if (activity != null) {
                        ToastUtils.showShortToast(R.string.channel_playing);
                        EventBus.getDefault().post(new EventAction(5002));
                        if (bookMarkAndFavorite != null) SKManager.getInstance().addBookmark(bookMarkAndFavorite);
                    }
                    return true;
                }
                this.getVodSourceListToPush(activity, playInfo.getResourceCode(), bookMarkAndFavorite);
                return true;

            } else if (playTypeEnum == PlayTypeEnum.NETWORK_VIDEO) {

                // NETWORK_VIDEO sends cmd as given, without checking that it is empty.
                if (this.getCurrentDevice() == null)
                    return false;
                IDFProtocolData req = new IDFProtocolData(ActionEnum.EASYAPP, CmdEnum.PLAY, cmd);
                STBManager.getInstance().sendMessage(req);
                STBManager.getInstance().stopSyncStatus();
                BaseApplication.getInstance().setCurOpendOnTVObj(null);
                if (activity != null) {
                    ToastUtils.showShortToast(R.string.channel_playing);
                    EventBus.getDefault().post(new EventAction(5002));
                }
                return true;
            }
        }
        return true;
    }

    public String getmCurrentHeartbeat() {
        return mCurrentHeartbeat;
    }

    /**
     * Keeps the text before the first '&'. For example, "easyheartbeat&x=1" becomes
     * "easyheartbeat", and a value with no '&' is kept whole. A null argument throws.
     */
    public void setmCurrentHeartbeat(String mCurrentHeartbeat) {
        int iBegin = mCurrentHeartbeat.indexOf('&');
        if (iBegin >= 0) {
            mCurrentHeartbeat = mCurrentHeartbeat.substring(0, mCurrentHeartbeat.indexOf('&'));
        }
        this.mCurrentHeartbeat = mCurrentHeartbeat;
    }

    /**
     * Returns false only when there is no current device; otherwise it returns true once a send is
     * handed off.
     */
    public boolean sendMessage(IDFProtocolData req) {
        boolean result = false;
        Device mCurrentDevice = this.getCurrentDevice();
        if (mCurrentDevice != null) {
            if (mCurrentDevice.getDevType().equals(FFKDeviceType.XMPPBOX)) {
                String heartbeat = STBManager.getInstance().getmCurrentHeartbeat();
                // In FFK, when STBManager's heartbeat reads "easyheartbeat" and yfpInfo exists,
                // EASYSENSOR actions go over YFP. Every other action takes the XMPP path.
                if (VersionTypeEnum.FFK.equals(ApplicationUtil.getVersionType()) && "easyheartbeat".equals(heartbeat) && BaseApplication.yfpInfo != null && req.getAction().equals(ActionEnum.EASYSENSOR.getValue())) {
                    YFPCommand yfpCommand = new YFPCommand(req.getParam(), req.getAction());
                    YFPDataSendAndReceive.getInstance().sendMsgToTV(yfpCommand);
                    result = true;
                } else {
                    xmppHandler = XMPPRequestHander.getInstance();
                    if (xmppHandler != null) {
                        if (!XMPPRequestHander.isLogin()) {
                            login(mCurrentDevice);
                            // Blocks the calling thread for one second after login before sending,
                            // whatever the login outcome.
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                SKLog.e(e);
                            }
                        }
                        xmppHandler.sendRequest(req);
                        result = true;
                    }
                }
            } else {
                result = true;
            }

        }
        return result;
    }

    /**
     * Needs a current device even though the message goes to jid. A bare jid gets "@" and the
     * configured domain appended. For example, jid "abc" with device "tv" gives "abc@domain/tv",
     * while "abc@domain" only gains "/tv". Errors are logged, not thrown.
     */
    public void sendP2PMessage(String jid, String device, IDFProtocolData req) {
        try {
            xmppHandler = XMPPRequestHander.getInstance();
            if (xmppHandler != null) {
                Device mCurrentDevice = this.getCurrentDevice();
                if (mCurrentDevice == null) {
                    return;
                }
                if (!XMPPRequestHander.isLogin()) {

                    login(null);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        SKLog.e(e);
                    }
                }
                String deviceStr = "";
                if (!SKTextUtil.isNull(device)) {
                    deviceStr = "/" + device;
                }
                Chat mChat;
                if (!SKTextUtil.isNull(jid) && !jid.contains("@" + new XMPPConfig().getXmppDomain())) {
                    mChat = xmppHandler.createChat2(jid + "@" + new XMPPConfig().getXmppDomain() + deviceStr);
                } else {
                    mChat = xmppHandler.createChat2(jid + deviceStr);
                }

                if (mChat != null) {
                    String finalMsg = req.coding();

                    SKLog.i("send:::xmpp:::" + mChat.getXmppAddressOfChatPartner() + ":::" + finalMsg);
                    Message message = new Message();
                    message.setBody(finalMsg);
                    message.setType(Message.Type.chat);
                    mChat.send(message);
                }
            }
        } catch (Exception e) {
            SKLog.e(e);
        }

    }

    /**
     * Addresses the passed device's ip, with no resource part, instead of the current device. It
     * therefore works while nothing is connected, and it builds the address in the same way as
     * sendP2PMessage.
     */
    public void sendCheckMessage(Device device, IDFProtocolData req) {
        try {
            xmppHandler = XMPPRequestHander.getInstance();
            if (xmppHandler != null) {
                if (device == null) {
                    return;
                }

                if (!XMPPRequestHander.isLogin()) {
                    login(null);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        SKLog.e(e);
                    }
                }
                Chat mChat;
                if (!SKTextUtil.isNull(device.getIp()) && !device.getIp().contains("@" + new XMPPConfig().getXmppDomain())) {
                    mChat = xmppHandler.createChat2(device.getIp() + "@" + new XMPPConfig().getXmppDomain());
                } else {
                    mChat = xmppHandler.createChat2(device.getIp());
                }

                if (mChat != null) {
                    String finalMsg = req.coding();

                    SKLog.i("send:::xmpp:::" + mChat.getXmppAddressOfChatPartner() + ":::" + finalMsg);
                    Message message = new Message();
                    message.setBody(finalMsg);
                    message.setType(Message.Type.chat);
                    mChat.send(message);
                }
            }
        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    /**
     * Replaced on each sendHdmiMessage with the chat the handler creates.
     */
    Chat mHdmiChat = null;

    /**
     * Sends only while BaseApplication.isOpenHDMI is set, which openHDMI does. There is no
     * current-device check, and longclick is ignored.
     */
    public void sendHdmiMessage(int keycode, boolean longclick) {
        try {
            if (BaseApplication.isOpenHDMI) {
                xmppHandler = XMPPRequestHander.getInstance();
                if (xmppHandler != null) {
                    if (!XMPPRequestHander.isLogin()) {
                        login(null);
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            SKLog.e(e);
                        }
                    }
                    mHdmiChat = xmppHandler.createHdmiChat();
                    String param = FlyParams.getKeyevent(keycode, ActionEnum.KEYEVENT);
                    IDFProtocolData req = new IDFProtocolData(ActionEnum.KEYEVENT, CmdEnum.KEYEVENT, param);
                    if (mHdmiChat != null) {
                        String finalMsg = req.coding();

                        SKLog.i("send:::xmpp:::hdmi:::" + mHdmiChat.getXmppAddressOfChatPartner() + ":::" + finalMsg);
                        Message message = new Message();
                        message.setBody(finalMsg);
                        message.setType(Message.Type.chat);
                        mHdmiChat.send(message);
                    }
                }
            }
        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    /**
     * Without a connected box it opens the connect screen in a new task and returns false.
     * Otherwise it sets the HDMI flag, logs in if needed, and resets the handler's HDMI chat
     * before creating a new one, so later sendHdmiMessage calls start from a fresh chat.
     */
    public boolean openHDMI(Activity activity) {
        Device mCurrentDevice = STBManager.getInstance().getCurrentDevice();
        if (mCurrentDevice == null) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            STBManager.getInstance().startConnectDeviceActivity(activity, intent);
            return false;
        } else {
            if (xmppHandler == null)
                xmppHandler = XMPPRequestHander.getInstance();
            BaseApplication.isOpenHDMI = true;
            if (!XMPPRequestHander.isLogin()) {
                login(null);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    SKLog.e(e);
                }
            }
            xmppHandler.setmHdmiChat(null);
            xmppHandler.createHdmiChat();
            return true;
        }
    }
}
