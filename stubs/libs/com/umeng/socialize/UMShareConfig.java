package com.umeng.socialize;

/**
 * Stand-in for the UMeng share configuration (not served): keeps the flag, which
 * UMShareAPI.setShareConfig records.
 */
public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }
}
