/*
 * Holds a single play address String in a Serializable bean; it is null until set and passed
 * through unchanged by its accessors.
 */
package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * One live play address (JSON key "playURL").
 */
public class PlayUrlList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playURL;

    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

}
