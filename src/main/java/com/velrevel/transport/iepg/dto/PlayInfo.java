/*
 * Bundles what is pushed to the TV for one play request into a Serializable bean; every field is a
 * reference type, so any of them may be null when it has not been set.
 */
package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * What is being pushed to the TV: an asset's or a channel's resource code, and for a
 * channel its ChannelInfo.
 */
public class PlayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resourceCode;
    private ChannelInfo channelInfo;
    /**
     * Boxed Integer so it can stay null, the same form NetworkUtil.getNetworkType returns: null
     * when offline, 1 (TYPE_WIFI) for Wi-Fi.
     */
    private Integer networkType;
    private String channelName;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

}
