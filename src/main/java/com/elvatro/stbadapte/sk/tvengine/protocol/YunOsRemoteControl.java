package com.elvatro.stbadapte.sk.tvengine.protocol;

import com.elvatro.stbadapte.sk.tvengine.STBHelperManager;
import com.elvatro.stbadapte.sk.tvengine.constant.UrlManager;

/**
 * Remote-control channel of a YunOS (Tmall) box.
 */
public class YunOsRemoteControl {

    private static final YunOsRemoteControl instance = new YunOsRemoteControl();
    private volatile String boxIp;

    public static YunOsRemoteControl getInstance() {
        return instance;
    }

    /** Registers the box at ip as the target of the YunOS keys. */
    public void registerAli(String ip) {
        boxIp = ip;
    }

    void sendKey(int key, boolean isDouble) {
        String ip = boxIp != null ? boxIp : UrlManager.getBoxIp();
        STBHelperManager.getInstance().sendKey(ip, key, isDouble);
    }

    void release() {
        boxIp = null;
    }
}
