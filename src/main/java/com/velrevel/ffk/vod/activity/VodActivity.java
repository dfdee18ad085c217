package com.velrevel.ffk.vod.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * Videos (a plain screen of the larger app).
 */
public class VodActivity extends PlainActivity {

    public VodActivity() {
        super(R.layout.activity_vod, R.string.title_vod);
    }
}
