/*
 * Checks VodUtils.sendTvSourceToTv end to end. Wi-Fi is on and a SelfActivity is connected to the
 * SetTopBoxStandIn through SKDeviceAdapterTest.connect. Sending an asset's source must then reach
 * the box as a play of the source's package with the given command, start TvRemoteBrowserActivity,
 * and store a bookmark for the asset. tearDown destroys the screen, disconnects STBManager and
 * stops the harness hosts, so the next test starts with no device connected.
 */
package com.velrevel.ffk.vod.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elvatro.STBManager;
import com.elvatro.stbadapte.SKDeviceAdapterTest;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.usercenter.activity.SelfActivity;
import com.velrevel.transport.iepg.dto.AssetInfo;
import com.velrevel.transport.iepg.dto.AssetSource;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import harness.Harness;
import hosts.SetTopBoxStandIn;

/** A chosen episode source is pushed to the connected box. */
@RunWith(RobolectricTestRunner.class)
public class VodUtilsTest {
    /**
     * Assigned only inside the test, hence the null check in tearDown.
     */
    private ActivityController<SelfActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The connection made by the test lives in the STBManager singleton, so it has to be
        // dropped explicitly.
        STBManager.getInstance().disconnectDevice();
        Harness.stopAll();
    }

    @Test
    public void sendTvSourceToTvPlaysOnTheBoxOpensTheRemoteAndBookmarks() throws Exception {
        Harness.wifi(true);
        SetTopBoxStandIn box = Harness.box();
        controller = Robolectric.buildActivity(SelfActivity.class).setup();
        // The box must be connected before sending, otherwise the play has no target.
        SKDeviceAdapterTest.connect(controller.get(), false);
        AssetInfo asset = new AssetInfo();
        asset.setResourceCode("m9");
        AssetSource source = new AssetSource();
        source.setPkgName("com.a");
        source.setName("A");
        source.setAndroidDownloadUrl("http://d/a.apk");

        // The last argument is passed through unchanged as the play's cmd, which the assertion on
        // "ep:3" checks.
        VodUtils.getInstance().sendTvSourceToTv(controller.get(), asset, source, "ep:3");
        Harness.waitFor("play", 5000, () -> !box.getPlays().isEmpty());
        Map<String, String> play = box.getPlays().get(0);
        assertEquals("com.a", play.get("package"));
        assertEquals("ep:3", play.get("cmd"));
        // The remote screen is started from the application context, so the intent is read from
        // the application's shadow rather than the activity's.
        assertEquals(TvRemoteBrowserActivity.class.getName(),
                shadowOf(Harness.app()).getNextStartedActivity().getComponent().getClassName());
        boolean marked = false;
        // Scans every stored record returned for "2" and passes if any of them has the asset code
        // m9 as its object id, so unrelated earlier rows do not matter.
        for (BookMarkAndFavorite b : BaseApplication.bookMarkAndFavoriteDBHelper.findBookmarkOrFavorites("2")) {
            marked |= "m9".equals(b.getObjId());
        }
        assertTrue(marked);
    }
}
