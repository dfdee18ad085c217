package com.elvatro.stbadapte.sk.tvengine.protocol;

import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;

/**
 * Remote-control channel of a Skyworth TV.
 */
public class SkyworthTVUtil {

    private static final SkyworthTVUtil instance = new SkyworthTVUtil();
    volatile String tvIp;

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

    void release() {
        tvIp = null;
    }
}
