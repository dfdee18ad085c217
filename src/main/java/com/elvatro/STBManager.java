package com.elvatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvatro.been.APPInfo;
import com.elvatro.been.IDFProtocolData;
import com.elvatro.been.ResourceInfo;
import com.elvatro.dlna.device.Device;
import com.elvatro.dlna.devicelist.DlnaDeviceManager;
import com.elvatro.multiscreen.devicelist.mdnsdevice.MdnsSearchManager;
import com.elvatro.stbadapte.DeviceAdapter;
import com.elvatro.stbadapte.HpplayDeviceAdapter;
import com.elvatro.stbadapte.MMKDeviceAdapter;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.elvatro.stbadapte.XMPPDeviceAdapter;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity2;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.log.SKLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 多屏管理: one entry point over the four device adapters (SK boxes, MMK TVs, XMPP boxes, Hpplay).
 * Calls are routed by the device type; only one device is current at a time.
 */
public class STBManager {
    private static volatile STBManager instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ResourceInfo mResourceInfo;

    /** Ends a search when its time is up and posts 2007. */
    private final Runnable searchEnd = new Runnable() {
        @Override
        public void run() {
            stopSearchDevice();
            EventBus.getDefault().post(new EventAction(2007));
        }
    };

    private STBManager() {
        // The adapters are created here, on the main thread (BaseApplication.onCreate).
        SKDeviceAdapter.getInstance();
        MMKDeviceAdapter.getInstance();
        XMPPDeviceAdapter.getInstance();
        HpplayDeviceAdapter.getInstance();
    }

    public static STBManager getInstance() {
        if (instance == null) {
            synchronized (STBManager.class) {
                if (instance == null) {
                    instance = new STBManager();
                }
            }
        }
        return instance;
    }

    private DeviceAdapter getAdapter(FFKDeviceType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case SKBOX:
                return SKDeviceAdapter.getInstance();
            case MMKBOX:
                return MMKDeviceAdapter.getInstance();
            case XMPPBOX:
                return XMPPDeviceAdapter.getInstance();
            case LEBOBOX:
                return HpplayDeviceAdapter.getInstance();
            default:
                return null;
        }
    }

    /** The current device of whichever adapter has one (SK, XMPP, MMK, Hpplay), or null. */
    public Device getCurrentDevice() {
        Device device = SKDeviceAdapter.getInstance().getCurrentDevice();
        if (device == null) {
            device = XMPPDeviceAdapter.getInstance().getCurrentDevice();
        }
        if (device == null) {
            device = MMKDeviceAdapter.getInstance().getCurrentDevice();
        }
        if (device == null) {
            device = HpplayDeviceAdapter.getInstance().getCurrentDevice();
        }
        return device;
    }

    public boolean isTVInstalled() {
        Device device = getCurrentDevice();
        return device != null && device.isTVInstalled();
    }

    /**
     * Connects through the device's adapter after disconnecting any current SK, MMK or XMPP
     * device of another type; a current Hpplay device is not disconnected here. The result is
     * the adapter's; success is reported later by event 4005.
     */
    public boolean connectDevice(Activity activity, Device device, boolean autoConnect) {
        if (device == null) {
            return false;
        }
        DeviceAdapter adapter = getAdapter(device.getDevType());
        if (adapter == null) {
            return false;
        }
        if (device.getDevType() != FFKDeviceType.SKBOX && SKDeviceAdapter.getInstance().getCurrentDevice() != null) {
            SKDeviceAdapter.getInstance().disconnectDevice();
        }
        if (device.getDevType() != FFKDeviceType.MMKBOX && MMKDeviceAdapter.getInstance().getCurrentDevice() != null) {
            MMKDeviceAdapter.getInstance().disconnectDevice();
        }
        if (device.getDevType() != FFKDeviceType.XMPPBOX && XMPPDeviceAdapter.getInstance().getCurrentDevice() != null) {
            XMPPDeviceAdapter.getInstance().disconnectDevice();
        }
        return adapter.connectDevice(device, autoConnect);
    }

    /**
     * Reconnects the last connected device when nothing is current, unless a connect screen has
     * paused automatic connection.
     */
    public void autoConnectDevice() {
        if (BaseApplication.pauseAutoConnect || getCurrentDevice() != null) {
            return;
        }
        Device saved = new Device().getSaveHistoryDevice();
        if (saved == null || saved.getDevType() == null) {
            return;
        }
        SKLog.d("autoConnectDevice " + saved.toString2());
        if (saved.getDevType() == FFKDeviceType.XMPPBOX) {
            // Reconnects only if the box is still bound to this phone.
            XMPPDeviceAdapter.getInstance().queryBindingDeviceList(true, saved);
        } else {
            connectDevice(null, saved, true);
        }
    }

    /** Makes sure the adapter for this type exists (its listeners are registered on creation). */
    public void initDeviceManager(FFKDeviceType type) {
        getAdapter(type);
    }

    /**
     * Searches on every adapter and for DLNA renderers; after durationMs the search stops and
     * 2007 is posted.
     */
    public void searchDevice(int durationMs) {
        SKDeviceAdapter.getInstance().searchDevice(null, null);
        MMKDeviceAdapter.getInstance().searchDevice(null, null);
        XMPPDeviceAdapter.getInstance().searchDevice(null, null);
        HpplayDeviceAdapter.getInstance().searchDevice(null, null);
        DlnaDeviceManager.getInstance().searchDevice();
        mHandler.removeCallbacks(searchEnd);
        mHandler.postDelayed(searchEnd, durationMs);
    }

    public void stopSearchDevice() {
        mHandler.removeCallbacks(searchEnd);
        SKDeviceAdapter.getInstance().stopSearchDevice();
        MdnsSearchManager.newInstance(null).stopMDNS();
    }

    /** A fresh list of the LAN devices found (SK boxes, MMK TVs, Hpplay). */
    public List<Device> getDeviceList() {
        List<Device> list = new ArrayList<>();
        list.addAll(SKDeviceAdapter.getInstance().getDeviceList());
        list.addAll(MMKDeviceAdapter.getInstance().getDeviceList());
        list.addAll(HpplayDeviceAdapter.getInstance().getDeviceList());
        return list;
    }

    /** A fresh list of the DLNA renderers found ("push TV" devices). */
    public List<Device> getPushTVDeviceList(boolean flag) {
        return new ArrayList<>(DlnaDeviceManager.getInstance().getDeviceList());
    }

    /** Disconnects every adapter; afterwards no device is current. */
    public void disconnectDevice() {
        SKDeviceAdapter.getInstance().disconnectDevice();
        XMPPDeviceAdapter.getInstance().disconnectDevice();
        MMKDeviceAdapter.getInstance().disconnectDevice();
        HpplayDeviceAdapter.getInstance().disconnectDevice();
    }

    /** Resets per-connection state and logs out of XMPP; called from the adapters' disconnect paths. */
    public void release() {
        stopSyncStatus();
        XMPPDeviceAdapter.getInstance().setmCurrentHeartbeat("");
        XMPPDeviceAdapter.getInstance().loginOut();
    }

    /** Nothing in this app starts a status sync, so there is nothing to stop. */
    public void stopSyncStatus() {
    }

    public String getmCurrentHeartbeat() {
        return XMPPDeviceAdapter.getInstance().getmCurrentHeartbeat();
    }

    /** Keeps the text before the first '&'. */
    public void setmCurrentHeartbeat(String heartbeat) {
        XMPPDeviceAdapter.getInstance().setmCurrentHeartbeat(heartbeat);
    }

    public ResourceInfo getmResourceInfo() {
        return mResourceInfo;
    }

    /** Sends to the current XMPP box, else over the MMK link (which checks its own device). */
    public void sendMessage(IDFProtocolData req) {
        if (XMPPDeviceAdapter.getInstance().getCurrentDevice() != null) {
            XMPPDeviceAdapter.getInstance().sendMessage(req);
        } else {
            MMKDeviceAdapter.getInstance().sendMessage(req);
        }
    }

    public void pullBack() {
        Device device = getCurrentDevice();
        if (device == null) {
            return;
        }
        if (device.getDevType() == FFKDeviceType.MMKBOX) {
            MMKDeviceAdapter.getInstance().pullBack();
        } else if (device.getDevType() == FFKDeviceType.XMPPBOX) {
            XMPPDeviceAdapter.getInstance().pullBack();
        }
    }

    public List<APPInfo> getCachStbAppList() {
        return SKDeviceAdapter.getInstance().getCachStbAppList();
    }

    /**
     * Plays on the current device's adapter. With no device, SK's play stashes the request and
     * opens the connect screen.
     */
    public boolean play(String packageName, String appName, String url, String cmd, PlayTypeEnum playType,
                        Activity activity, PlayInfo playInfo, BookMarkAndFavorite bookMarkAndFavorite) {
        Device device = getCurrentDevice();
        DeviceAdapter adapter = device == null ? SKDeviceAdapter.getInstance() : getAdapter(device.getDevType());
        if (adapter == null) {
            return false;
        }
        return adapter.play(packageName, appName, url, cmd, playType, activity, playInfo, bookMarkAndFavorite);
    }

    public void startConnectDeviceActivity(Context context) {
        startConnectDeviceActivity(context, new Intent());
    }

    /** Opens DeviceConnectActivity2 with the given intent's flags and extras. */
    public void startConnectDeviceActivity(Context context, Intent intent) {
        Context ctx = context != null ? context : WKUtilConfig.mContext;
        intent.setClass(ctx, DeviceConnectActivity2.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
