package com.velrevel.ffk.usercenter.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * Me (a plain screen of the larger app).
 */
public class SelfActivity extends PlainActivity {

    public SelfActivity() {
        super(R.layout.activity_self, R.string.title_self);
    }
}
