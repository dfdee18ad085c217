package com.velrevel.ffk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import harness.Harness;
import hosts.AppServerStandIn;

/**
 * The application starts, switches the statistics on (at the configured default address) and the
 * launcher screen shows its title and its Wi-Fi line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static AppServerStandIn server;

    @BeforeClass
    public static void serverBeforeTheAppStarts() throws Exception {
        server = Harness.appServerOnDefaultAddress();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String tag(int n) throws Exception {
        // Reads the tag of the n-th statistics event the server received.
        return Harness.event(server, false, n).get("tag").getAsString();
    }

    @After
    public void tearDown() {
        // Opening the connect screen starts a device search, so the search is stopped before the
        // harness is torn down.
        STBManager.getInstance().stopSearchDevice();
        Harness.stopAll();
    }

    @Test
    public void applicationStartsAndLauncherShowsTitleAndWifi() throws Exception {
        assertTrue(Harness.app() instanceof BaseApplication);
        assertNotNull(BaseApplication.mdba.mSQLiteDatabase);
        // The application's own start-up reports are events 0 and 1, before any screen is opened.
        assertEquals("initialize", tag(0));
        assertEquals("start", tag(1));
        assertTrue(Harness.event(server, false, 1).get("header").isJsonObject());
        Harness.wifi(true);
        // An empty last page name makes the screen's resume report pageStart, which is event 2.
        BaseApplication.lastPageName = "";
        ActivityController<DeviceConnectActivity> screen = Robolectric.buildActivity(DeviceConnectActivity.class).setup();
        DeviceConnectActivity activity = screen.get();
        TextView title = activity.findViewById(R.id.holder_com_tv_title);
        // Without a connected device the title tells so (showChoiceDevice).
        assertEquals(activity.getString(R.string.self_unlink_device), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        TextView wifi = activity.findViewById(R.id.tv_wifi_name);
        // The Wi-Fi line is the fixed label followed by the harness SSID.
        assertEquals(activity.getString(R.string.connect_device_link_wifi) + Harness.WIFI_SSID, wifi.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_device_loading).getVisibility());
        assertEquals("pageStart", tag(2));
        screen.pause();
        // Pausing the screen reports pageEnd as the next event.
        assertEquals("pageEnd", tag(3));
    }
}
