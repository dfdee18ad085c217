package com.velrevel.ffk.remotecontrol.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * TV remote control (a plain screen of the larger app).
 */
public class TvRemoteBrowserActivity extends PlainActivity {

    public TvRemoteBrowserActivity() {
        super(R.layout.activity_tv_remote_browser, R.string.title_tv_remote_browser);
    }
}
