/*
 * Response bean that adds a list of PlayUrlList entries to the fields of BaseJsonBean; the list
 * stays null until setPlayURLList is called, and the getter returns the stored list itself, not a
 * copy.
 */
package com.velrevel.transport.iepg.response;

import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.iepg.dto.PlayUrlList;
import java.util.List;

/**
 * Answer of getLivePlayUrl: {"ret":0,"retInfo":"ok","playURLList":[{"playURL":"..."}]}.
 */
public class GetLivePlayUrlJson extends BaseJsonBean {

    private static final long serialVersionUID = 1L;

    private List<PlayUrlList> playURLList;

    public List<PlayUrlList> getPlayURLList() {
        return playURLList;
    }

    public void setPlayURLList(List<PlayUrlList> playURLList) {
        this.playURLList = playURLList;
    }

}
