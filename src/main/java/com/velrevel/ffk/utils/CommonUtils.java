package com.velrevel.ffk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.usercenter.activity.LoginActivity;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.iepg.dto.AssetInfo;
import com.velrevel.transport.iepg.dto.ChannelInfo;

/**
 * Navigation helpers and checks of what is open on the TV.
 */
public class CommonUtils {

    /**
     * Opens the sign-in screen.
     */
    public static void startLoginActivity(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    /**
     * Opens the TV remote screen, with the id and name of the app open on the TV when one is
     * given. The flag is passed by the callers but the remote screen takes no such option.
     */
    public static void startTvRemoteActivity(Context context, AppDetail appDetail, boolean flag) {
        Intent intent = new Intent(context, TvRemoteBrowserActivity.class);
        if (appDetail != null) {
            intent.putExtra("appId", appDetail.getAppId());
            intent.putExtra("appName", appDetail.getName());
        }
        start(context, intent);
    }

    /**
     * True when a live channel is open on the TV.
     */
    public static boolean isMMKPushedChannel() {
        return getOpenedOnTV() instanceof ChannelInfo;
    }

    /**
     * True when the channel with this resource code is open on the TV.
     */
    public static boolean isMMKPushedChannel(String resourceCode) {
        Object object = getOpenedOnTV();
        return object instanceof ChannelInfo && resourceCode != null
                && resourceCode.equals(((ChannelInfo) object).getResourceCode());
    }

    /**
     * True when an app is open on the TV.
     */
    public static boolean isMMKPushedApp() {
        return getOpenedOnTV() instanceof AppDetail;
    }

    /**
     * True when a VOD asset is open on the TV.
     */
    public static boolean isMMKPushedVOD() {
        return getOpenedOnTV() instanceof AssetInfo;
    }

    private static Object getOpenedOnTV() {
        return BaseApplication.getInstance().getCurOpendOnTVObj();
    }

    /**
     * Starts the screen; from a context that is not an Activity in a new task.
     */
    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
