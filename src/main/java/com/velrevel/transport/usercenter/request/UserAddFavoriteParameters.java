/*
 * Request bean holding the fields of a bookmark or favorite upload; it only stores values and does
 * no checking or conversion. The three DVB ids are boxed Integer fields set through int setters,
 * so each stays null until a caller sets it, which lets an unset id be told apart from a real 0.
 */
package com.velrevel.transport.usercenter.request;

import java.io.Serializable;

/**
 * Parameters of bookmark_create / favorite_create. type is "app", "vod", "channel" or "allVideo";
 * the DVB ids and data are for channel and VOD bookmarks, chapters for VOD bookmarks, webAddress and
 * webName for allVideo bookmarks. Unset values are not sent.
 */
public class UserAddFavoriteParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ticket;
    private String type;
    private String name;
    private String objId;
    private String logoUrl;
    private String customTypes;
    private String data;
    /**
     * Boxed so that null can mean not set; because the setters take an int, once an id is set it
     * cannot be returned to null through this class.
     */
    private Integer networkID;
    private Integer tsID;
    private Integer serviceID;
    private String chapters;
    private String webAddress;
    private String webName;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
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

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getChapters() {
        return chapters;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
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

    /**
     * Returns null when setNetworkID was never called, so unboxing the result into an int without
     * a check would throw a NullPointerException.
     */
    public Integer getNetworkID() {
        return networkID;
    }

    /**
     * Autoboxes the int into the Integer field: setNetworkID(0) stores 0, which differs from the
     * null left when the setter is never called.
     */
    public void setNetworkID(int networkID) {
        this.networkID = networkID;
    }

    /**
     * Like getNetworkID, null until setTsID has been called.
     */
    public Integer getTsID() {
        return tsID;
    }

    public void setTsID(int tsID) {
        this.tsID = tsID;
    }

    /**
     * Like getNetworkID, null until setServiceID has been called.
     */
    public Integer getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

}
