/*
 * Request bean for renaming a bound box: id names the phone, deviceId the box and nickName the new
 * name. It only stores the three strings, each null until its setter runs, and nothing here checks
 * or trims them.
 */
package com.velrevel.transport.ums.request;

import java.io.Serializable;

/**
 * Parameters of SKUmsAgent.modifyNick: the phone's id, the box's id and its new nickname.
 */
public class ModifyNickParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private String nickName;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
