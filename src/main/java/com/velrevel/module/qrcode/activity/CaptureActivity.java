package com.velrevel.module.qrcode.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * The QR capture screen. The camera is a device and is not rebuilt here: the screen shows the
 * common title bar and what it was started with, scans nothing and sets no result.
 */
public class CaptureActivity extends PlainActivity {

    public CaptureActivity() {
        super(R.layout.activity_capture, R.string.title_capture);
    }
}
