package com.elvatro.dlna.devicelist;

/**
 * A DLNA media renderer found by SSDP: its name, address and AVTransport control URL.
 */
public class DlnaRenderer {
    private String friendlyName;
    private String ip;
    private String controlURL;

    public DlnaRenderer(String friendlyName, String ip, String controlURL) {
        this.friendlyName = friendlyName;
        this.ip = ip;
        this.controlURL = controlURL;
    }

    public String getIp() {
        return ip;
    }

    public String getControlURL() {
        return controlURL;
    }

    @Override
    public String toString() {
        return friendlyName + "(" + ip + ") " + controlURL;
    }
}
