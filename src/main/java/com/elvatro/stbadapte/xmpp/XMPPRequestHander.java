package com.elvatro.stbadapte.xmpp;

import com.elvatro.STBManager;
import com.elvatro.been.IDFProtocolData;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.XMPPDeviceAdapter;
import com.elvatro.stbadapte.util.MMKUtil;
import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.log.SKLog;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

/**
 * The phone's XMPP client (Smack over TCP to the server of XMPPConfig). The current box is
 * "<deviceId>@<domain>", the device id being the "xmppusername" preference. Chat bodies are
 * IDFProtocolData.coding(). While a box is connected a heartbeat goes to it every few seconds;
 * its answers feed STBManager's heartbeat and the YFP address.
 */
public class XMPPRequestHander {
    private static final long HEARTBEAT_PERIOD = 5000;
    private static final long LOGIN_WAIT = 10;

    private static XMPPRequestHander instance;

    /**
     * Login and logout run here, one after the other, off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xmpp-login");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile XMPPTCPConnection connection;
    private volatile Future<?> pendingLogin;
    private volatile Thread heartbeatThread;
    private Chat mHdmiChat;

    private final IncomingChatMessageListener incomingListener = new IncomingChatMessageListener() {
        @Override
        public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
            onBoxMessage(message.getBody());
        }
    };

    private XMPPRequestHander() {
    }

    public static synchronized XMPPRequestHander getInstance() {
        if (instance == null) {
            instance = new XMPPRequestHander();
        }
        return instance;
    }

    public static boolean isLogin() {
        XMPPRequestHander handler = instance;
        return handler != null && handler.connection != null && handler.connection.isAuthenticated();
    }

    /**
     * Connects and logs in (in the background). With a device, that box then becomes the current
     * XMPP device and the heartbeat starts.
     */
    public void login(final Device device, final String user, final String pwd) {
        pendingLogin = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLogin()) {
                        closeConnection();
                        XMPPConfig config = new XMPPConfig();
                        XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
                                .setUsernameAndPassword(user, pwd)
                                .setXmppDomain(config.getXmppDomain())
                                .setHostAddress(InetAddress.getByName(config.getXmppHost()))
                                .setPort(config.getXmppPort())
                                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                                .build();
                        XMPPTCPConnection conn = new XMPPTCPConnection(conf);
                        conn.connect().login();
                        ChatManager.getInstanceFor(conn).addIncomingListener(incomingListener);
                        connection = conn;
                        SKLog.i("xmpp login " + user);
                    }
                    if (device != null) {
                        XMPPDeviceAdapter.getInstance().setCurrentDevice(device);
                        startHeartbeat();
                    }
                } catch (Exception e) {
                    SKLog.e(e);
                }
            }
        });
    }

    public void logOut() {
        stopHeartBeart();
        setmHdmiChat(null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                closeConnection();
            }
        });
    }

    public void stopHeartBeart() {
        Thread thread = heartbeatThread;
        heartbeatThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Sends the request as a chat to the current box.
     */
    public void sendRequest(IDFProtocolData req) {
        String jid = toJid(SKSharePerfance.getInstance().getString("xmppusername", null));
        Chat chat = createChat2(jid);
        if (chat == null) {
            SKLog.e("xmpp sendRequest: no chat to " + jid);
            return;
        }
        try {
            String body = req.coding();
            SKLog.i("send:::xmpp:::" + jid + ":::" + body);
            chat.send(body);
        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    /**
     * A chat with the given JID; a resource part is dropped (chats are per bare JID). Null when
     * not logged in or the JID is not "local@domain".
     */
    public Chat createChat2(String jid) {
        waitLogin();
        XMPPTCPConnection conn = connection;
        if (conn == null || SKTextUtil.isNull(jid)) {
            return null;
        }
        int slash = jid.indexOf('/');
        String bare = slash >= 0 ? jid.substring(0, slash) : jid;
        try {
            return ChatManager.getInstanceFor(conn).chatWith(JidCreate.entityBareFrom(bare));
        } catch (Exception e) {
            SKLog.e(e);
            return null;
        }
    }

    /**
     * The chat for HDMI keys: the current box, kept until setmHdmiChat(null).
     */
    public synchronized Chat createHdmiChat() {
        if (mHdmiChat == null) {
            mHdmiChat = createChat2(toJid(SKSharePerfance.getInstance().getString("xmppusername", null)));
        }
        return mHdmiChat;
    }

    public synchronized void setmHdmiChat(Chat chat) {
        mHdmiChat = chat;
    }

    /**
     * "id" becomes "id@<domain>"; an id that already holds a domain is kept.
     */
    private static String toJid(String id) {
        if (SKTextUtil.isNull(id)) {
            return null;
        }
        return id.contains("@") ? id : id + "@" + new XMPPConfig().getXmppDomain();
    }

    /**
     * Waits for a login still running, so a request right after login() is not lost.
     */
    private void waitLogin() {
        Future<?> future = pendingLogin;
        if (future != null && !future.isDone()) {
            try {
                future.get(LOGIN_WAIT, TimeUnit.SECONDS);
            } catch (Exception e) {
                SKLog.e(e);
            }
        }
    }

    private void startHeartbeat() {
        stopHeartBeart();
        Thread thread = new Thread("xmpp-heartbeat") {
            @Override
            public void run() {
                while (heartbeatThread == this) {
                    sendRequest(new IDFProtocolData(ActionEnum.EASYHEARTBEAT, CmdEnum.HEARTBEAT, "easyheartbeat"));
                    try {
                        Thread.sleep(HEARTBEAT_PERIOD);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        thread.setDaemon(true);
        heartbeatThread = thread;
        thread.start();
    }

    /**
     * A heartbeat from the box: its text goes to STBManager (which keeps the part before '&'),
     * and a YFP address in it to MMKUtil. Once logged out (the heartbeat stopped) or with no
     * current XMPP box, a late message changes nothing.
     */
    private void onBoxMessage(String body) {
        SKLog.i("receive:::xmpp:::" + body);
        if (heartbeatThread == null || XMPPDeviceAdapter.getInstance().getCurrentDevice() == null) {
            return;
        }
        try {
            IDFProtocolData data = IDFProtocolData.decoding(body);
            if (data != null && ActionEnum.EASYHEARTBEAT.getValue().equals(data.getAction())
                    && data.getParam() != null) {
                STBManager.getInstance().setmCurrentHeartbeat(data.getParam());
                MMKUtil.getInstance().mmkHeartbeatMessage(data.getParam());
            }
        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    private void closeConnection() {
        XMPPTCPConnection conn = connection;
        connection = null;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
