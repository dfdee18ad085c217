package com.velrevel.module.qrcode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrevel.ffk.utils.CommonUtils;

/**
 * Opens the QR capture screen.
 */
public class CaptureUtils {

    public static final int REQUEST_CODE = 0x51;

    // The three flags of the caller, passed on as extras (their meaning is the capture screen's).
    public static final String EXTRA_ARG1 = "capture_arg1";
    public static final String EXTRA_ARG2 = "capture_arg2";
    public static final String EXTRA_ARG3 = "capture_arg3";

    /**
     * From an Activity the screen is started for a result (REQUEST_CODE).
     */
    public static void goToCaptureActivity(Context context, boolean arg1, boolean arg2, boolean arg3) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra(EXTRA_ARG1, arg1);
        intent.putExtra(EXTRA_ARG2, arg2);
        intent.putExtra(EXTRA_ARG3, arg3);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            CommonUtils.start(context, intent);
        }
    }
}
