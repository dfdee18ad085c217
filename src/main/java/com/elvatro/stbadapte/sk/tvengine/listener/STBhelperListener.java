package com.elvatro.stbadapte.sk.tvengine.listener;

/**
 * Result of a request to the box, named by the request ("connected", "requestSessionId",
 * "autoInstall", "startApp", "unInstallApp", ...).
 */
public interface STBhelperListener {
    void onStatus(String methodName, String packageName, boolean status);
}
