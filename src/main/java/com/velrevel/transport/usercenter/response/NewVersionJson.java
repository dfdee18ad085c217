package com.velrevel.transport.usercenter.response;

import com.velrevel.transport.framework.BaseJsonBean;

/**
 * Answer of getNewVersion: the newest version of the app for a channel,
 * {"ret":0,"retInfo":"ok","versionCode":12,"versionName":"1.2","url":"...apk","description":"..."};
 * ret 1 when the server knows no version for that channel.
 */
public class NewVersionJson extends BaseJsonBean {

    private static final long serialVersionUID = 1L;

    private int versionCode;
    private String versionName;
    private String url;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
