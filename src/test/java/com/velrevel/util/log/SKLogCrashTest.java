/*
 * Checks that SKLog.processGlobalException stores an uncaught exception's stack trace under
 * "errorLog" and then hands the exception to the previous default handler. A recording handler is
 * installed before SKLog wraps it, so the hand-on can be observed. reportCrashEvent then sends a
 * "clientError" event with the trace's first line as summary and the whole trace as detail, and
 * empties "errorLog". Trace text with nothing before its first stack line gets the summary
 * "error".
 */
package com.velrevel.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrevel.util.DataReportManager;
import com.velrevel.util.SKSharePerfance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import harness.Harness;
import hosts.AppServerStandIn;

/** A crash is kept under "errorLog", handed on, and later reported with its first line as summary. */
@RunWith(RobolectricTestRunner.class)
public class SKLogCrashTest {

    /**
     * Kept so tearDown can restore the JVM-wide handler that SKLog replaces.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        Harness.stopAll();
    }

    @Test
    public void crashKeptHandedOnAndReportedWithSummary() throws Exception {
        AppServerStandIn server = Harness.appServer();
        DataReportManager.getmInstance().initHeader(Harness.app());
        final List<Throwable> handedOn = new ArrayList<>();
        // Installed before processGlobalException so SKLog wraps this handler and forwards the
        // crash to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        SKLog.processGlobalException(Harness.app());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // Waiting for the thread to end also waits for the handler that ran on it.
        crashing.join(5000);
        assertEquals("boom", handedOn.get(0).getMessage());
        String errorLog = SKSharePerfance.getInstance().getString("errorLog", "");
        assertTrue(errorLog, errorLog.startsWith("java.lang.IllegalStateException: boom\n\tat "));

        DataReportManager.getmInstance().reportCrashEvent(Harness.app(), errorLog);
        JsonObject crash = Harness.event(server, false, 0);
        assertEquals("clientError", crash.get("tag").getAsString());
        assertEquals("java.lang.IllegalStateException: boom", crash.getAsJsonObject("content").get("summary").getAsString());
        assertEquals(errorLog, crash.getAsJsonObject("content").get("detail").getAsString());
        // Reporting sets "errorLog" to an empty string rather than removing it, so the null
        // default is not returned.
        assertEquals("", SKSharePerfance.getInstance().getString("errorLog", null));

        // No text before the first stack line: the summary is "error".
        DataReportManager.getmInstance().reportCrashEvent(Harness.app(), "\n\tat a.B.c(B.java:1)");
        assertEquals("error", Harness.event(server, false, 1).getAsJsonObject("content").get("summary").getAsString());
    }
}
