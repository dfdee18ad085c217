package com.velrevel.ffk.connectdevice.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * How to connect / help (a plain screen of the larger app).
 */
public class DeviceHelpMethodActivity extends PlainActivity {

    public DeviceHelpMethodActivity() {
        super(R.layout.activity_device_help_method, R.string.title_device_help_method);
    }
}
