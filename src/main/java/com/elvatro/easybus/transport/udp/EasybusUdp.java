package com.elvatro.easybus.transport.udp;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class EasybusUdp {
    public EasybusUdp(String p0, int p1) {}
    public String getRemoteHost() { return null; }
    public void connect() throws Exception {}
    public void disconnect() throws Exception {}
    public void send(com.elvatro.easybus.message.AbstractEasybusCommand p0) throws Exception {}
    public byte[] receive() throws java.io.IOException { return null; }
}
