package model;

import java.io.Serializable;

public class ServerEntry implements Serializable {

    private String ip = "";
    private String port = "";
    private String servDomain = "";
    private String servResource = "";
    private String watchdogDelay = "";
    private String watchdogTimeout = "";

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

    public String getServDomain() {
        return servDomain;
    }

    public void setServDomain(String servDomain) {
        this.servDomain = servDomain;
    }

    public String getServResource() {
        return servResource;
    }

    public void setServResource(String servResource) {
        this.servResource = servResource;
    }

    public String getWatchdogDelay() {
        return watchdogDelay;
    }

    public void setWatchdogDelay(String watchdogDelay) {
        this.watchdogDelay = watchdogDelay;
    }

    public String getWatchdogTimeout() {
        return watchdogTimeout;
    }

    public void setWatchdogTimeout(String watchdogTimeout) {
        this.watchdogTimeout = watchdogTimeout;
    }
}
