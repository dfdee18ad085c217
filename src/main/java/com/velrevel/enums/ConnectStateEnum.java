/*
 * Lists a set-top box's connect and install progress states in order, each carrying a fixed int
 * code from 0 to 10 that getValue() returns.
 */
package com.velrevel.enums;

/**
 * Connect / install progress of a set-top box (BaseApplication.boxConnectState).
 */
public enum ConnectStateEnum {
    UNKNOWN(0),
    BOX_CONNECTING(1),
    BOX_START(2),
    BOX_DOWNLOAD(3),
    BOX_UPDATE(4),
    BOX_INSTALL(5),
    BOX_INSTALL_START(6),
    BOX_SUCCEED(7),
    BOX_XM_REQUESTSESSIONID(8),
    BOX_XM_SETSESSIONID(9),
    BOX_XM_REQUESTSESSIONIDFAILT(10);

    private final int value;

    ConnectStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
