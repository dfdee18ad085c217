package com.elvatro.easycontrol.syn;

import com.elvatro.easybus.message.AbstractEasybusCommand;

/**
 * A message on the YFP UDP link (the box's real-time channel): type = action, data = param.
 */
public class YFPCommand extends AbstractEasybusCommand {
    private String param;
    private String action;

    public YFPCommand(String param, String action) {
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
