package com.elvatro.stbadapte.sk.tvengine.listener;

/**
 * Install progress reported by the box: status 0 = downloading (progress 0..100, -1 on failure),
 * status 1 = installed.
 */
public interface InstallListener {
    void onInstall(String packageName, int status, double progress);
}
