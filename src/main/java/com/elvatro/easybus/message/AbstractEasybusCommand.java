package com.elvatro.easybus.message;

import java.util.Arrays;

/**
 * Base of every message on the easybus UDP link. One datagram is one frame:
 * message type, "\n", data length in decimal, "\n", data bytes (platform charset).
 */
public abstract class AbstractEasybusCommand {
    /**
     * Message type parsed from the last frame given to getMsgDataBytes.
     */
    private String msgType;

    public abstract byte[] dataToBytes() throws Exception;

    public abstract void dataFromBytes(byte[] bytes) throws Exception;

    public abstract String getCurrentMsgType();

    public abstract int getCurrentMsgDataLen();

    /**
     * Builds the frame of this command.
     */
    public byte[] toFrame() throws Exception {
        byte[] data = dataToBytes();
        if (data == null) {
            data = new byte[0];
        }
        byte[] head = (getCurrentMsgType() + "\n" + data.length + "\n").getBytes();
        byte[] frame = Arrays.copyOf(head, head.length + data.length);
        System.arraycopy(data, 0, frame, head.length, data.length);
        return frame;
    }

    /**
     * Parses one received frame: keeps its type (getMsgType) and returns only its data. A packet
     * that is not a frame gives an empty type and no data.
     */
    public byte[] getMsgDataBytes(byte[] packet) {
        msgType = "";
        if (packet == null) {
            return new byte[0];
        }
        int first = indexOf(packet, 0);
        int second = first < 0 ? -1 : indexOf(packet, first + 1);
        if (second < 0) {
            return new byte[0];
        }
        int len;
        try {
            len = Integer.parseInt(new String(packet, first + 1, second - first - 1).trim());
        } catch (NumberFormatException e) {
            return new byte[0];
        }
        msgType = new String(packet, 0, first);
        int start = second + 1;
        int end = Math.min(packet.length, start + Math.max(len, 0));
        return Arrays.copyOfRange(packet, start, end);
    }

    public String getMsgType() {
        return msgType;
    }

    private static int indexOf(byte[] bytes, int from) {
        for (int i = from; i < bytes.length; i++) {
            if (bytes[i] == '\n') {
                return i;
            }
        }
        return -1;
    }
}
