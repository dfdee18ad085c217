/*
 * Request bean carrying only a channel's resource code for the channel-source lookup; unlike the
 * asset-source parameters it has no ticket field.
 */
package com.velrevel.transport.iepg.request;

import java.io.Serializable;

/**
 * Parameters of SKIepgAgent.getChannelSrc.
 */
public class GetChannelSrcParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resourceCode;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

}
