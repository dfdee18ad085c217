package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * A player app on the TV side that can play a VOD asset: its display name, package, APK download
 * address and, in data.cmd, the play command.
 */
public class AssetSource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String pkgName;
    private String androidDownloadUrl;
    private SourceData data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAndroidDownloadUrl() {
        return androidDownloadUrl;
    }

    public void setAndroidDownloadUrl(String androidDownloadUrl) {
        this.androidDownloadUrl = androidDownloadUrl;
    }

    public SourceData getData() {
        return data;
    }

    public void setData(SourceData data) {
        this.data = data;
    }

}
