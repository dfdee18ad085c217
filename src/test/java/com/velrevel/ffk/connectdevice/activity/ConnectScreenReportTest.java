package com.velrevel.ffk.connectdevice.activity;

import static org.junit.Assert.assertEquals;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.google.gson.JsonObject;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.util.DataReportManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import harness.Harness;
import hosts.AppServerStandIn;

/** Leaving a connect screen reports the connect result page. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreenReportTest {

    @After
    public void tearDown() {
        // Stops the device search so that it does not run on into later tests, and clears the
        // current device for them.
        STBManager.getInstance().stopSearchDevice();
        SKDeviceAdapter.getInstance().setCurrentDevice(null);
        BaseApplication.lastPageName = "";
        Harness.stopAll();
    }

    @Test
    public void connectScreensReportFailOrSuccessOnPause() throws Exception {
        Harness.wifi(true);
        AppServerStandIn server = Harness.appServer();
        DataReportManager.getmInstance().initHeader(Harness.app());
        // No previous page, so the first pageStart is just the screen's own page.
        BaseApplication.lastPageName = "";
        // No box is current yet, so this screen's pause reports the connect_device_fail page after
        // its own push_device page.
        Robolectric.buildActivity(DeviceConnectActivity.class).setup().pause();
        // Setting a current box before the second screen makes its result page the success page.
        SKDeviceAdapter.getInstance().setCurrentDevice(new Device("Box", Harness.BOX_HOST, "dev1", FFKDeviceType.SKBOX));
        Robolectric.buildActivity(DeviceConnectActivity2.class).setup().pause();
        List<String> pages = new ArrayList<>();
        // Four pages, each a start and end pair, give eight events.
        for (int i = 0; i < 8; i++) {
            JsonObject e = Harness.event(server, false, i);
            pages.add(e.get("tag").getAsString() + " " + e.getAsJsonObject("content").get("pageName").getAsString());
        }
        assertEquals(Arrays.asList("pageStart push_device", "pageEnd push_device",
                "pageStart connect_device_fail", "pageEnd connect_device_fail",
                "pageStart connect_device", "pageEnd connect_device",
                "pageStart connect_device_success", "pageEnd connect_device_success"), pages);
    }
}
