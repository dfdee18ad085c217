package com.velrevel.ffk.live.util;

import android.content.Context;
import android.content.Intent;

import com.elvatro.dlna.DLNAStatusManager;
import com.velrevel.ffk.live.activity.TvDetailActivity;
import com.velrevel.ffk.utils.CommonUtils;
import com.velrevel.transport.iepg.dto.PlayInfo;

/**
 * Live TV navigation.
 */
public class LiveUtils {

    /**
     * Opens the TV detail screen for the play pushed to the TV over DLNA.
     */
    public static void goToTvDetailActivity(Context context) {
        Intent intent = new Intent(context, TvDetailActivity.class);
        PlayInfo playInfo = DLNAStatusManager.getInstance().getCurPushedPlayInfo();
        if (playInfo != null) {
            intent.putExtra("resourceCode", playInfo.getResourceCode());
            intent.putExtra("channelName", playInfo.getChannelName());
        }
        CommonUtils.start(context, intent);
    }
}
