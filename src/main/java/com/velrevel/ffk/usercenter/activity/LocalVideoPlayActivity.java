package com.velrevel.ffk.usercenter.activity;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;

/**
 * Playback of a local video pushed over DLNA (a plain screen of the larger app).
 */
public class LocalVideoPlayActivity extends PlainActivity {

    public LocalVideoPlayActivity() {
        super(R.layout.activity_local_video_play, R.string.title_local_video_play);
    }
}
