/*
 * Checks that posting EventAction 4007 on the default EventBus while a VodActivity is up makes the
 * app query the getNewVersion endpoint. An upgrade AlertDialog should appear only when the
 * returned version code is above BuildConfig.VERSION_CODE. The server's version answer is set
 * before each post, the request is awaited, and ShadowAlertDialog reveals whether a dialog was
 * built.
 */
package com.velrevel.ffk.usercenter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.velrevel.ffk.BuildConfig;
import com.velrevel.ffk.R;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.ffk.vod.activity.VodActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import harness.Harness;
import hosts.AppServerStandIn;

/** Event 4007 on a screen checks the server for a newer app and offers the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAgentTest {

    /**
     * Created inside the test, so the VodActivity exists and is listening before any event is
     * posted. tearDown pauses it.
     */
    private ActivityController<VodActivity> screen;

    @After
    public void tearDown() {
        screen.pause();
        Harness.stopAll();
    }

    @Test
    public void upgradeDialogShowsOnlyForANewerVersion() throws Exception {
        AppServerStandIn server = Harness.appServer();
        Harness.wifi(true);
        screen = Robolectric.buildActivity(VodActivity.class).setup();
        String url = "http://127.0.0.1/app.apk";
        // The same version code as the installed build, so no upgrade should be offered.
        server.setAppVersion("local", BuildConfig.VERSION_CODE, "3.4.5.5", url, "Same");
        EventBus.getDefault().post(new EventAction(4007));
        Harness.waitFor("the check", 10000, () -> !server.getRequests("getNewVersion").isEmpty());
        // Waiting for the request alone is not enough. The extra 300 ms gives the answer time to
        // produce a dialog if one were going to appear.
        Harness.run(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One code above the build makes the answer newer. The dialog title takes the version name
        // "3.5" and the message takes the description "Faster".
        server.setAppVersion("local", BuildConfig.VERSION_CODE + 1, "3.5", url, "Faster");
        EventBus.getDefault().post(new EventAction(4007));
        Harness.waitFor("the dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.get().getString(R.string.update_title, "3.5"), shadowOf(dialog).getTitle().toString());
        assertEquals("Faster", shadowOf(dialog).getMessage().toString());
        // The channel passed to setAppVersion comes back as the request's channel parameter.
        assertEquals("local", server.getRequests("getNewVersion").get(0).params.get("channel"));
    }
}
