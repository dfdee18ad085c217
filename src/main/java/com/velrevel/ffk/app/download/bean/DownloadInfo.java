/*
 * A plain mutable holder for one app install on the box: ids, download URL, package, display name,
 * version code and a status code, each read and written through its own getter and setter with no
 * checks.
 */
package com.velrevel.ffk.app.download.bean;

/**
 * An app being installed on the box, kept in BaseApplication.appDownloads by package name.
 * Status: 234 requested, 345 started, 456 done, 789 failed, 567 installed.
 */
public class DownloadInfo {
    private String appId;
    private String url;
    private String appFilePackage;
    private String name;
    private int versionCode;
    /**
     * Starts at 0, which is none of the listed status codes, until setStatus is called.
     */
    private int status;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
