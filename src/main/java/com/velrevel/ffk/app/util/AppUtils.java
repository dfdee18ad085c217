package com.velrevel.ffk.app.util;

import com.elvatro.STBManager;
import com.elvatro.been.IDFProtocolData;
import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;
import com.velrevel.util.log.SKLog;

/**
 * Apps on the TV.
 */
public class AppUtils {

    /**
     * Sends the app's start command to the current TV (MMK over UDP, XMPP over chat): an EASYAPP
     * message whose parameter is the command, the envelope the adapters use for commands the TV
     * runs.
     */
    public static void startApp(String pkg, String appId, String categoryId, String command) {
        SKLog.d("startApp pkg=" + pkg + " appId=" + appId + " categoryId=" + categoryId);
        STBManager.getInstance().sendMessage(new IDFProtocolData(ActionEnum.EASYAPP, CmdEnum.PLAY, command));
    }
}
