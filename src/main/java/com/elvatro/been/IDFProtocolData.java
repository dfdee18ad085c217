/*
 * Builds and parses the key=value text that carries one command. The public constructor takes enum
 * values, coding() produces the text with only param URL-encoded, and decoding() reads such text
 * back into a new instance, or returns null when it cannot.
 */
package com.elvatro.been;

import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Command envelope sent to the TV. Text form: "action=<a>&cmd=<c>&param=<URL-encoded p>".
 */
public class IDFProtocolData {
    private String action;
    private String cmd;
    private String param;

    public IDFProtocolData(ActionEnum action, CmdEnum cmd, String param) {
        // The enum name is lowercased with Locale.US so the text does not depend on the phone's
        // language; CmdEnum.KEYEVENT becomes "keyevent".
        this(action.getValue(), cmd.name().toLowerCase(Locale.US), param);
    }

    private IDFProtocolData(String action, String cmd, String param) {
        this.action = action;
        this.cmd = cmd;
        this.param = param;
    }

    /**
     * Parses the text form; null when it has no action.
     */
    public static IDFProtocolData decoding(String data) {
        if (data == null) {
            return null;
        }
        String action = null;
        String cmd = null;
        String param = null;
        try {
            // Pairs without '=' are skipped, and a repeated key keeps its last value. A value
            // keeps any later '=', so param=a=b gives a=b. Text made by coding() carries a '&'
            // inside param as %26, so it never splits here.
            for (String pair : data.split("&")) {
                int i = pair.indexOf('=');
                if (i < 0) {
                    continue;
                }
                String key = pair.substring(0, i);
                String value = pair.substring(i + 1);
                if ("action".equals(key)) {
                    action = value;
                } else if ("cmd".equals(key)) {
                    cmd = value;
                } else if ("param".equals(key)) {
                    param = URLDecoder.decode(value, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
        if (action == null || action.length() == 0) {
            return null;
        }
        return new IDFProtocolData(action, cmd, param);
    }

    public String coding() {
        try {
            // A null param is sent as an empty value. URLEncoder turns "a b&c" into "a+b%26c",
            // which decoding() turns back into "a b&c".
            return "action=" + action + "&cmd=" + cmd + "&param="
                    + URLEncoder.encode(param == null ? "" : param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAction() {
        return action;
    }

    public String getCmd() {
        return cmd;
    }

    public String getParam() {
        return param;
    }

    @Override
    public String toString() {
        return coding();
    }
}
