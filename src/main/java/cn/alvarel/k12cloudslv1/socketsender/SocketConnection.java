/*
 * Wraps one Socket so callers can check it and close it without handling IOException themselves.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import java.io.IOException;
import java.net.Socket;

/**
 * One TCP connection held by a screen (apart from the shared SocketSender link): reports whether
 * it is open and closes it.
 */
public class SocketConnection {

    private Socket socket;

    public SocketConnection(Socket socket) {
        this.socket = socket;
    }

    public boolean isConnected() {
        // Socket.isConnected stays true after close, so isClosed is needed to report a closed
        // socket as down; a null socket counts as not connected.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void disconnect() {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
