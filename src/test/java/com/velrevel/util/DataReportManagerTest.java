/*
 * Checks that DataReportManager's reports reach the local app server as JSON bodies, each with a
 * shared "header" and an "event" array of tag-and-content objects. Harness.event flattens those
 * bodies and waits for the n-th event, with statistics and on-time reports kept in separate lists.
 * setUp stores user "u1" before initHeader, so every header starts with that user id. The tests
 * cover session start, events dropped for empty required fields, on-time playback reports, the
 * one-minute throttle on device-connect reports, and exit durations. Static fields these tests
 * change are reset in tearDown.
 */
package com.velrevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.google.gson.JsonObject;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.transport.framework.enums.FFKDeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.Harness;
import hosts.AppServerStandIn;

/** DataReportManager's reports, as the app's screens call them, reach the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataReportManagerTest {

    /**
     * The singleton is shared by every test, so setUp rebuilds its header each time instead of
     * relying on construction.
     */
    private final DataReportManager reports = DataReportManager.getmInstance();
    private Context cx;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        cx = Harness.app();
        Harness.wifi(true);
        server = Harness.appServer();
        // Must come before initHeader; the header reads the user id from this preference.
        SKSharePerfance.getInstance().putString("userId", "u1");
        reports.initHeader(cx);
    }

    @After
    public void tearDown() {
        // Resets the static device and session state the tests set, so that a later test does not
        // inherit a connected box or a running session.
        SKDeviceAdapter.getInstance().setCurrentDevice(null);
        BaseApplication.startTime = 0;
        BaseApplication.lastPageName = "";
        Harness.stopAll();
    }

    private static String tag(JsonObject event) {
        return event.get("tag").getAsString();
    }

    private static String content(JsonObject event, String field) {
        return event.getAsJsonObject("content").get(field).getAsString();
    }

    @Test
    public void initializeSendsInitializeThenStart_headerBuiltOnceWithUserRefreshed() throws Exception {
        // Captured first so the assertSame below can prove the second initHeader reuses this
        // object rather than building a new one.
        Object header = ApplicationUtil.header;
        // One call yields two events, "initialize" at index 0 and "start" at index 1, and sets
        // BaseApplication.startTime.
        reports.initializeEvent(cx);
        JsonObject init = Harness.event(server, false, 0);
        assertEquals("initialize", tag(init));
        assertEquals("wifi", content(init, "access"));
        assertTrue(init.getAsJsonObject("content").has("resolution"));
        JsonObject h = init.getAsJsonObject("header");
        assertEquals("3", h.get("terminalType").getAsString());
        assertEquals(DeviceUUID.getDeviceId(), h.get("dev_id").getAsString());
        assertEquals("u1", h.get("user_id").getAsString());
        assertEquals(ApplicationUtil.getPhoneAppkey(), h.get("appkey").getAsString());
        assertEquals("start", tag(Harness.event(server, false, 1)));
        assertNotEquals(0, BaseApplication.startTime);

        // Another user: the same header, its user id refreshed.
        SKSharePerfance.getInstance().putString("userId", "u2");
        // The same header object now carries "u2"; the search event below proves later reports
        // pick up the new user id.
        reports.initHeader(cx);
        assertSame(header, ApplicationUtil.header);
        reports.search(cx, "news");
        JsonObject search = Harness.event(server, false, 2);
        assertEquals("news", content(search, "keyWord"));
        assertEquals("u2", search.getAsJsonObject("header").get("user_id").getAsString());
    }

    @Test
    public void eventSendsTagAndContent_emptyRequiredFieldsDropIt() throws Exception {
        // Each of these four calls must be dropped, so the detailVod below is event 0 and the
        // final count is one report.
        reports.detailVod(cx, null, null, "");                   // the one required field empty
        reports.favoriteApp(cx, "", null);                       // neither of the two
        // A blank second field counts as empty and drops the event just as a missing one does.
        reports.shareImageTextEvent(cx, "r1", " ");              // the second of two required
        reports.pageStart(cx, "VodActivity", "NoSuchPage");      // a page without page key
        reports.detailVod(cx, "c1", null, "a1");
        JsonObject e = Harness.event(server, false, 0);
        assertEquals("detailVod", tag(e));
        assertEquals("a1", content(e, "assetId"));
        assertEquals("c1", content(e, "firstCategoryID"));
        // A null optional field is left out of content rather than sent as null or empty.
        assertFalse(e.getAsJsonObject("content").has("secondCategoryID"));
        // Gives any wrongly sent event time to arrive before the count of exactly one report.
        Harness.run(300);
        assertEquals(1, server.getStatisticsReports().size());
    }

    @Test
    public void onTimeReportsPostToCollect_playbackAsTsontime() throws Exception {
        reports.reportOnTime(PlayTypeEnum.VOB, null, "1", "tv", "", "News", 10); // no channel: dropped
        // Live playback goes to the on-time list with tag "liveontime" and a numeric durationTime.
        reports.liveontime("ch1", "1", null, "News", 30);
        JsonObject live = Harness.event(server, true, 0);
        assertEquals("liveontime", tag(live));
        assertEquals("ch1", content(live, "channelID"));
        assertEquals(30, live.getAsJsonObject("content").get("durationTime").getAsLong());
        assertEquals("u1", live.getAsJsonObject("header").get("user_id").getAsString());
        // PLAYBACK is sent as "tsontime" and carries the channel code instead of a channel id.
        reports.reportOnTime(PlayTypeEnum.PLAYBACK, null, "2", "tv", "cc5", "Film", 60);
        JsonObject ts = Harness.event(server, true, 1);
        assertEquals("tsontime", tag(ts));
        assertEquals("cc5", content(ts, "channelCode"));
        Harness.run(300);
        // Both on-time reports are counted, and the statistics list stays empty, so on-time
        // reports never go to the statistics endpoint.
        assertEquals(2, server.getOnTimeReports().size());
        assertEquals(0, server.getStatisticsReports().size());
    }

    @Test
    public void deviceConnectReportsBoxInfo_repeatWithinAMinuteDropped() throws Exception {
        // The current device supplies the name and IP that the box-info reports carry.
        SKDeviceAdapter.getInstance().setCurrentDevice(new Device("Living room", Harness.BOX_HOST, "dev1", FFKDeviceType.SKBOX));
        // Clears the timestamp kept under this key for channel "ch" and device "dev1", so an
        // earlier run cannot throttle the first send.
        SKSharePerfance.getInstance().remove("deviceConnect_ch_dev1");
        reports.deviceConnect(cx, "ch", "dev1", "key", "wifi");
        reports.deviceConnect(cx, "ch", "dev1", "key", "wifi");   // within a minute
        reports.deviceConnect(cx, "ch", "dev2", "key", "wifi");   // another box
        JsonObject e = Harness.event(server, false, 0);
        assertEquals("deviceConnect", tag(e));
        assertEquals("dev1", content(e, "dev_id"));
        // dev2 is event 1, so the repeat for dev1 was dropped, while a different device passes at
        // once.
        assertEquals("dev2", content(Harness.event(server, false, 1), "dev_id"));
        // One box-info report per deviceConnect that was actually sent: two here.
        Harness.waitFor("box info", 5000, () -> server.getBoxInfoReports().size() == 2);
        assertEquals("Living room", server.getBoxInfoReports().get(0).get("deviceName"));
        assertEquals(Harness.BOX_HOST, server.getBoxInfoReports().get(0).get("deviceIp"));

        // Sent 90 s ago: let through again.
        SKSharePerfance.getInstance().putLong("deviceConnect_ch_dev1", System.currentTimeMillis() - 90000);
        reports.deviceConnect(cx, "ch", "dev1", "key", "wifi");
        assertEquals("dev1", content(Harness.event(server, false, 2), "dev_id"));
        assertEquals(3, server.getStatisticsReports().size());
    }

    @Test
    public void exitReportsDurationAndLastPage_thenSessionClosed() throws Exception {
        // 5500 ms before now is reported as durationTime 5, whole seconds.
        BaseApplication.startTime = System.currentTimeMillis() - 5500;
        BaseApplication.lastPageName = "VodActivity";
        BaseApplication.homeTime = 0;
        reports.exit(cx);
        // Exit closes the session by zeroing startTime and stamps homeTime.
        assertEquals(0, BaseApplication.startTime);
        assertTrue(BaseApplication.homeTime > 0);
        reports.exit(cx);                                        // no session: nothing
        BaseApplication.lastPageName = "NoSuchPage";
        // Opens a new session (event 1, "start") so the following exit is reported, with the
        // unknown page's pageName left out.
        reports.startEvent(cx);
        reports.exit(cx);
        JsonObject exit = Harness.event(server, false, 0);
        assertEquals("exit", tag(exit));
        assertEquals(5, exit.getAsJsonObject("content").get("durationTime").getAsLong());
        // The last page "VodActivity" is reported under the page key "vod".
        assertEquals("vod", content(exit, "pageName"));
        assertEquals("start", tag(Harness.event(server, false, 1)));
        JsonObject unknownPage = Harness.event(server, false, 2);
        assertEquals("exit", tag(unknownPage));
        assertFalse(unknownPage.getAsJsonObject("content").has("pageName"));
        assertEquals(3, server.getStatisticsReports().size());
    }
}
