package com.elvatro.been;

/**
 * An app installed on the set-top box, as the box's app list reports it.
 */
public class APPInfo {
    private String appFilePackage;
    private String name;

    public String getAppFilePackage() {
        return appFilePackage;
    }

    public void setAppFilePackage(String appFilePackage) {
        this.appFilePackage = appFilePackage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
