package com.velrevel.transport.iepg.request;

import java.io.Serializable;

/**
 * Parameters of SKIepgAgent.getAssetSrc: the asset's resource code, and the user's ticket when logged in.
 */
public class GetAssetSrcParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resourceCode;
    private String ticket;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

}
