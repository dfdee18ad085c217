package com.elvatro.multiscreen.momokan;

import static com.elvatro.stbadapte.MMKDeviceAdapterTest.event;
import static com.elvatro.stbadapte.MMKDeviceAdapterTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.MMKDeviceAdapter;
import com.elvatro.stbadapte.MMKDeviceAdapterTest;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.usercenter.activity.SelfActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import harness.Harness;
import hosts.MmkTvStandIn;

/** A connected MMK TV: the heartbeat, the game pad and the exit dialog screen. */
@RunWith(RobolectricTestRunner.class)
public class MomokanTest {
    private MmkTvStandIn tv;
    private Device device;

    @Before
    public void setUp() throws Exception {
        tv = MMKDeviceAdapterTest.setUpTv();
        device = MMKDeviceAdapterTest.connect(tv);
    }

    @After
    public void tearDown() {
        Harness.stopAll();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        Harness.onStop(() -> c.pause().stop().destroy());
        return c.get();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aSilentTvEndsTheSessionAndAForcedEndShowsTheDialog() throws Exception {
        SelfActivity screen = open(SelfActivity.class, null);
        MMKDeviceAdapter.getInstance().startApp(Harness.app(), MMKDeviceAdapterTest.game());
        Harness.run(50);
        View bar = screen.findViewById(R.id.mmk_has_opend_ontv);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Answers reset the counter: two ticks from one below the limit pass.
        HeartbeatManager.heartReceiveCounter = HeartbeatManager.HEART_MAX_COUNTER - 1;
        Harness.run(2500);
        assertTrue(HeartbeatManager.heartReceiveCounter < 3);

        tv.setAnswering(false);
        int beats = tv.getHeartbeatCount();
        Harness.waitFor("an unanswered heartbeat", 5000, () -> tv.getHeartbeatCount() > beats);
        tv.forceInterrupted();
        Harness.waitFor("force_interrupted", 5000, () -> HeartbeatManager.heartbeatDisconnectType == 1
                && "force_interrupted".equals(STBManager.getInstance().getmCurrentHeartbeat()));
        // Unanswered, the third tick from one below the limit ends the session.
        HeartbeatManager.heartReceiveCounter = HeartbeatManager.HEART_MAX_COUNTER - 1;
        Harness.waitFor("7004", 6000, () -> event(7004) != null && event(7010) != null);
        assertEquals(1, event(7004).getObject());
        assertNull(event(7010).getObject());
        assertNull(STBManager.getInstance().getCurrentDevice());
        assertNull(BaseApplication.getInstance().getCurOpendOnTVObj());
        assertEquals(View.GONE, bar.getVisibility());
        int sent = tv.getHeartbeatCount();
        assertEquals(screen.getString(R.string.mmk_interrupted_tips), message());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.run(1500);
        assertFalse(dialog.isShowing());
        assertEquals(sent, tv.getHeartbeatCount());
    }

    @Test
    public void theExitScreenShowsItsMessageAndOkClearsWhatIsOpenOnTheTv() throws Exception {
        MMKDeviceAdapter.getInstance().startApp(Harness.app(), MMKDeviceAdapterTest.game());
        assertTrue(BaseApplication.getInstance().getCurOpendOnTVObj() != null);
        Intent intent = new Intent(Harness.app(), CustomDialogActivity.class);
        CustomDialogActivity screen = open(CustomDialogActivity.class, intent.putExtra("msg", "Bye"));
        assertEquals("Bye", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.run(100);
        assertNull(BaseApplication.getInstance().getCurOpendOnTVObj());
        assertTrue(screen.isFinishing());
        open(CustomDialogActivity.class, null);
        assertEquals(screen.getString(R.string.mmk_noreponse_tips), message());
    }

    private MmkGamepad pad() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(R.layout.activity_mmk_gamepad);
        return new MmkGamepad(screen);
    }

    @Test
    public void withoutTheMkqPropertyGameKeysGoToTheTvAsKeys() throws Exception {
        MmkGamepad pad = pad();
        assertTrue(pad.handleOnKeyDown(97, null, device));
        next(tv, "easykey:keycode=97&keyaction=down");
        assertTrue(pad.handleOnKeyUp(97, null, device));
        next(tv, "easykey:keycode=97&keyaction=up");
        assertFalse(pad.handleOnKeyDown(24, null, device));
    }

    /** Keys touch the saved key centres (the direction pad at its edge), scaled to 1280x720. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void withTheLayoutSavedGameKeysBecomeTouchPoints() throws Exception {
        ShadowSystemProperties.override("mkq", "1");
        // The layout as the game pad stores it, world-readable (allowed below target SDK 24).
        @SuppressWarnings("deprecation")
        SharedPreferences.Editor saved = Harness.app().getSharedPreferences("com.game_game_keys_position",
                Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE).edit();
        String[] keys = {"direction", "triangle", "circle", "rec", "X"};
        int[][] at = {{100, 200, 40}, {500, 100, 20}, {560, 160, 20}, {440, 160, 20}, {500, 220, 20}};
        for (int i = 0; i < keys.length; i++) {
            saved.putInt(keys[i] + "X", at[i][0]).putInt(keys[i] + "Y", at[i][1]).putInt(keys[i] + "R", at[i][2]);
        }
        saved.commit();
        MmkGamepad pad = pad();
        pad.getGameKeySetting("com.game");

        assertTrue(pad.handleOnKeyDown(21, null, device)); // left: (60, 200)
        next(tv, "easysensor:fingernum=1&finger0=120,400,1");
        assertTrue(pad.handleOnKeyDown(97, null, device)); // B: the rec key
        next(tv, "easysensor:fingernum=2&finger0=120,400,1&finger1=880,320,1");
        assertTrue(pad.handleOnKeyUp(21, null, device));
        next(tv, "easysensor:fingernum=2&finger0=120,400,0&finger1=880,320,1");
        next(tv, "easysensor:fingernum=1&finger0=880,320,1");
    }
}
