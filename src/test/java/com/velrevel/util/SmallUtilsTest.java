/*
 * Checks small helpers one at a time: LiveTimeUtils' relative labels, day lists and percentages;
 * SKTextUtil's emptiness test, query parsing, IP check and Base64; ApplicationUtil's version type
 * and app key; UMengEventEnum lookups; and BaseApplication.checkAppHomeDuration. Times are built
 * with ago(), which offsets ApplicationUtil's clock, so they follow the same server-shifted "now"
 * the helpers use. tearDown restores the static clock offset, home time and WKUtilConfig context
 * that some tests change.
 */
package com.velrevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.wk.UMengEventEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import harness.Harness;

/** LiveTimeUtils, SKTextUtil, ApplicationUtil, UMengEventEnum, checkAppHomeDuration. */
@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {

    @After
    public void tearDown() {
        // Restores the clock offset, the home time and the app context that tests change, so later
        // tests see the real package and clock.
        ApplicationUtil.deltatime = 0;
        BaseApplication.homeTime = 0;
        new WKUtilConfig().setContext(Harness.app());
    }

    /**
     * Formats a time that many seconds before ApplicationUtil's current time; a negative value
     * gives a time in the future.
     */
    private static String ago(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(ApplicationUtil.getCurrentTimeMills() - seconds * 1000));
    }

    @Test
    public void showTimeRanges() {
        assertEquals("刚刚", LiveTimeUtils.getShowTime(ago(10)));
        // A time 600 s in the future gets the same label as one 10 s ago.
        assertEquals("刚刚", LiveTimeUtils.getShowTime(ago(-600)));
        assertEquals("5分钟前", LiveTimeUtils.getShowTime(ago(5 * 60 + 10)));
        assertEquals("3小时前", LiveTimeUtils.getShowTime(ago(3 * 3600 + 10)));
        assertEquals("2天前", LiveTimeUtils.getShowTime(ago(2 * 86400 + 10)));
        String old = ago(4 * 86400);
        // From four days back, only the yyyy-MM-dd part of the input is shown; unparsable text
        // gives "".
        assertEquals(old.substring(0, 10), LiveTimeUtils.getShowTime(old));
        assertEquals("", LiveTimeUtils.getShowTime("yesterday"));
        // The server's clock (deltatime, seconds) moves "now".
        String local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // With the server 2 h 30 s ahead, a local "now" is 7230 s old and falls in the two-hour
        // label.
        ApplicationUtil.deltatime = 2 * 3600 + 30;
        assertEquals("2小时前", LiveTimeUtils.getShowTime(local));
    }

    @Test
    public void programmeDaysPercentAndDate() {
        // Two days before, today, and one day after make four days, so today is index 2.
        List<Calendar> days = LiveTimeUtils.getTime(2, 1);
        assertEquals(4, days.size());
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(first.get(Calendar.DAY_OF_YEAR), days.get(0).get(Calendar.DAY_OF_YEAR));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), days.get(2).get(Calendar.DAY_OF_YEAR));

        int percent = LiveTimeUtils.getPercent(ago(3600), ago(-3600));
        // Start 1 h ago and end 1 h ahead is half way; 49 allows for the whole-number result and
        // for time passing between the two ago() calls.
        assertTrue(String.valueOf(percent), percent >= 49 && percent <= 50);
        assertEquals(0, LiveTimeUtils.getPercent("", ago(-3600)));
        assertTrue(LiveTimeUtils.getCurrentDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void isNullCases() {
        // Blank strings, empty collections and an empty Object array all count as null.
        for (Object empty : new Object[]{null, "", "  ", new HashMap<>(), new ArrayList<>(),
                new HashSet<>(), new Object[0]}) {
            assertTrue(String.valueOf(empty), SKTextUtil.isNull(empty));
        }
        // An empty byte array is not null even though an empty Object array is, and neither an
        // iterator nor 0 counts as empty.
        for (Object full : new Object[]{" a ", Collections.singletonMap("k", "v"), Collections.singletonList(1),
                new String[]{"x"}, new byte[0], new ArrayList<>().iterator(), 0}) {
            assertFalse(String.valueOf(full), SKTextUtil.isNull(full));
        }
    }

    @Test
    public void textHelpers() {
        // A later duplicate replaces an earlier one, and a key without "=" or with an empty value
        // is dropped, leaving only a=2.
        Map<String, String> map = SKTextUtil.getString2Map("a=1&b&c=&a=2");
        assertEquals(Collections.singletonMap("a", "2"), map);
        assertEquals("1", SKTextUtil.url2Map("a=1").get("a"));
        assertEquals("2", SKTextUtil.url2Map("a=1&b=2").get("b"));
        assertTrue(SKTextUtil.checkIP("127.0.0.5"));
        // A "*" in the last part is accepted, while a part above 255 is not.
        assertTrue(SKTextUtil.checkIP("192.168.1.*"));
        assertFalse(SKTextUtil.checkIP("256.1.1.1"));
        assertFalse(SKTextUtil.checkIP(" "));
        assertEquals("aGVsbG8=", SKTextUtil.encodeByBase64("hello"));
        assertEquals("", SKTextUtil.encodeByBase64(" "));
        assertEquals("AQI=", SKTextUtil.encodeBase64ByByte(new byte[]{1, 2}));
        // The round trip keeps non-ASCII text, so decoding uses UTF-8.
        assertEquals("电视 ok", SKTextUtil.decoderBase64(SKTextUtil.encodeBase64ByByte("电视 ok".getBytes(
                java.nio.charset.StandardCharsets.UTF_8))));
        assertNull(SKTextUtil.decoderBase64(null));
    }

    @Test
    public void appKeyVersionTypeAndLookups() {
        assertEquals(VersionTypeEnum.SCANTV, ApplicationUtil.getVersionType());
        assertEquals("com.velrevel.ffk", ApplicationUtil.getPhoneAppkey());
        // Reports the "com.velrevel.wk" package, and returns itself from getApplicationContext so
        // code that asks for the application context still sees that package.
        Context wk = new ContextWrapper(Harness.app()) {
            @Override
            public String getPackageName() {
                return "com.velrevel.wk";
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        new WKUtilConfig().setContext(wk);
        assertEquals("seecoolControlAndroid", ApplicationUtil.getPhoneAppkey());
        // A stored FFK version type is read back in place of the SCANTV default, and its app key
        // wins over the package.
        SKSharePerfance.getInstance().putInt("VersionTypeEnum", VersionTypeEnum.FFK.getValue());
        assertEquals(VersionTypeEnum.FFK, ApplicationUtil.getVersionType());
        assertEquals("quickAndroid", ApplicationUtil.getPhoneAppkey()); // FFK wins over the package

        // Unknown page names and null both map to UNKNOWN rather than failing.
        assertSame(UMengEventEnum.LIVE_ACTIVITY, UMengEventEnum.getCmdByObject("LiveActivity"));
        assertSame(UMengEventEnum.UNKNOWN, UMengEventEnum.getCmdByObject("NoSuchPage"));
        assertSame(UMengEventEnum.UNKNOWN, UMengEventEnum.getCmdByObject(null));
        assertEquals("VodDetailActivity", UMengEventEnum.getEventIdByValue("VodDetailActivity"));
        assertEquals("UNKNOWN", UMengEventEnum.getEventIdByValue("NoSuchPage"));
    }

    @Test
    public void homeDuration() {
        assertFalse(BaseApplication.checkAppHomeDuration(0));
        // Home time 6 s ago is past a 5 s threshold but not a 60 s one, and a zero homeTime is
        // never past.
        BaseApplication.homeTime = System.currentTimeMillis() - 6000;
        assertTrue(BaseApplication.checkAppHomeDuration(5000));
        assertFalse(BaseApplication.checkAppHomeDuration(60000));
    }
}
