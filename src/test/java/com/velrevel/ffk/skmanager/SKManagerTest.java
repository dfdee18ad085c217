/*
 * Drives SKManager's box binding and live-address fetch, and HpplayDeviceAdapter's VOB play,
 * against an AppServerStandIn that each test configures first and then inspects for received
 * requests and stored bindings. setUp gets the server and turns Wi-Fi on before any call. tearDown
 * stops every harness host so no forced answer or binding carries into the next test. Each
 * scenario runs the successful path first, then forces an HTTP 500 on the same endpoint to reach
 * the failure branch.
 */
package com.velrevel.ffk.skmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elvatro.stbadapte.HpplayDeviceAdapter;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.R;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.iepg.response.GetLivePlayUrlJson;
import com.velrevel.util.DeviceUUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import harness.Harness;
import hosts.AppServerStandIn;

/** Binding an XMPP box and fetching a live play address, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SKManagerTest {

    /**
     * Set fresh in setUp, so each test works against its own configured server.
     */
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = Harness.appServer();
        Harness.wifi(true);
    }

    @After
    public void tearDown() {
        Harness.stopAll();
    }

    @Test
    public void bindingDeviceBindsTheBoxAndReloadsTheBoundList() throws Exception {
        server.addBox("box-7", "4321", "Study");
        // A null first argument is accepted here. The code "0000" differs from the "4321"
        // registered for box-7, so the bind is refused and the refusal comes back as a toast.
        SKManager.getInstance().bindingDevice(null, "box-7", "0000");
        assertEquals("wrong code", Harness.nextToast());
        SKManager.getInstance().bindingDevice(null, "box-7", "4321");
        assertEquals(Harness.app().getString(R.string.bind_device_success), Harness.nextToast());
        // A successful bind is recorded against this phone's device id, which is the same id the
        // server keys its bound-box list by.
        assertEquals(Arrays.asList("box-7"), server.getBoundBoxes(DeviceUUID.getDeviceId()));
        // The bound-list reload runs asynchronously after a successful bind, so the test polls for
        // the queryBindingDeviceList request instead of asserting at once.
        Harness.waitFor("the list reload", 10000, () -> !server.getRequests("queryBindingDeviceList").isEmpty());
        // The code is right but the response is a forced HTTP 500, so the generic bind_device_fail
        // toast is shown.
        server.setHttpError("bindingDevice", 500);
        SKManager.getInstance().bindingDevice(null, "box-7", "4321");
        assertEquals(Harness.app().getString(R.string.bind_device_fail), Harness.nextToast());
    }

    @Test
    public void livePlayUrlReachesTheHandlerAndHpplayPlay() throws Exception {
        server.setLivePlayUrls("ch1", Arrays.asList("http://127.0.0.1/live/1.m3u8", "http://127.0.0.1/live/2.m3u8"));
        List<Object> got = new ArrayList<>();
        // Collects each message's obj on the main looper. The callback returns the result of add,
        // which is true, so each message counts as handled.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.obj));
        SKManager.getInstance().getLivePlayURL(handler, "ch1");
        Harness.waitFor("the answer", 10000, () -> got.size() == 1);
        // A success delivers the parsed GetLivePlayUrlJson itself, with the addresses in the order
        // the server was given them.
        assertEquals("http://127.0.0.1/live/1.m3u8", ((GetLivePlayUrlJson) got.get(0)).getPlayURLList().get(0).getPlayURL());
        server.setHttpError("getLivePlayUrl", 500);
        SKManager.getInstance().getLivePlayURL(handler, "ch1");
        Harness.waitFor("the failure", 10000, () -> got.size() == 2);
        // A failed fetch still posts a message, but its obj is null, so the receiver must check
        // for null before casting.
        assertNull(got.get(1));
        // Drops the forced 500 so the play below reaches the ch1 addresses again.
        server.clearForcedAnswers();

        // VOB play fetches the address and pushes the first one (a hollow network-video play)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayInfo info = new PlayInfo();
        info.setResourceCode("ch1");
        // play returns true straight away, and the address fetch it starts completes afterwards.
        assertTrue(HpplayDeviceAdapter.getInstance().play(null, null, PlayTypeEnum.VOB, activity, info));
        // Three getLivePlayUrl requests in all: the two direct calls above plus the one started by
        // play.
        Harness.waitFor("the fetch", 10000, () -> server.getRequests("getLivePlayUrl").size() == 3);
        // After the harness runs for 200 ms, the absence of any toast shows the first fetched
        // address was taken and pushed.
        Harness.run(200);
        assertEquals(0, ShadowToast.shownToastCount());
        // An empty address list for ch2 makes the play end in the video_no_playurl toast instead
        // of a push.
        server.setLivePlayUrls("ch2", Collections.<String>emptyList());
        info.setResourceCode("ch2");
        HpplayDeviceAdapter.getInstance().play(null, null, PlayTypeEnum.VOB, activity, info);
        assertEquals(activity.getString(R.string.video_no_playurl), Harness.nextToast());
    }
}
