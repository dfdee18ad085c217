package com.velrevel.transport.framework;

import android.content.Context;

import java.io.Serializable;

/**
 * Base of every answer of the app servers: the JSON envelope {"ret": int, "retInfo": text, ...}.
 * The agents parse each answer into the subclass of the call (AssetSourceJson, ChannelSrcJson, ...),
 * also for a non-zero ret, so a caller's cast is always safe.
 */
public class BaseJsonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 means success; 2101 a VOD asset is offline, 2103 a channel is offline; anything else a
     * failure (-1: the answer had no ret).
     */
    private int ret = -1;
    /** The server's text for the result (shown to the user on a failure). */
    private String retInfo;

    public int getRet() {
        return ret;
    }

    public String getRetInfo() {
        return retInfo;
    }

    /**
     * Strict check: a parsed answer whose ret is 0.
     */
    public static boolean checkResult(BaseJsonBean bean) {
        return bean != null && bean.getRet() == 0;
    }

    /**
     * Lenient check: any parsed answer passes, whatever its ret, so that callers can tell a server
     * refusal (ret != 0, shown with its retInfo) from no answer at all. The context is not used;
     * callers pass null.
     */
    public static boolean checkResult(Context context, BaseJsonBean bean) {
        return bean != null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{ret=" + ret + ", retInfo=" + retInfo + "}";
    }
}
