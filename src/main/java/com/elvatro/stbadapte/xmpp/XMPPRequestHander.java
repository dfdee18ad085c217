package com.elvatro.stbadapte.xmpp;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class XMPPRequestHander {
    public static com.elvatro.stbadapte.xmpp.XMPPRequestHander getInstance() { return null; }
    public static boolean isLogin() { return false; }
    public void login(com.elvatro.dlna.device.Device p0, String p1, String p2) {}
    public void logOut() {}
    public void stopHeartBeart() {}
    public void sendRequest(com.elvatro.been.IDFProtocolData p0) {}
    public org.jivesoftware.smack.chat2.Chat createChat2(String p0) { return null; }
    public org.jivesoftware.smack.chat2.Chat createHdmiChat() { return null; }
    public void setmHdmiChat(org.jivesoftware.smack.chat2.Chat p0) {}
}
