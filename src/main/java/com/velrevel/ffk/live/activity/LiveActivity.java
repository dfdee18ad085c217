package com.velrevel.ffk.live.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * Live TV (a plain screen of the larger app).
 */
public class LiveActivity extends PlainActivity {

    public LiveActivity() {
        super(R.layout.activity_live, R.string.title_live);
    }
}
