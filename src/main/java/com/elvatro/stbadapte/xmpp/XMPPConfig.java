package com.elvatro.stbadapte.xmpp;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class XMPPConfig {
    public String getXmppClientUserName() { return null; }
    public String getXmppClientPassword() { return null; }
    public boolean getXmppEnabled() { return false; }
    public String getXmppDomain() { return null; }
}
