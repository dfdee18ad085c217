package com.velrevel.ffk.remotecontrol.activity;

import android.view.KeyEvent;

import com.elvatro.STBManager;
import com.elvatro.multiscreen.momokan.MmkGamepad;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;
import com.velrevel.transport.appstore.dto.AppDetail;

/**
 * TV remote control (a plain screen of the larger app). It hosts the MMK game pad: the phone's
 * game keys go to the current device, with the key layout saved for the app open on the TV.
 */
public class TvRemoteBrowserActivity extends PlainActivity {
    private MmkGamepad mGamepad;

    public TvRemoteBrowserActivity() {
        super(R.layout.activity_tv_remote_browser, R.string.title_tv_remote_browser);
    }

    @Override
    protected void initView() throws Exception {
        mGamepad = new MmkGamepad(this);
        Object opened = BaseApplication.getInstance().getCurOpendOnTVObj();
        // An app started by its command alone has no package: no saved layout is loaded.
        if (opened instanceof AppDetail && ((AppDetail) opened).getAppFilePackage() != null) {
            mGamepad.getGameKeySetting(((AppDetail) opened).getAppFilePackage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mGamepad.handleOnKeyDown(keyCode, event, STBManager.getInstance().getCurrentDevice())
                || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mGamepad.handleOnKeyUp(keyCode, event, STBManager.getInstance().getCurrentDevice())
                || super.onKeyUp(keyCode, event);
    }
}
