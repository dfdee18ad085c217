package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the UMeng analytics SDK (com.umeng.analytics, not served): records each call as
 * "method arguments" in the calls list, where a test can read it. Contexts are recorded by their
 * simple class name.
 */
public class MobclickAgent {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        calls.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("onPause " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        calls.add("onKillProcess " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        calls.add("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        calls.add("onEvent " + eventId + " " + map);
    }
}
