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

    /**
     * YunOS and Skyworth keys go to the box their channel took, all others to the engine's box.
     */
    public void doControl(int key, String irType, boolean isDouble) {
        String ip = null;
        if ("www.yunos.com".equals(irType)) {
            ip = YunOsRemoteControl.getInstance().boxIp;
        } else if ("skyworth_TV".equals(irType)) {
            ip = SkyworthTVUtil.getInstance().tvIp;
        }
        STBHelperManager.getInstance().sendKey(ip != null ? ip : UrlManager.getBoxIp(), key, isDouble);
    }

    /** Drops the remote-control channels of the disconnected box. */
    public void disconnectDevice() {
        YunOsRemoteControl.getInstance().release();
        SkyworthTVUtil.getInstance().release();
    }
}
