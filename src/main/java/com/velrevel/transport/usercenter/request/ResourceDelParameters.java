package com.velrevel.transport.usercenter.request;

import java.io.Serializable;

/**
 * Parameters of SKUserCenterAgent.resource_delete: the comment's id (the agent adds the ticket of
 * the signed-in user when it is not set).
 */
public class ResourceDelParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String ticket;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

}
