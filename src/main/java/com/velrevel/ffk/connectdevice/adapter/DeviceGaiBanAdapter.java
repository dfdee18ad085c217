package com.velrevel.ffk.connectdevice.adapter;

import android.content.Context;

/**
 * The boxes found that still need the TV app installed (DeviceConnectActivity).
 */
public class DeviceGaiBanAdapter extends DeviceListAdapter {

    public DeviceGaiBanAdapter(Context context) {
        super(context);
    }
}
