package com.elvatro.easybus.util;

public class StringUtil {

    /**
     * Null becomes "", anything else is returned unchanged.
     */
    public static String defaultString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Number of characters; 0 for null.
     */
    public static int stringLength(String str) {
        return str == null ? 0 : str.length();
    }
}
