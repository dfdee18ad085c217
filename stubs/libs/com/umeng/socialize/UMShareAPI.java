package com.umeng.socialize;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the UMeng share SDK (not served): records each call in the calls list.
 */
public class UMShareAPI {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static final UMShareAPI mInstance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        calls.add("get");
        return mInstance;
    }

    public void setShareConfig(UMShareConfig config) {
        calls.add("setShareConfig needAuthOnGetUserInfo=" + config.needAuthOnGetUserInfo);
    }
}
