package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * A player app on the TV side that can play a channel; its download address and play command are
 * in data.
 */
public class ChannelSource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String pkgName;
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

    public SourceData getData() {
        return data;
    }

    public void setData(SourceData data) {
        this.data = data;
    }

}
