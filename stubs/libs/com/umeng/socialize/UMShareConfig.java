package com.umeng.socialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the UMeng share configuration (not served): keeps the flag and records each call
 * in the calls list.
 */
public class UMShareConfig {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        calls.add("isNeedAuthOnGetUserInfo " + need);
    }
}
