package com.velrevel.ffk.app.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * App details (a plain screen of the larger app).
 */
public class AppDetailActivity extends PlainActivity {

    public AppDetailActivity() {
        super(R.layout.activity_app_detail, R.string.title_app_detail);
    }
}
