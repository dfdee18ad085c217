/*
 * Sends commands to a TV and receives its packets over a UDP Easybus link to serverIp on port
 * 12170, with serverIp set by subclasses. Every send starts a fresh SendThread after interrupting
 * the previous one, and the AbstractEasybusCommand overload also restarts the ReceiverThread when
 * nothing has been received for over 6 seconds. ReceiverThread loops on receive, records the time,
 * resets the HeartbeatManager counters, then routes heartbeats to STBManager and MMKUtil and app
 * or play actions to EventBus. iEasybus is shared by initSocket and both threads; it is created
 * lazily, replaced when the host changes and cleared by release.
 */
package com.elvatro.multiscreen.easysyn;

import android.os.Handler;

import com.elvatro.STBManager;
import com.elvatro.been.IDFProtocolData;
import com.elvatro.easybus.message.AbstractEasybusCommand;
import com.elvatro.easybus.transport.udp.EasybusUdp;
import com.elvatro.easycontrol.syn.SynCommand;
import com.elvatro.easycontrol.syn.YFPCommand;
import com.elvatro.multiscreen.momokan.HeartbeatManager;
import com.elvatro.stbadapte.util.MMKUtil;
import com.velrevel.enums.ActionEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.log.SKLog;

import java.net.SocketTimeoutException;

import org.greenrobot.eventbus.EventBus;

public abstract class DataSendAndReceive implements IDataSendAndReceive {
    public SendThread mSendThread;
    public EasybusUdp iEasybus;
    public String serverIp;
    public ReceiverThread mReceiverThread;
    public static Handler mHandler;
    /**
     * Time of the last received packet, or of the last receiver restart; sendMsgToTV compares it
     * against 6000 ms.
     */
    public long mReceivetime = 0;//心跳接收时间
    /**
     * Counts consecutive receive timeouts; any received packet resets it to 0.
     */
    int socketTimeoutCount = 0;

    @Override
    public void initSocket() {
        // A remote host string that ends with serverIp counts as the same target, so the socket is
        // kept; otherwise it is disconnected and rebuilt.
        if (null == iEasybus) {
            iEasybus = new EasybusUdp(serverIp, 12170);
        } else if (!iEasybus.getRemoteHost().endsWith(serverIp)) {
            try {
                iEasybus.disconnect();
                iEasybus = new EasybusUdp(serverIp, 12170);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // connect is called every time, whether the socket is new or reused.
            iEasybus.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void sendMsgToTV(final AbstractEasybusCommand command) {
        SKLog.i("[sendMsgToTV]");
        try {

            if (null != mSendThread) {
                //防止线程堵塞发送信息。释放发送线程重新初始化
                SKLog.d("---> release mSendThread");
                mSendThread.interrupt();
                mSendThread = null;
                try {
                    // The short pause gives the interrupted thread a moment before the new one
                    // starts.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // True here: both sendMsgToTV methods are synchronized, so the heartbeat thread cannot
            // start its own send thread between the clear above and this check.
            if (null == mSendThread) {
                mSendThread = new SendThread(command);
                mSendThread.start();
            } else {
                SKLog.d("sendMsgToTV mSendThread is exist...");
            }

            // Example: last packet at 10000 ms, send at 16500 ms gives 6500 > 6000, so the
            // receiver restarts and mReceivetime becomes 16500; the next restart can come no
            // earlier than 22501.
            if (System.currentTimeMillis() - mReceivetime > 6000) {
                restartReceiverTread();
            }

        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    /**
     * Unlike the other overload, this one never restarts the receiver thread.
     */
    public synchronized void sendMsgToTV(final YFPCommand command) {
        SKLog.i("[sendMsgToTV]");
        try {

            if (null != mSendThread) {
                //防止线程堵塞发送信息。释放发送线程重新初始化
                SKLog.d("---> release mSendThread");
                mSendThread.interrupt();
                mSendThread = null;
                // An interrupt during this sleep jumps to the catch below, so no new SendThread is
                // started for that call.
                Thread.sleep(20);

            }

            mSendThread = new SendThread(command);
            mSendThread.start();

        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    /**
     * Runs only from the synchronized sendMsgToTV, so two restarts never overlap.
     */
    private void restartReceiverTread() {
        try {
            SKLog.d("====restartReceiverTread====");
            if (null != mReceiverThread) {
                SKLog.e("HeartbeatManager, heartReceiveThread exist");
                mReceiverThread.interrupt();
                mReceiverThread = null;
                Thread.sleep(20);
            }
            mReceiverThread = new ReceiverThread();
            mReceiverThread.start();
            // Stamping the time here gives the new thread 6 seconds before a send can restart it
            // again.
            mReceivetime = System.currentTimeMillis();
        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    @Override
    public void release() {
        if (null != mSendThread) {
            SKLog.d("---> release mSendThread");
            mSendThread.interrupt();
            mSendThread = null;
        }

        if (null != mReceiverThread) {
            mReceiverThread.interrupt();
            mReceiverThread = null;
        }

        if (null != iEasybus) {
            SKLog.d("---> release iEasybus");
            try {
                iEasybus.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            iEasybus = null;
        }

    }

    public class SendThread extends Thread {
        AbstractEasybusCommand command;

        public SendThread(AbstractEasybusCommand command) {
            this.command = command;
        }

        @Override
        public void run() {
            try {
                // The second null check covers an initSocket that leaves the socket unset.
                if (null == iEasybus) {
                    initSocket();
                }
                if (iEasybus != null) {
                    iEasybus.send(command);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ReceiverThread extends Thread {
        @Override
        public void run() {
            SKLog.d("ReceiverThread -> begin");
            // The loop ends when release or restartReceiverTread interrupts the thread.
            while (!isInterrupted()) {

                try {

                    if (null == iEasybus) {
                        // The receiver builds and connects its own socket when none exists.
                        iEasybus = new EasybusUdp(serverIp, 12170);
                        iEasybus.connect();
                    }
                    if (null != iEasybus) {
                        byte[] buff = iEasybus.receive();
                        // Any packet counts as a sign of life, so the heartbeat failure state is
                        // cleared before the type is even checked.
                        mReceivetime = System.currentTimeMillis();
                        HeartbeatManager.heartbeatDisconnectType = 0;
                        HeartbeatManager.heartReceiveCounter = 0;
                        SynCommand command = new SynCommand();
                        byte[] msgByte = command.getMsgDataBytes(buff);
                        String msgtype = command.getMsgType();

                        if (new String(buff).contains("easyapp")) {
                            SKLog.i("msgType:::" + msgtype);
                        }
                        command.dataFromBytes(msgByte);
                        String msgData = new String(msgByte);
                        socketTimeoutCount = 0;
                        SKLog.i("receive:::" + msgtype + ":::" + msgData + "::: " + serverIp + ":" + 12170);
                        if (ActionEnum.EASYHEARTBEAT.getValue().equals(msgtype)) {
                            // Payloads containing "easyheartbeat" count as online heartbeats and
                            // are also passed to MMKUtil.
                            boolean isOnlineHeartbeat = msgData.contains("easyheartbeat") || msgData.contains("easyheartbeat.local");
                            if (isOnlineHeartbeat) {
                                STBManager.getInstance().setmCurrentHeartbeat(msgData);
                                MMKUtil.getInstance().mmkHeartbeatMessage(msgData);

                            } else if ("force_interrupted".equals(msgData)) {
                                // Only force_interrupted sets disconnect type 1; disconnect and
                                // connect just record the heartbeat text.
                                HeartbeatManager.heartbeatDisconnectType = 1;
                                SKLog.d("HeartReceiveThread FORCE_INTERRUPTED...");
                                STBManager.getInstance().setmCurrentHeartbeat(msgData);
                            } else if ("disconnect".equals(msgData)) {
                                STBManager.getInstance().setmCurrentHeartbeat(msgData);
                            } else if ("connect".equals(msgData)) {
                                STBManager.getInstance().setmCurrentHeartbeat(msgData);
                            }
                        } else {

                            // With nothing open on the TV, the packet is skipped.
                            if (SKTextUtil.isNull(BaseApplication.getInstance().getCurOpendOnTVObj()))
                                continue;
                            IDFProtocolData protocolObj = IDFProtocolData.decoding(msgData);
                            // Payloads that fail to decode are skipped.
                            if (protocolObj == null) {
                                continue;
                            }

                            // EASYAPP is posted as event 7007 and also handed to MMKUtil, EASYPLAY
                            // as 7008; any other action is ignored.
                            if (ActionEnum.EASYAPP.getValue().equals(protocolObj.getAction())) {
                                EventBus.getDefault().post(new EventAction(7007, protocolObj));
                                MMKUtil.onSendData(protocolObj);
                            } else if (ActionEnum.EASYPLAY.getValue().equals(protocolObj.getAction())) {
                                EventBus.getDefault().post(new EventAction(7008, protocolObj));
                            }
                        }

                    }

                } catch (SocketTimeoutException e) {
                    // The count is checked before it is raised, so the socket is first rebuilt on
                    // the seventh straight timeout (count 6 > 5), and again on every timeout after
                    // that until a packet arrives.
                    if (socketTimeoutCount > 5) {
                        initSocket();
                    }
                    socketTimeoutCount++;
                } catch (Exception e) {
                    SKLog.e(e);
                }

            }
        }
    }
}
