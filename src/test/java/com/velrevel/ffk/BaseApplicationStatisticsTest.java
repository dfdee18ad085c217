/*
 * Tests the statistics session. Returning from the background with no open session (startTime 0)
 * reports "start" and sets startTime. Returning while a session is open reports nothing new. A
 * crash log kept in shared preferences is reported as "clientError" after initialize and start
 * when the application is created again, and the log is then emptied. tearDown puts startTime and
 * lastPageName back, because both are static and would carry over into the next test.
 */
package com.velrevel.ffk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velrevel.ffk.vod.activity.VodActivity;
import com.velrevel.util.DataReportManager;
import com.velrevel.util.SKSharePerfance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import harness.Harness;
import hosts.AppServerStandIn;

/** Coming back from the background opens a new statistics session with "start"; a kept crash is sent at start. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationStatisticsTest {

    @After
    public void tearDown() {
        BaseApplication.startTime = 0;
        BaseApplication.lastPageName = "";
        Harness.stopAll();
    }

    private static String tag(AppServerStandIn server, int n) throws Exception {
        return Harness.event(server, false, n).get("tag").getAsString();
    }

    @Test
    public void backFromBackgroundReportsStartOnlyWithoutSession() throws Exception {
        AppServerStandIn server = Harness.appServer();
        DataReportManager.getmInstance().initHeader(Harness.app());
        BaseApplication.isAPPFromHome = false;
        BaseApplication.startTime = 0;
        // With startTime set to 0, the restart below finds no open session and must open one.
        BaseApplication.lastPageName = "VodActivity";            // no page reports in the way
        ActivityController<VodActivity> vod = Robolectric.buildActivity(VodActivity.class).setup();
        vod.pause().stop();                                      // home: app in the background
        vod.restart();
        // The pause of the first stop reports pageEnd, then the restart opens the session with
        // start.
        assertEquals("pageEnd", tag(server, 0));
        assertEquals("start", tag(server, 1));
        long session = BaseApplication.startTime;
        // The new session's start time is non-zero, which marks it open for the next return.
        assertNotEquals(0, session);
        vod.stop();                                              // home again, session still open
        assertTrue(BaseApplication.isAPPFromHome);
        vod.restart();                                           // back: no start
        // A search report is sent as a marker: if the second restart had reported start, event 2
        // would be start instead of search.
        DataReportManager.getmInstance().search(Harness.app(), "after");
        assertEquals("search", tag(server, 2));
        // The session keeps its start time when the app comes back while it is still open.
        assertEquals(session, BaseApplication.startTime);
    }

    @Test
    public void crashKeptByAnEarlierRunIsSentOnceAtTheNextStart() throws Exception {
        AppServerStandIn server = Harness.appServer();
        // A two-line stack trace is stored the way an earlier run would have kept it.
        SKSharePerfance.getInstance().putString("errorLog", "java.lang.IllegalStateException: boom\n\tat a.B.c(B.java:1)");
        Harness.app().onCreate();                                // the next start
        assertEquals("initialize", tag(server, 0));
        assertEquals("start", tag(server, 1));
        assertEquals("clientError", tag(server, 2));
        // The summary is the first line of the stored trace, without the frame line.
        assertEquals("java.lang.IllegalStateException: boom",
                Harness.event(server, false, 2).getAsJsonObject("content").get("summary").getAsString());
        // After sending, the stored log is emptied to the empty string, so it is not sent again at
        // the following start.
        assertEquals("", SKSharePerfance.getInstance().getString("errorLog", null));
    }
}
