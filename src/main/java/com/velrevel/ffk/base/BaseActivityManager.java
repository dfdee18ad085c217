package com.velrevel.ffk.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities.
 */
public class BaseActivityManager {
    private static final BaseActivityManager instance = new BaseActivityManager();

    private final Stack<Activity> activityStack = new Stack<>();

    private BaseActivityManager() {
    }

    public static BaseActivityManager getScreenManager() {
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    /**
     * Removes the activity and finishes it. Safe to call again for an activity already popped,
     * finishing or destroyed (onDestroy of a recreated screen must not finish its successor).
     */
    public synchronized void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }
}
