/*
 * Response bean that adds the list of bound UmsDevice entries to BaseJsonBean; the list stays null
 * until setDevices runs, and the getter returns the stored list itself, not a copy.
 */
package com.velrevel.transport.ums.response;

import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.ums.dto.UmsDevice;
import java.util.List;

/**
 * Answer of queryBindingDeviceList: {"ret":0,"retInfo":"ok","devices":[UmsDevice...]}.
 */
public class UmsDeviceListJson extends BaseJsonBean {

    private static final long serialVersionUID = 1L;

    private List<UmsDevice> devices;

    public List<UmsDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<UmsDevice> devices) {
        this.devices = devices;
    }

}
