package hosts;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Stand-in for an MMK (easycontrol) TV. It registers "_easycontrol._udp.local."
 * with a "deviceid" property through a JmDNS bound to the given loopback address, and listens on
 * UDP port 12170 of that address. A datagram is one frame: message type, "\n", data length in
 * decimal, "\n", data bytes (platform charset). Each heartbeat (type and data "easyheartbeat") is
 * answered with a heartbeat whose data is setHeartbeatData's text (e.g. with
 * "&yfpip=..&yfpport=.." for the YFP address). Other frames are recorded as commands. A test can
 * make the TV send force_interrupted and EASYAPP / EASYPLAY data
 * ("action=<a>&cmd=<c>&param=<URL-encoded p>") to the phone, or stop answering.
 */
public class MmkTvStandIn {
    public static final String TYPE = "_easycontrol._udp.local.";
    public static final int PORT = 12170;
    public static final String HEARTBEAT = "easyheartbeat";

    /**
     * One frame: message type and data.
     */
    public static class Frame {
        public final String type;
        public final String data;

        public Frame(String type, String data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return type + ":" + data;
        }
    }

    private final List<Frame> commands = new CopyOnWriteArrayList<>();
    private volatile int heartbeats;
    private volatile String heartbeatData = HEARTBEAT;
    private volatile boolean answering = true;
    private volatile SocketAddress phone;
    private DatagramSocket socket;
    private JmDNS jmdns;
    private ServiceInfo info;

    public synchronized void start(String host, String name, String deviceId) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        socket = new DatagramSocket(new InetSocketAddress(address, PORT));
        receiveFrames(socket, "mmk-tv-udp", this::onFrame);
        jmdns = JmDNS.create(address, "mmk-tv-" + deviceId);
        Map<String, String> props = new HashMap<>();
        props.put("deviceid", deviceId);
        info = ServiceInfo.create(TYPE, name, PORT, 0, 0, props);
        jmdns.registerService(info);
    }

    /**
     * Waits until the service is announced (about 5 s after start). Before that JmDNS answers no
     * query for it, so a search started earlier finds the TV only if it hears an announcement.
     */
    public boolean awaitAnnounced() {
        return ((javax.jmdns.impl.ServiceInfoImpl) info).waitForAnnounced(10000);
    }

    public synchronized void stop() throws IOException {
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            jmdns.close();
            jmdns = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Commands (non-heartbeat frames) received from the phone, in order. */
    public List<Frame> getCommands() {
        return commands;
    }

    public int getHeartbeatCount() {
        return heartbeats;
    }

    public void setHeartbeatData(String data) {
        heartbeatData = data;
    }

    /** false: heartbeats are still counted but not answered (the TV goes silent). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public void forceInterrupted() throws IOException {
        send(HEARTBEAT, "force_interrupted");
    }

    /** Sends status data, e.g. ("easyapp", "play", "toppackage=com.x"), as type = action. */
    public void sendData(String action, String cmd, String param) throws IOException {
        send(action, coding(action, cmd, param));
    }

    private void send(String type, String data) throws IOException {
        SocketAddress to = phone;
        if (to == null) {
            throw new IOException("no phone has sent anything yet");
        }
        byte[] frame = frame(type, data);
        socket.send(new DatagramPacket(frame, frame.length, to));
    }

    private void onFrame(Frame f, SocketAddress from) {
        phone = from;
        if (HEARTBEAT.equals(f.type)) {
            heartbeats++;
            if (answering) {
                try {
                    send(HEARTBEAT, heartbeatData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            commands.add(f);
        }
    }

    /** Hands each frame received on s, with its sender, to onFrame on a daemon thread. */
    static void receiveFrames(DatagramSocket s, String name, BiConsumer<Frame, SocketAddress> onFrame) {
        Thread receiver = new Thread(() -> {
            byte[] buff = new byte[8192];
            while (!s.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buff, buff.length);
                try {
                    s.receive(packet);
                } catch (IOException e) {
                    break;
                }
                Frame f = parse(Arrays.copyOf(buff, packet.getLength()));
                if (f != null) {
                    onFrame.accept(f, packet.getSocketAddress());
                }
            }
        }, name);
        receiver.setDaemon(true);
        receiver.start();
    }

    /** type "\n" length "\n" data. */
    public static byte[] frame(String type, String data) {
        byte[] body = data.getBytes();
        byte[] head = (type + "\n" + body.length + "\n").getBytes();
        byte[] out = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return out;
    }

    /** The frame in a datagram, or null when it is not one. */
    public static Frame parse(byte[] packet) {
        String text = new String(packet);
        int first = text.indexOf('\n');
        int second = first < 0 ? -1 : text.indexOf('\n', first + 1);
        if (second < 0) {
            return null;
        }
        int len;
        try {
            len = Integer.parseInt(text.substring(first + 1, second).trim());
        } catch (NumberFormatException e) {
            return null;
        }
        byte[] head = text.substring(0, second + 1).getBytes();
        int end = Math.min(packet.length, head.length + len);
        return new Frame(text.substring(0, first), new String(packet, head.length, end - head.length));
    }

    /** IDFProtocolData's text: action=<a>&cmd=<c>&param=<URL-encoded p>. */
    public static String coding(String action, String cmd, String param) {
        try {
            return "action=" + action + "&cmd=" + cmd + "&param=" + URLEncoder.encode(param, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of coding()'s text, param decoded. */
    public static Map<String, String> decoding(String text) {
        Map<String, String> map = new HashMap<>();
        for (String item : text.split("&")) {
            int i = item.indexOf('=');
            if (i > 0) {
                map.put(item.substring(0, i), item.substring(i + 1));
            }
        }
        if (map.containsKey("param")) {
            try {
                map.put("param", URLDecoder.decode(map.get("param"), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
