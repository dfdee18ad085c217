package com.velrevel.transport.ums.request;

import java.io.Serializable;

/**
 * Parameters of SKUmsAgent.bindDevice: the phone's id, the box's id and the pairing code the box shows.
 */
public class BindDeviceParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private String shortCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

}
