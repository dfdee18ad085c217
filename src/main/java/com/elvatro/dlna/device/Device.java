package com.elvatro.dlna.device;

import com.elvatro.been.IDFProtocolData;
import com.elvatro.dlna.devicelist.DlnaRenderer;
import com.elvatro.multiscreen.remote.MultiTouchInfo;
import com.elvatro.stbadapte.MMKDeviceAdapter;
import com.elvatro.stbadapte.XMPPDeviceAdapter;
import com.elvatro.stbadapte.sk.tvengine.protocol.RemoteControlUtil;
import com.google.gson.Gson;
import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;
import com.velrevel.ffk.utils.FlyParams;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.ums.dto.UmsDevice;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A TV or set-top box the phone can connect to. Devices are identified by ip (for XMPP boxes the
 * ip holds the box's XMPP id). Saved devices are kept in SKSharePerfance as JSON, keyed by ip,
 * together with the ip of the last connected one.
 */
public class Device {
    private static final String KEY_SAVED_DEVICES = "saved_devices";
    private static final String KEY_LAST_DEVICE_IP = "last_device_ip";
    private static final DeviceControlAdapter LINK = new LinkControlAdapter();

    private String name;
    private String ip;
    private String port;
    private String deviceCode;
    private FFKDeviceType devType;
    private String skDeviceType;
    private String irType;
    private String model;
    private boolean isir;
    private boolean TVInstalled;
    private boolean boosLink;
    private String wifiName;
    private DlnaRenderer skDlnaDevice;

    public Device() {
    }

    public Device(String name, String ip, String deviceCode, FFKDeviceType devType) {
        this.name = name;
        this.ip = ip;
        this.deviceCode = deviceCode;
        this.devType = devType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FFKDeviceType getDevType() {
        return devType;
    }

    public void setDevType(FFKDeviceType devType) {
        this.devType = devType;
    }

    public String getSkDeviceType() {
        return skDeviceType;
    }

    public void setSkDeviceType(String skDeviceType) {
        this.skDeviceType = skDeviceType;
    }

    public String getIrType() {
        return irType;
    }

    public void setIrType(String irType) {
        this.irType = irType;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isir() {
        return isir;
    }

    public void setIsir(boolean isir) {
        this.isir = isir;
    }

    public boolean isTVInstalled() {
        return TVInstalled;
    }

    public void setTVInstalled(boolean TVInstalled) {
        this.TVInstalled = TVInstalled;
    }

    public boolean isBoosLink() {
        return boosLink;
    }

    public void setBoosLink(boolean boosLink) {
        this.boosLink = boosLink;
    }

    /** The box's DLNA renderer ({@link DlnaRenderer}), or null. */
    public Object getSkDlnaDevice() {
        return skDlnaDevice;
    }

    public void setSkDlnaDevice(Object skDlnaDevice) {
        this.skDlnaDevice = (DlnaRenderer) skDlnaDevice;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    // ---------------------------------------------------------------- saved devices

    private static synchronized Map<String, Device> loadSaved() {
        Map<String, Device> map = new LinkedHashMap<>();
        String json = SKSharePerfance.getInstance().getString(KEY_SAVED_DEVICES, "");
        if (!SKTextUtil.isNull(json)) {
            Device[] devices = new Gson().fromJson(json, Device[].class);
            for (Device device : devices) {
                map.put(device.getIp(), device);
            }
        }
        return map;
    }

    private static synchronized void storeSaved(Map<String, Device> map) {
        SKSharePerfance.getInstance().putString(KEY_SAVED_DEVICES, new Gson().toJson(map.values()));
    }

    /** Saves this device (replacing an earlier record for its ip) as the last connected one. */
    public void saveHistoryDevice() {
        if (ip == null) {
            return;
        }
        synchronized (Device.class) {
            Map<String, Device> map = loadSaved();
            map.put(ip, this);
            storeSaved(map);
            SKSharePerfance.getInstance().putString(KEY_LAST_DEVICE_IP, ip);
        }
    }

    /** Forgets this device's record; if it was the last connected one, that too. */
    public void removeHistoryDevice() {
        synchronized (Device.class) {
            Map<String, Device> map = loadSaved();
            map.remove(ip);
            storeSaved(map);
            if (ip != null && ip.equals(SKSharePerfance.getInstance().getString(KEY_LAST_DEVICE_IP, ""))) {
                SKSharePerfance.getInstance().remove(KEY_LAST_DEVICE_IP);
            }
        }
    }

    /** The saved record for ip, or null. */
    public Device getSaveDevice(String ip) {
        return loadSaved().get(ip);
    }

    /** The last connected device, or null. */
    public Device getSaveHistoryDevice() {
        String last = SKSharePerfance.getInstance().getString(KEY_LAST_DEVICE_IP, "");
        return SKTextUtil.isNull(last) ? null : loadSaved().get(last);
    }

    /** The main remembered device: the last connected one, or null. */
    public Device getMainSaveHistoryDevice() {
        return getSaveHistoryDevice();
    }

    // ---------------------------------------------------------------- lists

    /** The online boxes bound to this phone on the UMS server, as XMPP devices (ip = box id). */
    public List<Device> umsDevices2Devices(List<UmsDevice> umsDevices) {
        List<Device> devices = new ArrayList<>();
        if (umsDevices == null) {
            return devices;
        }
        for (UmsDevice umsDevice : umsDevices) {
            if (!umsDevice.isOnline()) {
                continue;
            }
            Device device = new Device();
            device.setIp(umsDevice.getDeviceId());
            device.setName(umsDevice.getNickName());
            device.setDevType(FFKDeviceType.XMPPBOX);
            // An XMPP box runs the TV client.
            device.setTVInstalled(true);
            devices.add(device);
        }
        return devices;
    }

    /** Drops later entries whose ip appeared earlier, in place. */
    public static void removeDuplicate(List<Device> list) {
        if (list == null) {
            return;
        }
        Set<String> seen = new HashSet<>();
        int i = 0;
        while (i < list.size()) {
            if (seen.add(list.get(i).getIp())) {
                i++;
            } else {
                list.remove(i);
            }
        }
    }

    // ---------------------------------------------------------------- input link

    /** Sends game-pad input over this device's link; null for device types without one. */
    public DeviceControlAdapter adapter() {
        return devType == FFKDeviceType.SKBOX || devType == FFKDeviceType.MMKBOX
                || devType == FFKDeviceType.XMPPBOX ? LINK : null;
    }

    /** The input link keeps no state of its own, so there is nothing to drop. */
    public void release() {
    }

    /**
     * SK boxes: a key press goes to the box's key API (sent on key down). MMK TVs: the UDP link
     * (MMKDeviceAdapter.sendMessage). XMPP boxes: XMPPDeviceAdapter.sendMessage. Keys carry
     * "keycode=<code>&keyaction=down|up"; touch points go as EASYSENSOR data.
     */
    private static class LinkControlAdapter implements DeviceControlAdapter {
        @Override
        public void touch(Device device, MultiTouchInfo info) {
            if (device.getDevType() != FFKDeviceType.SKBOX) {
                send(device, ActionEnum.EASYSENSOR, info.toParam());
            }
        }

        @Override
        public void keyUp(Device device, int keyCode) {
            if (device.getDevType() != FFKDeviceType.SKBOX) {
                sendKey(device, keyCode, "up");
            }
        }

        @Override
        public void keyDown(Device device, int keyCode) {
            if (device.getDevType() == FFKDeviceType.SKBOX) {
                RemoteControlUtil.getInstance().doControl(keyCode, device.getIrType(), false);
            } else {
                sendKey(device, keyCode, "down");
            }
        }

        private void sendKey(Device device, int keyCode, String keyAction) {
            ActionEnum action = device.getDevType() == FFKDeviceType.XMPPBOX ? ActionEnum.KEYEVENT : ActionEnum.EASYKEY;
            send(device, action, FlyParams.getKeyevent(keyCode, action) + "&keyaction=" + keyAction);
        }

        private void send(Device device, ActionEnum action, String param) {
            IDFProtocolData req = new IDFProtocolData(action, CmdEnum.KEYEVENT, param);
            if (device.getDevType() == FFKDeviceType.XMPPBOX) {
                XMPPDeviceAdapter.getInstance().sendMessage(req);
            } else {
                MMKDeviceAdapter.getInstance().sendMessage(req);
            }
        }
    }

    // ---------------------------------------------------------------- identity

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        String otherIp = ((Device) o).ip;
        return ip == null ? otherIp == null : ip.equals(otherIp);
    }

    @Override
    public int hashCode() {
        return ip == null ? 0 : ip.hashCode();
    }

    public String toString2() {
        return name + "(" + ip + ")";
    }

    @Override
    public String toString() {
        return "Device{name=" + name + ", ip=" + ip + ", port=" + port + ", devType=" + devType
                + ", skDeviceType=" + skDeviceType + ", irType=" + irType + ", model=" + model
                + ", isir=" + isir + ", TVInstalled=" + TVInstalled + ", boosLink=" + boosLink + "}";
    }
}
