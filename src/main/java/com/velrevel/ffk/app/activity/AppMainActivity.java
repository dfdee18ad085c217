package com.velrevel.ffk.app.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * Apps (a plain screen of the larger app).
 */
public class AppMainActivity extends PlainActivity {

    public AppMainActivity() {
        super(R.layout.activity_app_main, R.string.title_app_main);
    }
}
