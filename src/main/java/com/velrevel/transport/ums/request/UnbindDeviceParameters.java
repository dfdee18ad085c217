/*
 * Request bean for unbinding a box: id identifies the phone and deviceId the box. Both strings are
 * stored as given, with no checking, and are null until set.
 */
package com.velrevel.transport.ums.request;

import java.io.Serializable;

/**
 * Parameters of SKUmsAgent.unbindDevice: the phone's id and the box's id.
 */
public class UnbindDeviceParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;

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

}
