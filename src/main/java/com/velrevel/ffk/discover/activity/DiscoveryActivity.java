package com.velrevel.ffk.discover.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * Discover (a plain screen of the larger app).
 */
public class DiscoveryActivity extends PlainActivity {

    public DiscoveryActivity() {
        super(R.layout.activity_discovery, R.string.title_discovery);
    }
}
