/*
 * Runs BaseActivity behaviour through SelfActivity: the bar that shows what is open on the TV,
 * hiding the keyboard on a touch outside, and exitApp while an update runs. The bar depends on
 * shared singletons (BaseApplication's object open on the TV, DeviceManager's chosen device,
 * DLNAStatusManager's pushed play and video) and on the stored "VersionTypeEnum", and it reacts to
 * EventAction events posted on the EventBus. tearDown resets each of these so that later tests
 * start with nothing on the TV and no update flag.
 */
package com.velrevel.ffk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elvatro.dlna.DLNAStatusManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.multiscreen.devicelist.DeviceManager;
import com.umeng.analytics.MobclickAgent;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.live.activity.TvDetailActivity;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.usercenter.activity.LocalVideoPlayActivity;
import com.velrevel.ffk.usercenter.activity.SelfActivity;
import com.velrevel.ffk.usercenter.bean.VideoThumbnailBean;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.iepg.dto.AssetInfo;
import com.velrevel.transport.iepg.dto.ChannelInfo;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.util.SKSharePerfance;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "opened on TV" bar, and what BaseActivity does for every screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void tearDown() {
        // Every value here is process-wide and would otherwise carry over into the next test.
        DeviceManager.newInstance().setChoiceDevice(null);
        DLNAStatusManager.getInstance().setCurPushedPlayInfo(null);
        DLNAStatusManager.getInstance().setVideoBean(null);
        BaseApplication.isUpdating = false;
    }

    /**
     * Clicks the bar and returns the intent the tap started, or null when the tap started nothing.
     */
    private static Intent tap(SelfActivity activity) {
        activity.findViewById(R.id.mmk_has_opend_ontv).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opendOnTvBarFollowsWhatTheTvShows() {
        BaseApplication app = BaseApplication.getInstance();
        SKSharePerfance.getInstance().putInt("VersionTypeEnum", 0); // FFK
        app.setCurOpendOnTVObj(new AssetInfo()); // no device: nothing is kept
        // The device is chosen only after the first object was set.
        DeviceManager.newInstance().setChoiceDevice(new Device("TV", "127.0.0.5", "tv1", FFKDeviceType.MMKBOX));
        // The object set before a device was chosen was not kept, so the getter is still null
        // after one is chosen.
        assertNull(app.getCurOpendOnTVObj());
        SelfActivity activity = Robolectric.buildActivity(SelfActivity.class).setup().get();
        View bar = activity.findViewById(R.id.mmk_has_opend_ontv);
        TextView state = activity.findViewById(R.id.mmk_state);
        // A freshly built screen hides the bar because nothing is open on the TV.
        assertEquals(View.GONE, bar.getVisibility());

        ChannelInfo channel = new ChannelInfo();
        channel.setChannelName("CCTV-1 International");
        app.setCurOpendOnTVObj(channel); // posts 7006
        // Setting an object also records when it was opened on the TV.
        assertTrue(app.getOpendOnTvTime() > 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The 27-character text keeps its first 17 characters plus three dots, 20 in all.
        assertEquals("On TV: CCTV-1 Int...", state.getText().toString()); // 27 chars: cut
        assertNull(tap(activity)); // a live channel opens nothing

        // 7005 hides the bar, and a later 5001 shows it again while an object is still set.
        EventBus.getDefault().post(new EventAction(7005));
        assertEquals(View.GONE, bar.getVisibility());
        EventBus.getDefault().post(new EventAction(5001));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // An asset without a name is shown as "video", and tapping it opens the TV remote browser
        // without an appId.
        app.setCurOpendOnTVObj(new AssetInfo());
        assertEquals("On TV: video", state.getText().toString());
        Intent remote = tap(activity);
        assertEquals(TvRemoteBrowserActivity.class.getName(), remote.getComponent().getClassName());
        assertFalse(remote.hasExtra("appId"));

        AppDetail game = new AppDetail();
        game.setAppId("42");
        game.setName("Chess Masters");
        app.setCurOpendOnTVObj(game);
        assertEquals("On TV: Chess Masters", state.getText().toString()); // 20 chars: kept whole
        // For an app, the tap passes its appId to the started screen.
        assertEquals("42", tap(activity).getStringExtra("appId"));

        // Not FFK: nothing counts as open on the TV; DLNA pushes decide where a tap goes.
        SKSharePerfance.getInstance().putInt("VersionTypeEnum", 1);
        // After the stored version type changes to 1, the getter returns null even though the game
        // is still set.
        assertNull(app.getCurOpendOnTVObj());
        EventBus.getDefault().post(new EventAction(5001));
        // In this mode 5001 leaves the bar hidden.
        assertEquals(View.GONE, bar.getVisibility());
        PlayInfo play = new PlayInfo();
        play.setResourceCode("ch7");
        // With a pushed play, the tap opens the TV detail screen and passes the play's resource
        // code.
        DLNAStatusManager.getInstance().setCurPushedPlayInfo(play);
        Intent detail = tap(activity);
        assertEquals(TvDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ch7", detail.getStringExtra("resourceCode"));
        // Cleared so that only the video bean is set for the next tap.
        DLNAStatusManager.getInstance().setCurPushedPlayInfo(null);
        VideoThumbnailBean video = new VideoThumbnailBean();
        DLNAStatusManager.getInstance().setVideoBean(video);
        Intent local = tap(activity);
        assertEquals(LocalVideoPlayActivity.class.getName(), local.getComponent().getClassName());
        // The local player receives the bean itself as a serializable extra.
        assertTrue(local.getSerializableExtra("local_selected_video") instanceof VideoThumbnailBean);
    }

    @Test
    public void tapOutsideAnyViewHidesKeyboard() {
        SelfActivity activity = Robolectric.buildActivity(SelfActivity.class).setup().get();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard for a view of the screen first, so that the touch below has something
        // to hide.
        imm.showSoftInput(activity.findViewById(R.id.plain_screen_text), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        long now = SystemClock.uptimeMillis();
        // A touch-down at (200, 600), which this test treats as a point outside any view, hides
        // the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 600, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void exitAppReportsKillAndFinishesWhileUpdating() {
        // exitApp ends the process with System.exit unless an update runs: only that branch is run.
        BaseApplication.isUpdating = true;
        // The screen is built after the flag is set.
        SelfActivity activity = Robolectric.buildActivity(SelfActivity.class).setup().get();
        MobclickAgent.calls.clear();
        activity.exitApp();
        // exitApp reports the kill to UMeng, finishes the screen and unregisters it from the
        // EventBus.
        assertTrue(MobclickAgent.calls.contains("onKillProcess SelfActivity"));
        assertTrue(activity.isFinishing());
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
