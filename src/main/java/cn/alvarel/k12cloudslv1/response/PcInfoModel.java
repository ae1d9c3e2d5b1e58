/*
 * Holds a host name, an IP address and two ports, all as Strings with getters and setters.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class PcInfoModel {
    @Expose private String hostName;
    @Expose private String ip;
    /**
     * Kept as text, so a caller needs Integer.parseInt to get a number; that throws
     * NumberFormatException on null or non-digit input such as "80a".
     */
    @Expose private String port;
    @Expose private String lPort;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getlPort() {
        return lPort;
    }

    public void setlPort(String lPort) {
        this.lPort = lPort;
    }
}
