package com.elvatro.stbadapte.util;

import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.elvatro.stbadapte.sk.tvengine.STBHelperManager;
import com.elvatro.stbadapte.sk.tvengine.constant.Constant;
import com.velrevel.util.log.SKLog;

import org.json.JSONObject;

/**
 * Asks the weak device's box every few seconds whether its TV client is installed and ready; once
 * it is, SKDeviceUtil promotes the device. Records the time of the last answer.
 */
public class DeviceHeartBeatThread extends Thread {

    /** Time of the last answer from the box (0 = none since the last device change). */
    public static long heartBeatSuccessTime = 0;
    private static final long INTERVAL = 2000;
    private volatile boolean running = true;

    public DeviceHeartBeatThread() {
        super("DeviceHeartBeat");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (running) {
            Device device = SKDeviceAdapter.getInstance().getCurrentDevice();
            if (device == null || device.isTVInstalled()) {
                break;
            }
            try {
                JSONObject status = STBHelperManager.getInstance()
                        .getStatus(device.getIp(), Constant.PACKAGE_NAME_TVLIVEREMOTE);
                heartBeatSuccessTime = System.currentTimeMillis();
                if (running && status.optBoolean("installed") && !status.optBoolean("needSession")) {
                    SKDeviceUtil.getInstance().onTVClientReady();
                    break;
                }
            } catch (Exception e) {
                SKLog.d("heartbeat: the TV client of " + device.getIp() + " does not answer");
            }
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void stopBeat() {
        running = false;
        interrupt();
    }
}
