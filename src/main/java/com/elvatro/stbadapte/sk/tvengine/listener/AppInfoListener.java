package com.elvatro.stbadapte.sk.tvengine.listener;

import com.elvatro.been.APPInfo;

import java.util.List;

/**
 * Gets the apps installed on the box (a mutable list).
 */
public interface AppInfoListener {
    void onAppInfoLoaded(List<APPInfo> appList);
}
