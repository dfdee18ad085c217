package com.elvatro.easycontrol.syn;

import com.elvatro.easybus.message.AbstractEasybusCommand;

/**
 * A message on the MMK UDP link: type = action, data = param. Built with no arguments to parse a
 * received frame (getMsgDataBytes, getMsgType, dataFromBytes).
 */
public class SynCommand extends AbstractEasybusCommand {
    private String param;
    private String action;

    public SynCommand() {
    }

    public SynCommand(String param, String action) {
        this.param = param;
        this.action = action;
    }

    @Override
    public byte[] dataToBytes() throws Exception {
        return param == null ? new byte[0] : param.getBytes();
    }

    @Override
    public void dataFromBytes(byte[] bytes) throws Exception {
        param = bytes == null ? null : new String(bytes);
        action = getMsgType();
    }

    @Override
    public String getCurrentMsgType() {
        return action;
    }

    @Override
    public int getCurrentMsgDataLen() {
        return param == null ? 0 : param.getBytes().length;
    }
}
