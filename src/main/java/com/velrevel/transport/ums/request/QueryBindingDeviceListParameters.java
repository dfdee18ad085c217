package com.velrevel.transport.ums.request;

import java.io.Serializable;

/**
 * Parameters of SKUmsAgent.queryBindingDeviceList: id is the phone's DeviceUUID.
 */
public class QueryBindingDeviceListParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
