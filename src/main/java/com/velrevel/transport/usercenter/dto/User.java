/*
 * Bean holding the signed-in user's id, ticket and nickname; it only stores values and does no
 * checking.
 */
package com.velrevel.transport.usercenter.dto;

import java.io.Serializable;

/**
 * The signed-in user: id and the ticket sent with user-centre calls.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String ticket;
    private String nickName;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Leaves id, ticket and nickName all null.
     */
    public User() {
    }

    /**
     * Sets only id and ticket; nickName stays null until setNickName is called.
     */
    public User(String id, String ticket) {
        this.id = id;
        this.ticket = ticket;
    }

}
