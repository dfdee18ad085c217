package com.elvatro.multiscreen.util;

import java.lang.reflect.Method;

/**
 * Android system properties.
 */
public class PropertyUtil {

    /** True when the system property is set (non-empty). */
    public static boolean isExistProp(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String value = (String) get.invoke(null, name);
            return value != null && value.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
