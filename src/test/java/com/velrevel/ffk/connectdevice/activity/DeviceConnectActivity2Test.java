package com.velrevel.ffk.connectdevice.activity;

import static com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest.clock;
import static com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest.found;
import static com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest.open;
import static com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest.row;
import static com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest.tap;
import static com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.ffk.view.WaveView;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.util.SKSharePerfance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import harness.Harness;
import hosts.SetTopBoxStandIn;

/** DeviceConnectActivity2: the search with its wave, connecting (and installing the TV client), the controls. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivity2Test {
    /**
     * Connect states seen at 9001 events, with a state that repeats the one before it left out.
     */
    final List<ConnectStateEnum> seen = new ArrayList<>();
    /**
     * Each text that the connect state label showed, in order.
     */
    final List<String> texts = new ArrayList<>();

    /** The connect state at each 9001, as posted. */
    @Subscribe
    public void on(EventAction e) {
        // The state is read from the static field when the event arrives, not from the event.
        ConnectStateEnum state = BaseApplication.boxConnectState;
        // Only 9001 counts, and only when the state differs from the last one recorded: BOX_START,
        // BOX_START, BOX_DOWNLOAD records two entries, but a BOX_START that comes back later is
        // recorded again.
        if (e.getAction() == 9001 && (seen.isEmpty() || seen.get(seen.size() - 1) != state)) {
            seen.add(state);
        }
    }

    @Before
    public void setUp() throws Exception {
        Harness.appServer();
        Harness.wifi(true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // reset is an instance method, so a throwaway instance runs it.
        new DeviceConnectActivityTest().reset();
    }

    /**
     * Resource id that the status image's current drawable was created from.
     */
    private static int image(DeviceConnectActivity2 a) {
        return shadowOf(((ImageView) a.findViewById(R.id.im_search_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPlayWithoutBoxConnectsInstallsTheTvClientAndIsReplayed() throws Exception {
        SetTopBoxStandIn box = Harness.box();
        // The TV client is missing, so connecting must install it first.
        box.setTvClientInstalled(false);
        PlayInfo playInfo = new PlayInfo();
        playInfo.setResourceCode("vod-1");
        // With no box connected, play returns false and stashes the play in push2TVData, which
        // must be empty again at the end.
        assertFalse(STBManager.getInstance().play("com.demo.vod", "Demo", "u", "c", PlayTypeEnum.VOD, null, playInfo, null));
        // The play opened this screen (startConnectDeviceActivity).
        DeviceConnectActivity2 a = open(DeviceConnectActivity2.class, shadowOf(Harness.app()).getNextStartedActivity());
        // Registered after the screen is open, so only states from the connection below are
        // recorded.
        EventBus.getDefault().register(this);
        ((TextView) a.findViewById(R.id.connect_device_state)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int i, int j, int k) { }
            public void onTextChanged(CharSequence s, int i, int j, int k) {
                texts.add(s.toString());
            }
            public void afterTextChanged(Editable s) { }
        });
        // The refresh link starts a search, and found waits until the one box is listed.
        a.findViewById(R.id.tv_refresh).performClick();
        ListView list = found(a, R.id.device_listview);
        tap(list, 0);
        Harness.waitFor("the connection", 20000, a::isFinishing);
        clock(6000); // the connected box is not marked failed
        assertEquals(a.getString(R.string.device_default_name), row(list, 0));
        // 4608 is the result the screen returns when it finishes.
        assertEquals(4608, shadowOf(a).getResultCode());
        assertTrue(box.isTvClientInstalled());
        // The install notice appears among the states the label showed.
        assertTrue(texts.contains(a.getString(R.string.autoInstall))); // 4003
        // After the install the connection starts again, so BOX_START appears twice, once before
        // the install and once before success.
        assertEquals(Arrays.asList(ConnectStateEnum.BOX_START, ConnectStateEnum.BOX_INSTALL_START,
                ConnectStateEnum.BOX_DOWNLOAD, ConnectStateEnum.BOX_INSTALL, ConnectStateEnum.BOX_START,
                ConnectStateEnum.BOX_SUCCEED), seen);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.device_in_preparation)));
        // The stashed play went to the box once connected, and was forgotten.
        Harness.waitFor("the replayed play", 5000, () -> box.getPlays().size() == 1);
        // The replayed play keeps the VOD type and the package given to play.
        assertEquals("vod", box.getPlays().get(0).get("type"));
        assertEquals("com.demo.vod", box.getPlays().get(0).get("package"));
        assertTrue(BaseApplication.push2TVData.isEmpty());
    }

    @Test
    public void anUnreachableBoxFailsAndItsRowIsMarked() throws Exception {
        SetTopBoxStandIn box = Harness.box();
        DeviceConnectActivity2 a = open(DeviceConnectActivity2.class, null);
        a.findViewById(R.id.tv_refresh).performClick();
        ListView list = found(a, R.id.device_listview);
        // Stopped after it was listed but before the tap, so the connection attempt fails.
        box.stop();
        tap(list, 0);
        String unlinked = a.getString(R.string.self_unlink_device);
        Harness.waitFor("the failure", 10000, () -> unlinked.equals(text(a, R.id.connect_device_state)));
        // A failed attempt leaves no current device.
        assertNull(STBManager.getInstance().getCurrentDevice());
        // After 6 s the row shows the failure mark after the name, separated by a space.
        clock(6000);
        assertEquals(a.getString(R.string.device_default_name) + " " + a.getString(R.string.device_connect_fail),
                row(list, 0));
    }

    @Test
    public void theStatusImageRestartsTheSearchAndTheControlsWork() throws Exception {
        DeviceConnectActivity2 a = open(DeviceConnectActivity2.class, null);
        String help = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(SKSharePerfance.getInstance().getString(ServiceType.connhelp_url.getValue(), ""), help);
        assertTrue(help.startsWith("http://127.0.0.1:"));

        WaveView wave = a.findViewById(R.id.wave_view);
        clock(1000); // nothing found
        // The first search found nothing, so the status shows the no-result image.
        assertEquals(R.mipmap.device_search_no, image(a));
        // Tapping the status image starts a new search, with the wave running and the speed image.
        a.findViewById(R.id.im_search_status).performClick();
        assertTrue(wave.getIsRunning());
        assertEquals(R.mipmap.speed, image(a));
        // A refresh while a search runs only shows a toast.
        a.findViewById(R.id.tv_refresh).performClick();
        assertEquals(a.getString(R.string.connect_device_is_searching), ShadowToast.getTextOfLatestToast());
        clock(1000);
        assertTrue(wave.getIsRunning()); // still searching
        // 1000 + 17000 ms: the restarted search runs past 1 s and is over by 18 s.
        clock(17000); // the search time runs out (2007)
        assertFalse(wave.getIsRunning());
        assertEquals(R.mipmap.device_search_no, image(a));

        View types = a.findViewById(R.id.layout_type); // opened when nothing was found
        // tv_type toggles the type layout, which starts open here, so the first click hides it and
        // the second shows it.
        a.findViewById(R.id.tv_type).performClick();
        assertEquals(View.GONE, types.getVisibility());
        a.findViewById(R.id.tv_type).performClick();
        assertEquals(View.VISIBLE, types.getVisibility());
        // Both the help icon and the check-online link open the help screen.
        for (int id : new int[]{R.id.im_help, R.id.tv_check_online}) {
            a.findViewById(id).performClick();
            assertEquals(DeviceHelpMethodActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // Back finishes the screen with the same 4608 result as a connection.
        a.findViewById(R.id.connect_iv_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(4608, shadowOf(a).getResultCode());
    }

    @Test
    public void aConnectivityBroadcastWithWifiSearchesAgain() throws Exception {
        // With XMPP disabled, the connect type row must stay hidden after the new search as well.
        Harness.xmppEnabled(false);
        DeviceConnectActivity2 a = open(DeviceConnectActivity2.class, null);
        WaveView wave = a.findViewById(R.id.wave_view);
        // 18 s lets the first search end, so the broadcast is what starts the next one.
        clock(18000); // the first search is over
        assertFalse(wave.getIsRunning());
        Harness.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The new search starts after the broadcast arrives, so this waits rather than checking at
        // once.
        Harness.waitFor("a new search", 5000, wave::getIsRunning);
        assertEquals(R.mipmap.speed, image(a));
        assertEquals(View.GONE, a.findViewById(R.id.tv_typelayout).getVisibility());
    }
}
