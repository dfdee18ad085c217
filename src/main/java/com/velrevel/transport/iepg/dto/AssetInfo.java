/*
 * Carries one VOD asset as a plain Serializable bean: its resource code, display name and poster
 * address, each a String that stays null until set, with getters and setters that pass values
 * straight through without checks.
 */
package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * A VOD asset, identified by its resource code.
 */
public class AssetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resourceCode;
    private String assetName;
    private String posterUrl;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

}
