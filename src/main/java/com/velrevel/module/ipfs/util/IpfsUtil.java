package com.velrevel.module.ipfs.util;

import android.content.Context;

/**
 * Stand-in: the IPFS/Geth node the app starts here is outside code that is not rebuilt. The
 * caller (Application.onCreate) only needs the call to return without throwing; it uses no
 * result.
 */
public class IpfsUtil {

    public static void initGeth(Context context) {
        // No node to start.
    }
}
