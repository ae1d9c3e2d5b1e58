package com.vilyever.socketclient.helper;

/**
 * Replacement for the unserved library com.vilyever.socketclient (a TCP client):
 * the client's heart beat switch and interval. While it is on, the client sends a header-only
 * beat frame (SocketPacketHelper.heartBeatPacket) every interval, and reports header-only packets
 * it receives as heart beat answers.
 */
public class SocketHeartBeatHelper {

    private boolean sendHeartBeatEnabled;
    private long heartBeatInterval = 30000L;

    public void setSendHeartBeatEnabled(boolean enabled) {
        this.sendHeartBeatEnabled = enabled;
    }

    public void setHeartBeatInterval(long interval) {
        this.heartBeatInterval = interval;
    }

    public boolean isSendHeartBeatEnabled() {
        return sendHeartBeatEnabled;
    }

    public long getHeartBeatInterval() {
        return heartBeatInterval;
    }
}
