package com.elvatro.easybus.util;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Parses easybus message data of the form key=value&key=value.
 */
public class EasyMsgDataParser {

    /**
     * Each pair is split at its first '='; items without '=' are skipped. Null gives an empty map.
     */
    public static Map<String, String> parserMsgDataByTokenizer(String msgData) {
        Map<String, String> map = new HashMap<String, String>();
        if (msgData == null) {
            return map;
        }
        StringTokenizer tokenizer = new StringTokenizer(msgData, "&");
        while (tokenizer.hasMoreTokens()) {
            String item = tokenizer.nextToken();
            int i = item.indexOf('=');
            if (i > 0) {
                map.put(item.substring(0, i), item.substring(i + 1));
            }
        }
        return map;
    }
}
