package com.elvatro.stbadapte.sk.tvengine.protocol;

import com.elvatro.stbadapte.sk.tvengine.STBHelperManager;
import com.elvatro.stbadapte.sk.tvengine.constant.UrlManager;

/**
 * Sends remote keys to the current box by its IR type. Every route ends at the key API of the
 * box's TV client.
 */
public class RemoteControlUtil {

    private static final RemoteControlUtil instance = new RemoteControlUtil();

    public static RemoteControlUtil getInstance() {
        return instance;
    }

    /** Box types that take remote keys before the TV client is installed. */
    public static boolean isIR(String skDeviceType) {
        return "Xiaomi".equals(skDeviceType) || "www.yunos.com".equals(skDeviceType)
                || "skyworth_TV".equals(skDeviceType);
    }

    public void doControl(int key, String irType, boolean isDouble) {
        if ("www.yunos.com".equals(irType)) {
            YunOsRemoteControl.getInstance().sendKey(key, isDouble);
        } else if ("skyworth_TV".equals(irType)) {
            SkyworthTVUtil.getInstance().sendKey(key, isDouble);
        } else {
            // Xiaomi and the default "adb devtype" route: the box the engine points at.
            STBHelperManager.getInstance().sendKey(UrlManager.getBoxIp(), key, isDouble);
        }
    }

    /** Drops the remote-control channels of the disconnected box. */
    public void disconnectDevice() {
        YunOsRemoteControl.getInstance().release();
        SkyworthTVUtil.getInstance().release();
    }
}
