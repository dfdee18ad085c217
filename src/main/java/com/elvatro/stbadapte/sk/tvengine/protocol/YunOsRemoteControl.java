package com.elvatro.stbadapte.sk.tvengine.protocol;

/**
 * Remote-control channel of a YunOS (Tmall) box.
 */
public class YunOsRemoteControl {

    private static final YunOsRemoteControl instance = new YunOsRemoteControl();
    volatile String boxIp;

    public static YunOsRemoteControl getInstance() {
        return instance;
    }

    /** Registers the box at ip as the target of the YunOS keys. */
    public void registerAli(String ip) {
        boxIp = ip;
    }

    void release() {
        boxIp = null;
    }
}
