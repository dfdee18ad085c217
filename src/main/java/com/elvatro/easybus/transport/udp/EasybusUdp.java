package com.elvatro.easybus.transport.udp;

import com.elvatro.easybus.message.AbstractEasybusCommand;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * UDP link to one TV (host:port). One socket serves the sender and the receiver, so the TV's
 * answers reach the object that sent the request. receive() times out with
 * SocketTimeoutException.
 */
public class EasybusUdp {
    private static final int RECEIVE_TIMEOUT = 2000;
    private static final int MAX_PACKET = 8192;

    private final String host;
    private final int port;
    private volatile DatagramSocket socket;
    private InetSocketAddress remote;

    public EasybusUdp(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getRemoteHost() {
        return host == null ? "" : host;
    }

    /**
     * Opens the socket; does nothing when it is already open.
     */
    public synchronized void connect() throws Exception {
        if (socket != null && !socket.isClosed()) {
            return;
        }
        remote = new InetSocketAddress(InetAddress.getByName(host), port);
        DatagramSocket s = new DatagramSocket();
        s.setSoTimeout(RECEIVE_TIMEOUT);
        socket = s;
    }

    public synchronized void disconnect() throws Exception {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void send(AbstractEasybusCommand command) throws Exception {
        connect();
        byte[] frame = command.toFrame();
        socket.send(new DatagramPacket(frame, frame.length, remote));
    }

    /**
     * Waits for one datagram and returns its bytes.
     */
    public byte[] receive() throws IOException {
        DatagramSocket s = socket;
        if (s == null || s.isClosed()) {
            try {
                connect();
            } catch (Exception e) {
                throw new IOException(e);
            }
            s = socket;
        }
        byte[] buff = new byte[MAX_PACKET];
        DatagramPacket packet = new DatagramPacket(buff, buff.length);
        s.receive(packet);
        return Arrays.copyOf(buff, packet.getLength());
    }
}
