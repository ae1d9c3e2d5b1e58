package com.vilyever.socketclient.helper;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Replacement for the unserved library com.vilyever.socketclient (a TCP client):
 * how a SocketClient splits the stream it reads into packets, and its read timeout.
 * ByMySelf, the one strategy the app uses (and the default), is the app's own framing: a 14-byte
 * header (2 command bytes, then the little-endian ints length, count and number) followed by
 * length - 9 body bytes.
 */
public class SocketPacketHelper {

    public enum ReadStrategy {
        ByMySelf
    }

    private static final int HEAD_LENGTH = 14;
    private static final int LENGTH_OFFSET = 9;

    private ReadStrategy readStrategy = ReadStrategy.ByMySelf;
    private boolean readTimeoutEnabled;
    private long readTimeout;

    public void setReadStrategy(ReadStrategy readStrategy) {
        this.readStrategy = readStrategy;
    }

    public ReadStrategy getReadStrategy() {
        return readStrategy;
    }

    public void setReadTimeoutEnabled(boolean enabled) {
        this.readTimeoutEnabled = enabled;
    }

    /** Read timeout in milliseconds: the link is dropped when nothing arrives for so long. */
    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getSocketTimeout() {
        return readTimeoutEnabled ? (int) readTimeout : 0;
    }

    /** The header-only beat frame of the ByMySelf framing: command "04", length 0, count 1, number 1. */
    public byte[] heartBeatPacket() {
        return new byte[]{'0', '4', 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0};
    }

    public static boolean isHeaderOnly(byte[] packet) {
        return packet.length == HEAD_LENGTH;
    }

    /** Reads one ByMySelf packet (header and body), or throws at the end of the stream. */
    public byte[] readPacket(DataInputStream in) throws IOException {
        byte[] head = new byte[HEAD_LENGTH];
        in.readFully(head);
        long length = (head[2] & 0xFFL) | (head[3] & 0xFFL) << 8 | (head[4] & 0xFFL) << 16 | (head[5] & 0xFFL) << 24;
        int bodyLength = (int) Math.max(0, length - LENGTH_OFFSET);
        byte[] packet = new byte[HEAD_LENGTH + bodyLength];
        System.arraycopy(head, 0, packet, 0, HEAD_LENGTH);
        in.readFully(packet, HEAD_LENGTH, bodyLength);
        return packet;
    }
}
