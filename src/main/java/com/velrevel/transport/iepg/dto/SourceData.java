package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * The "data" object of a play source: the play command for the TV-side player app and, for a
 * channel source, the download address of that app.
 */
public class SourceData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cmd;
    private String androidDownloadUrl;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getAndroidDownloadUrl() {
        return androidDownloadUrl;
    }

    public void setAndroidDownloadUrl(String androidDownloadUrl) {
        this.androidDownloadUrl = androidDownloadUrl;
    }

}
