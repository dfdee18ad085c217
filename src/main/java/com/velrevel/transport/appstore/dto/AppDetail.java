/*
 * A mutable holder of seven text values describing one store app, with a plain getter and setter
 * per field and no checks, so any field reads null until it is set. Being Serializable, an
 * instance can be passed whole through Java serialization.
 */
package com.velrevel.transport.appstore.dto;

import java.io.Serializable;

/**
 * An app of the TV-side app store: id, name, package, category and launch command.
 */
public class AppDetail implements Serializable {

    /**
     * Fixed so Java serialization does not derive a version from the class shape; fields can then
     * change while old serialized forms are still matched by field name instead of being rejected
     * as another class version.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String name;
    private String appFilePackage;
    private String categoryID;
    private String command;
    private String logoUrl;
    private String downloadUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppFilePackage() {
        return appFilePackage;
    }

    public void setAppFilePackage(String appFilePackage) {
        this.appFilePackage = appFilePackage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

}
