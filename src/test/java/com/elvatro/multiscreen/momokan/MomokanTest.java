/*
 * Drives the app's screens against a connected MMK TV under Robolectric, using
 * MMKDeviceAdapterTest's helpers to set up and connect the TV before each test and Harness.stopAll
 * to end everything after it. Screens come from open(), which queues their teardown with Harness.
 * Dialog text is read through message(), and commands the TV received are checked in order with
 * next(). The heartbeat test writes HeartbeatManager's static counter directly, so it depends on
 * that static state being the one the running heartbeat reads.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.stbadapte.MMKDeviceAdapter;
import com.elvatro.stbadapte.MMKDeviceAdapterTest;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.usercenter.activity.SelfActivity;
import com.velrevel.transport.appstore.dto.AppDetail;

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

/** A connected MMK TV: the heartbeat, the game pad of the TV remote and the exit dialog screen. */
@RunWith(RobolectricTestRunner.class)
public class MomokanTest {
    /**
     * The TV host started in setUp. The tests turn its answering off, force an interruption and
     * read its heartbeat count and received commands.
     */
    private MmkTvStandIn tv;

    @Before
    public void setUp() throws Exception {
        // setUpTv clears the recorded events and the command cursor, so leftovers from an earlier
        // test cannot satisfy this test's waits.
        tv = MMKDeviceAdapterTest.setUpTv();
        // connect returns only after the TV has answered a heartbeat, so every test starts with a
        // live session.
        MMKDeviceAdapterTest.connect(tv);
    }

    @After
    public void tearDown() {
        Harness.stopAll();
    }

    /**
     * Builds and sets up the activity and queues its pause, stop and destroy for Harness.stopAll
     * in tearDown. A null intent starts it with no extras.
     */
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
        // A short run lets the posted update reach the TV bar, which shows once the game is open
        // on the TV.
        Harness.run(50);
        View bar = screen.findViewById(R.id.mmk_has_opend_ontv);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Answers reset the counter: two ticks from one below the limit pass.
        HeartbeatManager.heartReceiveCounter = HeartbeatManager.HEART_MAX_COUNTER - 1;
        Harness.run(2500);
        assertTrue(HeartbeatManager.heartReceiveCounter < 3);

        // With answers off the counter is no longer reset, so it can climb to the limit.
        tv.setAnswering(false);
        int beats = tv.getHeartbeatCount();
        // One more beat after answers stop shows that heartbeats keep being sent without replies.
        Harness.waitFor("an unanswered heartbeat", 5000, () -> tv.getHeartbeatCount() > beats);
        tv.forceInterrupted();
        // The interruption must be seen as disconnect type 1 and heartbeat state force_interrupted
        // before the counter is pushed to the edge, so the ending counts as forced.
        Harness.waitFor("force_interrupted", 5000, () -> HeartbeatManager.heartbeatDisconnectType == 1
                && "force_interrupted".equals(STBManager.getInstance().getmCurrentHeartbeat()));
        // Unanswered, the third tick from one below the limit ends the session.
        HeartbeatManager.heartReceiveCounter = HeartbeatManager.HEART_MAX_COUNTER - 1;
        // Ending the session posts 7004 with object 1 and 7010 with a null object. Both arrive
        // asynchronously, so they are awaited together.
        Harness.waitFor("7004", 6000, () -> event(7004) != null && event(7010) != null);
        assertEquals(1, event(7004).getObject());
        assertNull(event(7010).getObject());
        assertNull(STBManager.getInstance().getCurrentDevice());
        assertNull(BaseApplication.getInstance().getCurOpendOnTVObj());
        assertEquals(View.GONE, bar.getVisibility());
        // Count taken once the session has ended. After the dialog closes and 1.5 s pass it must
        // be unchanged, so no heartbeat follows the end.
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
        // startApp runs with the TV connected, so the game becomes what is open on the TV, which
        // the dialog's button must then clear.
        MMKDeviceAdapter.getInstance().startApp(Harness.app(), MMKDeviceAdapterTest.game());
        assertTrue(BaseApplication.getInstance().getCurOpendOnTVObj() != null);
        Intent intent = new Intent(Harness.app(), CustomDialogActivity.class);
        CustomDialogActivity screen = open(CustomDialogActivity.class, intent.putExtra("msg", "Bye"));
        assertEquals("Bye", message());
        // The negative button acts as OK: it clears the object open on the TV and finishes the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.run(100);
        assertNull(BaseApplication.getInstance().getCurOpendOnTVObj());
        assertTrue(screen.isFinishing());
        // With no intent there is no msg extra, and the screen falls back to the no-response tip.
        open(CustomDialogActivity.class, null);
        assertEquals(screen.getString(R.string.mmk_noreponse_tips), message());
    }

    /** The TV remote as the app opens it: the "TV playing" bar of a screen, with this app open on the TV. */
    private TvRemoteBrowserActivity remote(AppDetail app) throws Exception {
        // The app must start and its easyapp command must reach the TV before the bar is tapped,
        // so the remote opens for this app.
        assertTrue(MMKDeviceAdapter.getInstance().startApp(Harness.app(), app));
        next(tv, "easyapp:" + app.getCommand());
        SelfActivity screen = open(SelfActivity.class, null);
        // Tapping the bar starts the remote. Its intent is taken from the screen and used to build
        // the remote, so the remote gets exactly the extras the bar sends.
        screen.findViewById(R.id.mmk_has_opend_ontv).performClick();
        return open(TvRemoteBrowserActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    private static void press(Activity screen, int action, int code) {
        screen.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void withoutTheMkqPropertyTheRemoteSendsGameKeysAsKeysAndLeavesOthersToTheScreen() throws Exception {
        // An app started by its command alone, with no package: the remote is still whole.
        AppDetail app = new AppDetail();
        app.setAppId("7");
        app.setName("Sudoku");
        app.setCommand("open=org.sudoku.tv");
        TvRemoteBrowserActivity remote = remote(app);
        assertEquals(remote.getString(R.string.title_tv_remote_browser),
                ((TextView) remote.findViewById(R.id.holder_com_tv_title)).getText().toString());
        // The plain screen text lists the open app's id and name, one per line.
        assertEquals("appId: 7\nappName: Sudoku",
                ((TextView) remote.findViewById(R.id.plain_screen_text)).getText().toString());
        // Without mkq a game button goes as its Android key code (KEYCODE_BUTTON_B is 97), with
        // down and up sent as separate frames.
        press(remote, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B);
        next(tv, "easykey:keycode=97&keyaction=down");
        press(remote, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B);
        next(tv, "easykey:keycode=97&keyaction=up");
        // Back is not sent to the TV; the remote handles it and finishes.
        press(remote, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        press(remote, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(remote.isFinishing());
    }

    /**
     * The remote loads the layout saved for the app open on the TV: keys touch the saved key centres
     * (the direction pad at its edge), scaled to 1280x720; its buttons work on that app's layout.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void withTheLayoutSavedForTheOpenAppGameKeysBecomeTouchPoints() throws Exception {
        // mkq set to 1 switches game keys from key codes to touch points.
        ShadowSystemProperties.override("mkq", "1");
        // The layout as the game pad stores it.
        SharedPreferences saved = Harness.app().getSharedPreferences("com.game_game_keys_position", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = saved.edit();
        String[] keys = {"direction", "triangle", "circle", "rec", "X"};
        int[][] at = {{100, 200, 40}, {500, 100, 20}, {560, 160, 20}, {440, 160, 20}, {500, 220, 20}};
        for (int i = 0; i < keys.length; i++) {
            edit.putInt(keys[i] + "X", at[i][0]).putInt(keys[i] + "Y", at[i][1]).putInt(keys[i] + "R", at[i][2]);
        }
        edit.commit();
        TvRemoteBrowserActivity remote = remote(MMKDeviceAdapterTest.game());

        press(remote, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT); // left: (60, 200)
        // Left touches the pad's left edge: x 100 − radius 40 = 60, y 200. At mdpi the screen is
        // 640 px wide, so scaling to 1280 doubles this to 120,400, and the trailing 1 marks down.
        next(tv, "easysensor:fingernum=1&finger0=120,400,1");
        press(remote, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B); // B: the rec key
        // B maps to rec at (440, 160), doubled to 880,320. It is added as a second finger while
        // the first is still held, so fingernum is 2.
        next(tv, "easysensor:fingernum=2&finger0=120,400,1&finger1=880,320,1");
        press(remote, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        // Releasing left resends both fingers with finger0 marked 0, then sends the remaining
        // finger alone, renumbered as finger0.
        next(tv, "easysensor:fingernum=2&finger0=120,400,0&finger1=880,320,1");
        next(tv, "easysensor:fingernum=1&finger0=880,320,1");
        // The clean button resets this app's saved layout, so directionX reads back 0 instead of
        // 100.
        remote.findViewById(R.id.cleanControlBtn).performClick();
        assertEquals(0, saved.getInt("directionX", -1));
    }
}
