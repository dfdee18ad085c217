package com.velrevel.ffk.usercenter.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * Message centre (a plain screen of the larger app).
 */
public class SelfMsgActivity extends PlainActivity {

    public SelfMsgActivity() {
        super(R.layout.activity_self_msg, R.string.title_self_msg);
    }
}
