/*
 * Collects the optional fields of one statistics event and turns them into a JSON object in
 * toString, the only place the class reads its own fields back. Callers set just the fields that
 * apply to the event, and each setter only stores its value. Every field is an object type, so an
 * unset field stays null and Gson, which skips nulls by default, leaves it out of the text.
 */
package com.velrevel.transport.datareport.dto;

import com.google.gson.Gson;

/**
 * Content of a statistics event (DataReportManager): Gson writes each set field under its name
 * (the setter's name without "set", first letter in lower case); unset fields are left out.
 */
public class Content {

    /**
     * Gson's default naming writes each field name verbatim as the JSON key, so renaming a field
     * here changes the key the statistics server receives.
     */
    private String resolution;
    /**
     * The underscore names (dev_brand, country_id, app_ver and the others) reach the JSON
     * unchanged, e.g. "dev_brand", because no naming policy or annotation is applied.
     */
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
    /**
     * Boxed rather than primitive so an event that never sets a duration omits the key; a
     * primitive long would always be written, as 0 when unset.
     */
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

    /**
     * Setters store the value as given, with no trimming or checks; passing null clears the field
     * again so it drops out of the JSON.
     */
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setDev_brand(String dev_brand) {
        this.dev_brand = dev_brand;
    }

    public void setDev_model(String dev_model) {
        this.dev_model = dev_model;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Takes a primitive and boxes it, so once called the key is always written, even for 0:
     * setPageName("home") then setDurationTime(0) yields JSON holding just "pageName":"home" and
     * "durationTime":0.
     */
    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public void setFirstCategoryID(String firstCategoryID) {
        this.firstCategoryID = firstCategoryID;
    }

    public void setSecondCategoryID(String secondCategoryID) {
        this.secondCategoryID = secondCategoryID;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public void setSubjectID(String subjectID) {
        this.subjectID = subjectID;
    }

    public void setPanelID(String panelID) {
        this.panelID = panelID;
    }

    public void setPanelType(String panelType) {
        this.panelType = panelType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setSerId(String serId) {
        this.serId = serId;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setFromPageName(String fromPageName) {
        this.fromPageName = fromPageName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    public void setImageTextID(String imageTextID) {
        this.imageTextID = imageTextID;
    }

    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    /**
     * The JSON text doubles as the string form, so logging or concatenating a Content prints the
     * event payload.
     */
    @Override
    public String toString() {
        // A new Gson with default settings on each call: nulls are skipped and HTML-sensitive
        // characters such as < are written as unicode escapes.
        return new Gson().toJson(this);
    }
}
