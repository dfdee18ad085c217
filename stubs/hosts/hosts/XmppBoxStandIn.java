package hosts;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Stand-in for an XMPP set-top box: a Smack client logged in as the box
 * ("<deviceId>@<domain>") to the local XMPP server. It records the chat bodies it receives
 * (IDFProtocolData text "action=<a>&cmd=<c>&param=<URL-encoded p>") and answers each heartbeat
 * (action "easyheartbeat") with a heartbeat whose param is "easyheartbeat", plus
 * "&yfpip=..&yfpport=.." once startYfp has opened the box's YFP UDP port, whose frames it records.
 */
public class XmppBoxStandIn {
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private final List<MmkTvStandIn.Frame> yfpFrames = new CopyOnWriteArrayList<>();
    private volatile int heartbeats;
    private volatile String heartbeatData = MmkTvStandIn.HEARTBEAT;
    private XMPPTCPConnection connection;
    private DatagramSocket yfp;

    public synchronized void start(String host, int port, String domain, String user, String password) throws Exception {
        XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password)
                .setXmppDomain(domain)
                .setHostAddress(InetAddress.getByName(host))
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        connection = new XMPPTCPConnection(conf);
        connection.connect().login();
        ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> onMessage(chat, message.getBody()));
    }

    /** Opens the box's YFP UDP port on host; returns the port. */
    public synchronized int startYfp(String host) throws IOException {
        yfp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), 0));
        heartbeatData = MmkTvStandIn.HEARTBEAT + "&yfpip=" + host + "&yfpport=" + yfp.getLocalPort();
        MmkTvStandIn.receiveFrames(yfp, "box-yfp-udp", (f, from) -> yfpFrames.add(f));
        return yfp.getLocalPort();
    }

    public synchronized void stop() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        if (yfp != null) {
            yfp.close();
            yfp = null;
        }
    }

    /** Chat bodies other than heartbeats, in order. */
    public List<String> getBodies() {
        return bodies;
    }

    public int getHeartbeatCount() {
        return heartbeats;
    }

    /** Frames received on the YFP port. */
    public List<MmkTvStandIn.Frame> getYfpFrames() {
        return yfpFrames;
    }

    private void onMessage(Chat chat, String body) {
        if (body == null) {
            return;
        }
        Map<String, String> data = MmkTvStandIn.decoding(body);
        if (!MmkTvStandIn.HEARTBEAT.equals(data.get("action"))) {
            bodies.add(body);
            return;
        }
        heartbeats++;
        try {
            chat.send(MmkTvStandIn.coding(MmkTvStandIn.HEARTBEAT, data.get("cmd"), heartbeatData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
