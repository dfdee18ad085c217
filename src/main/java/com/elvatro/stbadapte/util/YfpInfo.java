package com.elvatro.stbadapte.util;

/**
 * Address of the box's YFP (real-time UDP) link, as its heartbeat reports it.
 */
public class YfpInfo {
    private String yfpIp;
    private int yfpPort;

    public YfpInfo(String yfpIp, int yfpPort) {
        this.yfpIp = yfpIp;
        this.yfpPort = yfpPort;
    }

    public String getYfpIp() {
        return yfpIp;
    }

    public int getYfpPort() {
        return yfpPort;
    }
}
