package com.velrevel.ffk.live.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * TV detail of a play pushed over DLNA (a plain screen of the larger app).
 */
public class TvDetailActivity extends PlainActivity {

    public TvDetailActivity() {
        super(R.layout.activity_tv_detail, R.string.title_tv_detail);
    }
}
