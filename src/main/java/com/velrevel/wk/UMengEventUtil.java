package com.velrevel.wk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Sends UMeng custom events.
 */
public class UMengEventUtil {

    /**
     * The id is a UMengEventEnum value; it is sent as that constant's event id, or as itself when
     * UMengEventEnum does not know it.
     */
    public static void registerEvent(Context context, String id, Map<String, String> attrs) {
        UMengEventEnum known = UMengEventEnum.getCmdByObject(id);
        String eventId = known == UMengEventEnum.UNKNOWN ? id : known.getEventId();
        if (attrs == null) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, attrs);
        }
    }
}
