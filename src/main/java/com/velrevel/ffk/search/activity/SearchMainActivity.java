/*
 * A search screen whose layout and title come from the base class, plus a static helper that opens
 * it from any context.
 */
package com.velrevel.ffk.search.activity;

import android.content.Context;
import android.content.Intent;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;
import com.velrevel.ffk.utils.CommonUtils;

/**
 * Search (a plain screen of the larger app).
 */
public class SearchMainActivity extends PlainActivity {

    public SearchMainActivity() {
        super(R.layout.activity_search_main, R.string.title_search_main);
    }

    /**
     * This goes through CommonUtils.start, so a context that is not an Activity starts the screen
     * in a new task.
     */
    public static void startAction(Context context) {
        CommonUtils.start(context, new Intent(context, SearchMainActivity.class));
    }
}
