/*
 * Describes a live channel as a Serializable bean of Strings and ints that is passed around whole.
 * The setters store values exactly as given, with no validation, so callers decide what null or
 * zero means.
 */
package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * A live channel (DVB triplet, logo, custom types).
 */
public class ChannelInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resourceCode;
    private String channelName;
    /**
     * The three ids are primitive ints, so an unset id reads as 0 rather than null, and 0 cannot
     * be told apart from a real id of zero.
     */
    private int serviceid;
    /**
     * The capitalised field name carries into its accessors, getTSID and setTSID.
     */
    private int TSID;
    private int networkId;
    private String channelLogUrl;
    private String customTypes;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getServiceid() {
        return serviceid;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public int getTSID() {
        return TSID;
    }

    public void setTSID(int TSID) {
        this.TSID = TSID;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public String getChannelLogUrl() {
        return channelLogUrl;
    }

    public void setChannelLogUrl(String channelLogUrl) {
        this.channelLogUrl = channelLogUrl;
    }

    public String getCustomTypes() {
        return customTypes;
    }

    public void setCustomTypes(String customTypes) {
        this.customTypes = customTypes;
    }

}
