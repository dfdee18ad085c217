package com.elvatro.stbadapte.util;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class MMKUtil {
    public static com.elvatro.stbadapte.util.MMKUtil getInstance() { return null; }
    public void mmkHeartbeatMessage(String p0) {}
    public static void onSendData(com.elvatro.been.IDFProtocolData p0) {}
    public static void getChannelDetailToPushTv(com.elvatro.dlna.device.Device p0, String p1, com.velrevel.enums.PlayTypeEnum p2) {}
    public static void push2TV(com.elvatro.dlna.device.Device p0, com.velrevel.transport.iepg.dto.PlayInfo p1, com.velrevel.enums.PlayTypeEnum p2) {}
}
