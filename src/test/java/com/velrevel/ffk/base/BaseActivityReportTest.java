package com.velrevel.ffk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.live.activity.LiveActivity;
import com.velrevel.ffk.vod.activity.VodActivity;
import com.velrevel.util.DataReportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import harness.Harness;
import hosts.AppServerStandIn;

/** Every screen reports its page start and end and tells UMeng. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityReportTest {

    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = Harness.appServer();
        // Sets up the report header with the test application before any screen is built and
        // reports.
        DataReportManager.getmInstance().initHeader(Harness.app());
        // Clearing the last page name means the first screen's pageStart has no fromPageName, as
        // page(0) == "pageStart vod" shows.
        BaseApplication.lastPageName = "";
        // The recorder is static, so it is cleared here to keep the contains checks to calls made
        // by this test.
        MobclickAgent.calls.clear();
    }

    @After
    public void tearDown() {
        BaseApplication.lastPageName = "";
        Harness.stopAll();
    }

    /**
     * Adds the source page and ">" only when the event content has fromPageName; e.g. tag
     * pageStart, from vod, page live gives "pageStart vod>live".
     */
    private String page(int n) throws Exception {
        JsonObject e = Harness.event(server, false, n);
        JsonObject c = e.getAsJsonObject("content");
        return e.get("tag").getAsString() + " " + (c.has("fromPageName") ? c.get("fromPageName").getAsString() + ">" : "")
                + c.get("pageName").getAsString();
    }

    @Test
    public void screenReportsPageStartAndEnd_notRestartedWhenLastPage() throws Exception {
        ActivityController<VodActivity> vod = Robolectric.buildActivity(VodActivity.class).setup();
        assertEquals("pageStart vod", page(0));
        assertTrue(MobclickAgent.calls.contains("onResume VodActivity"));
        assertTrue(MobclickAgent.calls.contains("onEvent VodActivity"));
        vod.pause();
        assertEquals("pageEnd vod", page(1));
        assertTrue(MobclickAgent.calls.contains("onPause VodActivity"));
        // A second resume while vod is still lastPageName posts no new pageStart, so event 2 is
        // another pageEnd.
        vod.resume().pause();                                   // still the last page: end only
        assertEquals("pageEnd vod", page(2));
        // Opening a second screen makes the next pageStart carry vod as the page it came from.
        Robolectric.buildActivity(LiveActivity.class).setup();
        assertEquals("pageStart vod>live", page(3));
        // Four reports in all: start, end, end, then the live start.
        assertEquals(4, server.getStatisticsReports().size());
    }

    @Test
    public void registerUMengSendsSidAloneForUnknownName() throws Exception {
        VodActivity vod = Robolectric.buildActivity(VodActivity.class).setup().get();
        // Clears the calls recorded during setup so that get(0) is the call made by registerUMeng.
        MobclickAgent.calls.clear();
        // For id 7 only an event keyed by the id with a Name attribute is sent, never one named
        // after the screen plus the id.
        vod.registerUMeng(7);
        assertEquals("onEvent 7 {Name:=VodActivity7}", MobclickAgent.calls.get(0));
        assertFalse(MobclickAgent.calls.toString().contains("onEvent VodActivity7"));
    }
}
