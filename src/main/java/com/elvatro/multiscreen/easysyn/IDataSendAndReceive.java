package com.elvatro.multiscreen.easysyn;

import com.elvatro.easybus.message.AbstractEasybusCommand;

/**
 * A UDP link to a TV: open it, send a command, release it.
 */
public interface IDataSendAndReceive {
    void initSocket();

    void sendMsgToTV(AbstractEasybusCommand command);

    void release();
}
