package com.velrevel.transport.framework.enums;

/**
 * Kinds of TV device the phone can drive.
 */
public enum FFKDeviceType {
    /** SK set-top box, found by the LAN scan and driven over its HTTP API. */
    SKBOX(1),
    /** MMK (easycontrol) TV, found by mDNS and driven over UDP. */
    MMKBOX(2),
    /** Box bound on the UMS server and driven over XMPP. */
    XMPPBOX(3),
    /** Lebo (Hpplay) screen-mirroring receiver. */
    LEBOBOX(4);

    private final int value;

    FFKDeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
