package com.velrevel.transport.datareport.dto;

import java.io.Serializable;

/**
 * Content of a statistics event (DataReportManager): Gson writes each set field under its name
 * (the setter's name without "set", first letter in lower case); unset fields are left out.
 */
public class Content implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resolution;
    private String dev_brand;
    private String dev_model;
    private String dev_name;
    private String access;
    private String country;
    private String country_id;
    private String area;
    private String area_id;
    private String city;
    private String city_id;
    private String region;
    private String region_id;
    private String ip;
    private String carrier;
    private String pageName;
    private Long durationTime;
    private String firstCategoryID;
    private String secondCategoryID;
    private String assetId;
    private String playMode;
    private String categoryID;
    private String subjectID;
    private String panelID;
    private String panelType;
    private String packageName;
    private String appID;
    private String type;
    private String keyWord;
    private String serId;
    private String channelID;
    private String page;
    private String programName;
    private String channelCode;
    private String fromPageName;
    private String channel;
    private String dev_id;
    private String appkey;
    private String connectMode;
    private String imageTextID;
    private String shareChannel;
    private String app_ver;

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDev_brand() {
        return dev_brand;
    }

    public void setDev_brand(String dev_brand) {
        this.dev_brand = dev_brand;
    }

    public String getDev_model() {
        return dev_model;
    }

    public void setDev_model(String dev_model) {
        this.dev_model = dev_model;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public Long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public String getFirstCategoryID() {
        return firstCategoryID;
    }

    public void setFirstCategoryID(String firstCategoryID) {
        this.firstCategoryID = firstCategoryID;
    }

    public String getSecondCategoryID() {
        return secondCategoryID;
    }

    public void setSecondCategoryID(String secondCategoryID) {
        this.secondCategoryID = secondCategoryID;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getPlayMode() {
        return playMode;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(String subjectID) {
        this.subjectID = subjectID;
    }

    public String getPanelID() {
        return panelID;
    }

    public void setPanelID(String panelID) {
        this.panelID = panelID;
    }

    public String getPanelType() {
        return panelType;
    }

    public void setPanelType(String panelType) {
        this.panelType = panelType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getSerId() {
        return serId;
    }

    public void setSerId(String serId) {
        this.serId = serId;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getFromPageName() {
        return fromPageName;
    }

    public void setFromPageName(String fromPageName) {
        this.fromPageName = fromPageName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    public String getImageTextID() {
        return imageTextID;
    }

    public void setImageTextID(String imageTextID) {
        this.imageTextID = imageTextID;
    }

    public String getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Content{");
        append(sb, "resolution", resolution);
        append(sb, "dev_brand", dev_brand);
        append(sb, "dev_model", dev_model);
        append(sb, "dev_name", dev_name);
        append(sb, "access", access);
        append(sb, "country", country);
        append(sb, "country_id", country_id);
        append(sb, "area", area);
        append(sb, "area_id", area_id);
        append(sb, "city", city);
        append(sb, "city_id", city_id);
        append(sb, "region", region);
        append(sb, "region_id", region_id);
        append(sb, "ip", ip);
        append(sb, "carrier", carrier);
        append(sb, "pageName", pageName);
        append(sb, "durationTime", durationTime);
        append(sb, "firstCategoryID", firstCategoryID);
        append(sb, "secondCategoryID", secondCategoryID);
        append(sb, "assetId", assetId);
        append(sb, "playMode", playMode);
        append(sb, "categoryID", categoryID);
        append(sb, "subjectID", subjectID);
        append(sb, "panelID", panelID);
        append(sb, "panelType", panelType);
        append(sb, "packageName", packageName);
        append(sb, "appID", appID);
        append(sb, "type", type);
        append(sb, "keyWord", keyWord);
        append(sb, "serId", serId);
        append(sb, "channelID", channelID);
        append(sb, "page", page);
        append(sb, "programName", programName);
        append(sb, "channelCode", channelCode);
        append(sb, "fromPageName", fromPageName);
        append(sb, "channel", channel);
        append(sb, "dev_id", dev_id);
        append(sb, "appkey", appkey);
        append(sb, "connectMode", connectMode);
        append(sb, "imageTextID", imageTextID);
        append(sb, "shareChannel", shareChannel);
        append(sb, "app_ver", app_ver);
        return sb.append('}').toString();
    }

    private static void append(StringBuilder sb, String name, Object value) {
        if (value != null) {
            if (sb.charAt(sb.length() - 1) != '{') {
                sb.append(", ");
            }
            sb.append(name).append('=').append(value);
        }
    }
}
