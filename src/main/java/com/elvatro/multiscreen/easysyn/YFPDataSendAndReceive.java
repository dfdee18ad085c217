/*
 * Single shared variant of DataSendAndReceive that targets the IP and port held in
 * BaseApplication.yfpInfo rather than the fixed port 12170. The constructor copies that IP and
 * port into serverIp and serverPort and opens the socket at once. The overriding initSocket builds
 * EasybusUdp from the current yfpInfo each time, while the host check still compares against the
 * serverIp captured at construction.
 */
package com.elvatro.multiscreen.easysyn;

import com.elvatro.easybus.transport.udp.EasybusUdp;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.log.SKLog;

public class YFPDataSendAndReceive extends DataSendAndReceive {
    /**
     * volatile is needed so the double-checked locking in getInstance never hands out a partly
     * built object.
     */
    private static volatile YFPDataSendAndReceive instance;

    public int serverPort;

    public static YFPDataSendAndReceive getInstance() {
        if (null == instance) {
            synchronized (YFPDataSendAndReceive.class) {
                if (null == instance) {
                    instance = new YFPDataSendAndReceive();
                }
            }
        }
        return instance;
    }

    private YFPDataSendAndReceive() {


        // With no yfpInfo, serverIp stays null and serverPort stays 0.
        if (BaseApplication.yfpInfo != null) {
            SKLog.d("getEasybus:::EasybusTcp:::remoteIp=" + serverIp + ",remotePort=" + serverPort);
            serverIp = BaseApplication.yfpInfo.getYfpIp();
            serverPort= BaseApplication.yfpInfo.getYfpPort();
        }

        SKLog.d("YFPDataSendAndReceive serverIp = " + serverIp+", serverPort="+serverPort);
        initSocket();
    }

    @Override
    public void initSocket() {
        if (null == iEasybus) {
            try {

                // The socket is created only when yfpInfo has both an IP and a port; otherwise
                // iEasybus stays null.
                if (BaseApplication.yfpInfo != null && !SKTextUtil.isNull(BaseApplication.yfpInfo.getYfpIp()) && !SKTextUtil.isNull(BaseApplication.yfpInfo.getYfpPort())) { //必要的非空保护
                    SKLog.d("getEasybus:::EasybusTcp:::remoteIp=" + serverIp + ",remotePort=" + serverPort);
                    iEasybus = new EasybusUdp(BaseApplication.yfpInfo.getYfpIp(), BaseApplication.yfpInfo.getYfpPort());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (!iEasybus.getRemoteHost().endsWith(serverIp)) {
            try {
                iEasybus.disconnect();
                iEasybus = null;
                iEasybus = new EasybusUdp(BaseApplication.yfpInfo.getYfpIp(), BaseApplication.yfpInfo.getYfpPort());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            iEasybus.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
