package com.elvatro.easybus.message;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public abstract class AbstractEasybusCommand {
    public abstract byte[] dataToBytes() throws Exception;
    public abstract void dataFromBytes(byte[] p0) throws Exception;
    public abstract String getCurrentMsgType();
    public abstract int getCurrentMsgDataLen();
}
