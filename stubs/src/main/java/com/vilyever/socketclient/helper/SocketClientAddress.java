package com.vilyever.socketclient.helper;

/**
 * Replacement for the unserved library com.vilyever.socketclient (a TCP client):
 * the remote address and connect timeout of a SocketClient.
 */
public class SocketClientAddress {

    private String remoteIP;
    private String remotePort;
    private int connectionTimeout = 15000;

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    public void setRemotePort(String remotePort) {
        this.remotePort = remotePort;
    }

    /** Connect timeout in milliseconds. */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getRemotePortNumber() {
        return Integer.parseInt(remotePort.trim());
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }
}
