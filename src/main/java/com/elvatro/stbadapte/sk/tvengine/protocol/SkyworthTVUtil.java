package com.elvatro.stbadapte.sk.tvengine.protocol;

import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.elvatro.stbadapte.sk.tvengine.STBHelperManager;
import com.elvatro.stbadapte.sk.tvengine.constant.UrlManager;

/**
 * Remote-control channel of a Skyworth TV.
 */
public class SkyworthTVUtil {

    private static final SkyworthTVUtil instance = new SkyworthTVUtil();
    private volatile String tvIp;

    public static SkyworthTVUtil getInstance() {
        return instance;
    }

    /** Takes the TV of SK's current (or weak) device as the target of the keys. */
    public void connectSp() {
        Device device = SKDeviceAdapter.getInstance().getCurrentDevice();
        if (device != null) {
            tvIp = device.getIp();
        }
    }

    void sendKey(int key, boolean isDouble) {
        String ip = tvIp != null ? tvIp : UrlManager.getBoxIp();
        STBHelperManager.getInstance().sendKey(ip, key, isDouble);
    }

    void release() {
        tvIp = null;
    }
}
