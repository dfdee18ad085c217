package com.velrevel.transport.usercenter.dto;

import com.velrevel.transport.iepg.dto.AssetInfo;

import java.io.Serializable;

/**
 * A bookmark (something played) or favorite kept on the phone while logged out, uploaded by
 * BookMarkAndFavoriteUtils.updateLocalData after login. A row is identified by objId (the asset's
 * or channel's resource code, or the app id) and its history-type code:
 * <pre>
 * "0" channel bookmark   "1" channel favorite
 * "2" VOD bookmark       "3" VOD favorite
 * "4" app bookmark       "5" app favorite
 * "6" allVideo (web video) bookmark
 * </pre>
 * {@link #getChannelHistoryType()} and {@link #getHistoryType()} read the same code.
 */
public class BookMarkAndFavorite implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CHANNEL_BOOKMARK = "0";
    public static final String CHANNEL_FAVORITE = "1";
    public static final String VOD_BOOKMARK = "2";
    public static final String VOD_FAVORITE = "3";
    public static final String APP_BOOKMARK = "4";
    public static final String APP_FAVORITE = "5";
    public static final String ALLVIDEO_BOOKMARK = "6";

    private String objId;
    private String historyType;
    /** "channel", "vod", "app" or "allVideo". */
    private String type;
    private String name;
    private String logoUrl;
    private String customTypes;
    private int serviceID;
    private int networkID;
    private int tsID;
    private String currentChapters;
    private String webAddress;
    private String webName;
    /** 1 once a VOD favorite has been uploaded (the row is kept, flagged). */
    private int vodUploading;
    /** When the row was saved, in milliseconds. */
    private long saveTime;

    public BookMarkAndFavorite() {
    }

    /**
     * A VOD row for an asset: objId is the asset's resource code, type "vod", the code is
     * historyType ("2" bookmark, "3" favorite). chapters is the current chapter (episode), "" for
     * none.
     */
    public BookMarkAndFavorite(AssetInfo assetInfo, String chapters, String historyType) {
        this.historyType = historyType;
        this.type = "vod";
        this.currentChapters = chapters;
        if (assetInfo != null) {
            this.objId = assetInfo.getResourceCode();
            this.name = assetInfo.getAssetName();
            this.logoUrl = assetInfo.getPosterUrl();
        }
    }

    /** A copy of {@code src} with every stored field, under another code and type. */
    public BookMarkAndFavorite(BookMarkAndFavorite src, String historyType, String type) {
        if (src != null) {
            this.objId = src.objId;
            this.name = src.name;
            this.logoUrl = src.logoUrl;
            this.customTypes = src.customTypes;
            this.serviceID = src.serviceID;
            this.networkID = src.networkID;
            this.tsID = src.tsID;
            this.currentChapters = src.currentChapters;
            this.webAddress = src.webAddress;
            this.webName = src.webName;
            this.vodUploading = src.vodUploading;
            this.saveTime = src.saveTime;
        }
        this.historyType = historyType;
        this.type = type;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getHistoryType() {
        return historyType;
    }

    public void setHistoryType(String historyType) {
        this.historyType = historyType;
    }

    /** The history-type code (same as {@link #getHistoryType()}). */
    public String getChannelHistoryType() {
        return historyType;
    }

    public void setChannelHistoryType(String historyType) {
        this.historyType = historyType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCustomTypes() {
        return customTypes;
    }

    public void setCustomTypes(String customTypes) {
        this.customTypes = customTypes;
    }

    public int getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public int getNetworkID() {
        return networkID;
    }

    public void setNetworkID(int networkID) {
        this.networkID = networkID;
    }

    public int getTsID() {
        return tsID;
    }

    public void setTsID(int tsID) {
        this.tsID = tsID;
    }

    public String getCurrentChapters() {
        return currentChapters;
    }

    public void setCurrentChapters(String currentChapters) {
        this.currentChapters = currentChapters;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public String getWebName() {
        return webName;
    }

    public void setWebName(String webName) {
        this.webName = webName;
    }

    public int getVodUploading() {
        return vodUploading;
    }

    public void setVodUploading(int vodUploading) {
        this.vodUploading = vodUploading;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    @Override
    public String toString() {
        return "BookMarkAndFavorite{objId=" + objId + ", historyType=" + historyType + ", type=" + type
                + ", name=" + name + ", vodUploading=" + vodUploading + "}";
    }
}
