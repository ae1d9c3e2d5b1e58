package com.vilyever.socketclient.helper;

/**
 * Replacement for the unserved library com.vilyever.socketclient (a TCP client):
 * one received packet, header and body bytes as they came.
 */
public class SocketResponsePacket {

    private final byte[] data;

    public SocketResponsePacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
