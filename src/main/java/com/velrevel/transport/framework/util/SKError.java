package com.velrevel.transport.framework.util;

/**
 * Why an agent call got no answer. ret is one of the negative codes below, or the HTTP status of a
 * non-2xx answer; retInfo is a readable reason (the exception message, for instance).
 */
public class SKError {

    /** No network connection on the phone. */
    public static final int NO_NETWORK = -1;
    /** An empty or unparsable body. */
    public static final int BAD_RESPONSE = -3;
    /** The connection failed (refused, reset, timeout...). */
    public static final int CONNECT_FAILED = -4;

    private int ret;
    private String retInfo;

    public SKError(int ret, String retInfo) {
        this.ret = ret;
        this.retInfo = retInfo;
    }

    public int getRet() {
        return ret;
    }

    public String getRetInfo() {
        return retInfo;
    }

    @Override
    public String toString() {
        return "SKError{ret=" + ret + ", retInfo=" + retInfo + "}";
    }
}
