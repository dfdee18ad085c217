package com.velrevel.ffk.utils;

import com.velrevel.enums.ActionEnum;

/**
 * Parameters of the messages sent to the TV.
 */
public class FlyParams {

    /**
     * The parameter of a key-event message: "keycode=&lt;code&gt;". The action only picks the
     * message type, which the caller sets itself.
     */
    public static String getKeyevent(int keyCode, ActionEnum action) {
        return "keycode=" + keyCode;
    }
}
