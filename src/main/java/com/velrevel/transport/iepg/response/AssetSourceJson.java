/*
 * Response bean that adds a list of AssetSource entries to the fields of BaseJsonBean; the list
 * stays null until setSources is called, and the getter returns the stored list itself, not a
 * copy.
 */
package com.velrevel.transport.iepg.response;

import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.iepg.dto.AssetSource;
import java.util.List;

/**
 * Answer of getSrcPlay: {"ret":0,"retInfo":"ok","sources":[AssetSource...]}; ret 2101 when the asset is offline.
 */
public class AssetSourceJson extends BaseJsonBean {

    private static final long serialVersionUID = 1L;

    private List<AssetSource> sources;

    public List<AssetSource> getSources() {
        return sources;
    }

    public void setSources(List<AssetSource> sources) {
        this.sources = sources;
    }

}
