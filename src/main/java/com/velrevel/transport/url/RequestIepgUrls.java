package com.velrevel.transport.url;

/**
 * Paths of the IEPG server's requests, appended to the EPG_URL base: {@code <EPG_URL>/<getValue()>}.
 * The same values name the paths in SKServiceAgentConfig's cache lists.
 */
public enum RequestIepgUrls {
    GET_SEARCH_LABEL("getSearchLabel"),
    GET_CATALOG("getCatalog"),
    GET_ASSET_LIST("getAssetList"),
    GET_RECOMMENDS("getRecommends"),
    /** Cloud-media play address. */
    GET_NETWORK_VIDEO("getNetworkVideo"),
    /** Play sources of a VOD asset (SKIepgAgent.getAssetSrc). */
    GET_ASSET_SRC("getSrcPlay"),
    GET_ASSET_WEB_PLAYERS("getAssetWebPlayers"),
    GET_CHANNEL_DETAIL("getChannelDetail"),
    GET_CHANNEL_TYPES("getChannelTypes"),
    GET_CHANNELS("getChannels"),
    GET_CHANNEL_PROGRAM("getChannelProgram"),
    /** Play sources of a channel (SKIepgAgent.getChannelSrc); not cached. */
    GET_CHANNEL_SRC("getChannelSrc"),
    /** Live play addresses of a channel (SKIepgAgent.getLivePlayUrl); not cached. */
    GET_LIVE_PLAY_URL("getLivePlayUrl");

    private final String value;

    RequestIepgUrls(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
