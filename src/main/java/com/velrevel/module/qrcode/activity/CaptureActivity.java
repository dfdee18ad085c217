package com.velrevel.module.qrcode.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velrevel.enums.ActivityTypeEnum;
import com.velrevel.ffk.R;
import com.velrevel.ffk.base.BaseActivity;

import java.util.Set;
import java.util.TreeSet;

/**
 * The QR capture screen. The camera is a device and is not rebuilt here: the screen shows the
 * common title bar and what it was started with, scans nothing and sets no result.
 */
public class CaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_capture);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() throws Exception {
        mTitleBar.setActivityType(ActivityTypeEnum.SECOND);
        mTitleBar.setTvTitleText(getString(R.string.title_capture));
    }

    @Override
    protected void initView() throws Exception {
        StringBuilder sb = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Set<String> keys = new TreeSet<>(extras.keySet());
            for (String key : keys) {
                sb.append(key).append(" = ").append(extras.get(key)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.plain_screen_text)).setText(sb.toString().trim());
    }

    @Override
    protected void initData() throws Exception {
    }

    @Override
    protected void setListener() throws Exception {
    }
}
