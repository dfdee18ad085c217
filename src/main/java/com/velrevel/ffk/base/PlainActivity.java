package com.velrevel.ffk.base;

import android.os.Bundle;
import android.widget.TextView;

import com.velrevel.enums.ActivityTypeEnum;
import com.velrevel.ffk.R;

import java.util.TreeSet;

/**
 * A screen of the larger app that this project only opens: its layout with the common title bar
 * (back and title) and a text listing the extras it was started with.
 */
public abstract class PlainActivity extends BaseActivity {
    private final int layoutId;
    private final int titleId;

    protected PlainActivity(int layoutId, int titleId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, which looks up the title bar and runs the init hooks.
        setContentView(layoutId);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() throws Exception {
        mTitleBar.setActivityType(ActivityTypeEnum.SECOND);
        mTitleBar.setTvTitleText(getString(titleId));
    }

    @Override
    protected void initView() throws Exception {
    }

    /**
     * Shows the extras, one "key: value" line each, sorted by key.
     */
    @Override
    protected void initData() throws Exception {
        TextView text = (TextView) findViewById(R.id.plain_screen_text);
        Bundle extras = getIntent().getExtras();
        if (text == null || extras == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String key : new TreeSet<>(extras.keySet())) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(key).append(": ").append(extras.get(key));
        }
        text.setText(builder.toString());
    }

    @Override
    protected void setListener() throws Exception {
    }
}
