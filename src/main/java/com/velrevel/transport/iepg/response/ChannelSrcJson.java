/*
 * Response bean that adds a list of ChannelSource entries to the fields of BaseJsonBean; the list
 * stays null until setSources is called, and the getter returns the stored list itself, not a
 * copy.
 */
package com.velrevel.transport.iepg.response;

import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.iepg.dto.ChannelSource;
import java.util.List;

/**
 * Answer of getChannelSrc: {"ret":0,"retInfo":"ok","sources":[ChannelSource...]}; ret 2103 when the channel is offline.
 */
public class ChannelSrcJson extends BaseJsonBean {

    private static final long serialVersionUID = 1L;

    private List<ChannelSource> sources;

    public List<ChannelSource> getSources() {
        return sources;
    }

    public void setSources(List<ChannelSource> sources) {
        this.sources = sources;
    }

}
