package com.elvatro.easybus.util;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class EasyMsgDataParser {
    public static Map<String,String> parserMsgDataByTokenizer(String p0) { return null; }
}
