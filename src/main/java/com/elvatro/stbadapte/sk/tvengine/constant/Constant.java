package com.elvatro.stbadapte.sk.tvengine.constant;

/**
 * Constants of the set-top box engine.
 */
public class Constant {
    /** Package of the TV client (the box side of the remote). */
    public static final String PACKAGE_NAME_TVLIVEREMOTE = "shikeremote";
    /** Oldest TV client version the phone works with (the "boxAppVersion" form). */
    public static final String TVLIVEREMOTE_MIN_VERSION = "V1.1.8";
    /** Port of the TV client's HTTP API on the box. */
    public static final int TV_CLIENT_PORT = 10090;
    /** Connect retry counter, reset on every device change. */
    public static int connect1980Num = 0;
}
