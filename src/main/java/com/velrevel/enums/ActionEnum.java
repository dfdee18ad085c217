package com.velrevel.enums;

/**
 * Protocol "action" names. getValue() is the wire string (message type of an easybus datagram,
 * the action= field of IDFProtocolData).
 */
public enum ActionEnum {
    EASYHEARTBEAT("easyheartbeat"),
    EASYAPP("easyapp"),
    EASYPLAY("easyplay"),
    EASYKEY("easykey"),
    KEYEVENT("keyevent"),
    EASYSENSOR("easysensor");

    private final String value;

    ActionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
