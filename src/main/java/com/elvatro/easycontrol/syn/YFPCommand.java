package com.elvatro.easycontrol.syn;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class YFPCommand extends com.elvatro.easybus.message.AbstractEasybusCommand {
    public YFPCommand(String p0, String p1) {}
    public byte[] dataToBytes() throws Exception { return null; }
    public void dataFromBytes(byte[] p0) throws Exception {}
    public String getCurrentMsgType() { return null; }
    public int getCurrentMsgDataLen() { return 0; }
}
