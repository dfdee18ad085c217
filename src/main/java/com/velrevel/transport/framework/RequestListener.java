package com.velrevel.transport.framework;

import com.velrevel.transport.framework.util.SKError;
import com.velrevel.util.log.SKLog;

/**
 * Callback of one agent call. Callers subclass it anonymously and override what they need.
 * <ul>
 * <li>{@link #onStart()} runs on the calling thread, before the request is sent;</li>
 * <li>{@link #onComplete(BaseJsonBean)} runs on the main thread with a parsed answer (never null),
 * whatever its ret;</li>
 * <li>{@link #onError(SKError)} runs on the main thread instead when no answer could be had (no
 * network, failed connection, timeout, HTTP error, unreadable body).</li>
 * </ul>
 * Exactly one of onComplete and onError is called for each request.
 */
public class RequestListener {

    public RequestListener() {
    }

    public void onStart() {
    }

    public void onComplete(BaseJsonBean jsonBean) {
        SKLog.d("RequestListener onComplete " + jsonBean);
    }

    public void onError(SKError error) {
        SKLog.d("RequestListener onError " + error);
    }
}
