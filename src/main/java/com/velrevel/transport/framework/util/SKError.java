package com.velrevel.transport.framework.util;

import java.io.Serializable;

/**
 * Why an agent call got no answer. ret is one of the negative codes below, or the HTTP status of a
 * non-2xx answer; retInfo is a readable reason (the exception message, for instance).
 */
public class SKError implements Serializable {

    private static final long serialVersionUID = 1L;

    /** No network connection on the phone. */
    public static final int NO_NETWORK = -1;
    /** Connect or read timeout. */
    public static final int TIMEOUT = -2;
    /** An empty or unparsable body. */
    public static final int BAD_RESPONSE = -3;
    /** The connection failed (refused, reset, unknown host...). */
    public static final int CONNECT_FAILED = -4;
    /** No server address is configured for the service. */
    public static final int NO_ADDRESS = -5;

    private int ret;
    private String retInfo;

    public SKError() {
    }

    public SKError(int ret, String retInfo) {
        this.ret = ret;
        this.retInfo = retInfo;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    @Override
    public String toString() {
        return "SKError{ret=" + ret + ", retInfo=" + retInfo + "}";
    }
}
