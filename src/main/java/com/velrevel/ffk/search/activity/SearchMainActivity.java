package com.velrevel.ffk.search.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * Search (a plain screen of the larger app).
 */
public class SearchMainActivity extends PlainActivity {

    public SearchMainActivity() {
        super(R.layout.activity_search_main, R.string.title_search_main);
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, SearchMainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
