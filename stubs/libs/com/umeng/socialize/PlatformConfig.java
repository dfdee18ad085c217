package com.umeng.socialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the UMeng share SDK's platform keys (not served): records each call in the calls
 * list.
 */
public class PlatformConfig {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void setWeixin(String appId, String secret) {
        calls.add("setWeixin " + appId);
    }

    public static void setSinaWeibo(String appKey, String secret, String redirectUrl) {
        calls.add("setSinaWeibo " + appKey + " " + redirectUrl);
    }

    public static void setQQZone(String appId, String appKey) {
        calls.add("setQQZone " + appId);
    }
}
