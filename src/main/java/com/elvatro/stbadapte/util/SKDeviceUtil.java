package com.elvatro.stbadapte.util;

import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;

/**
 * Watches a weakly connected box (ping answered, TV client not yet) until its TV client is ready,
 * then lets SKDeviceAdapter promote the weak device to the connected one.
 */
public class SKDeviceUtil {

    private static final SKDeviceUtil instance = new SKDeviceUtil();
    private DeviceHeartBeatThread heartBeatThread;

    public static SKDeviceUtil getInstance() {
        return instance;
    }

    /**
     * true starts watching SK's weak device, false stops.
     */
    public synchronized void checkDeviceIsOnline(boolean on) {
        if (heartBeatThread != null) {
            heartBeatThread.stopBeat();
            heartBeatThread = null;
        }
        if (on) {
            heartBeatThread = new DeviceHeartBeatThread();
            heartBeatThread.start();
        }
    }

    /**
     * The box's TV client answered as ready: the weak device is marked as having it, and the next
     * getCurrentDevice (called here) promotes it and completes the connection.
     */
    public void onTVClientReady() {
        SKDeviceAdapter adapter = SKDeviceAdapter.getInstance();
        Device device = adapter.getCurrentDevice();
        if (device != null && !device.isTVInstalled()) {
            device.setTVInstalled(true);
            adapter.getCurrentDevice();
        }
    }
}
