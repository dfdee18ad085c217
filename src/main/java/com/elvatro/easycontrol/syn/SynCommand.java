package com.elvatro.easycontrol.syn;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class SynCommand extends com.elvatro.easybus.message.AbstractEasybusCommand {
    public SynCommand() {}
    public SynCommand(String p0, String p1) {}
    public byte[] getMsgDataBytes(byte[] p0) { return null; }
    public String getMsgType() { return null; }
    public byte[] dataToBytes() throws Exception { return null; }
    public void dataFromBytes(byte[] p0) throws Exception {}
    public String getCurrentMsgType() { return null; }
    public int getCurrentMsgDataLen() { return 0; }
}
