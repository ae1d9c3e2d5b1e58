package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

/**
 * Replacement for the unserved library com.vilyever.socketclient (a TCP client):
 * what a SocketClient reports, always on the main thread.
 */
public interface SocketClientDelegate {

    void onConnected(SocketClient client);

    void onDisconnected(SocketClient client);

    /** A packet read by the packet helper's read strategy. */
    void onResponse(SocketClient client, SocketResponsePacket packet);

    /** A header-only packet received while the heart beat is on. */
    void onHeartBeatResponse(SocketClient client, SocketResponsePacket packet);

    /** A connect() that could not reach the server, with the reason; onDisconnected follows. */
    void onConnectFailed(SocketClient client, String message);
}
