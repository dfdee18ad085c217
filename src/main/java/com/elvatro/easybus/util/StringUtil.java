package com.elvatro.easybus.util;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class StringUtil {
    public static String defaultString(String p0) { return null; }
    public static int stringLength(String p0) { return 0; }
}
