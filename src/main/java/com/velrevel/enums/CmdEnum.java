package com.velrevel.enums;

/**
 * Protocol "cmd" names. getValue() is the wire string (the cmd= field of IDFProtocolData).
 */
public enum CmdEnum {
    HEARTBEAT("heartbeat"),
    KEYEVENT("keyevent"),
    PLAY("play");

    private final String value;

    CmdEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
