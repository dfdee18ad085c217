package com.velrevel.transport.ums.dto;

import java.io.Serializable;

/**
 * A box bound to the phone on the UMS server: its id (also its XMPP user name), its nickname,
 * and whether it is online.
 */
public class UmsDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String nickName;
    private boolean online;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

}
