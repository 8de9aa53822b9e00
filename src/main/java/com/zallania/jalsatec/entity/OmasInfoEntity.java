package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class OmasInfoEntity implements Serializable {

    private String ip = "";
    private String port = "";
    private String servDomain = "";
    private String servResource = "";
    private String serverDomain = "";
    private String serverResource = "";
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

    public String getServerDomain() {
        return serverDomain;
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }

    public String getServerResource() {
        return serverResource;
    }

    public void setServerResource(String serverResource) {
        this.serverResource = serverResource;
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
