package com.velrevel.ffk.connectdevice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.transport.framework.enums.FFKDeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import harness.Harness;
import hosts.SetTopBoxStandIn;

/** The launcher: searching for boxes, connecting one by a tap, the no-network state, the links. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.appServer();
        Harness.wifi(true);
    }

    /** Forgets the connection, the boxes found and what was stashed; stops the stand-ins. */
    @After
    public void reset() {
        BaseApplication.pauseAutoConnect = false;
        // Disconnects so that no test begins with a current device.
        STBManager.getInstance().disconnectDevice();
        // The list of found boxes is static and outlives each screen.
        SKDeviceAdapter.deviceList.clear();
        // Clears the plays stashed for later replay to a box.
        BaseApplication.push2TVData.clear();
        Harness.stopAll();
    }

    /** Builds and shows a screen; stopAll() closes it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume.
        final ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Registers the screen's pause, stop and destroy with Harness.stopAll, so its search and
        // receivers end with the test.
        Harness.onStop(() -> c.pause().stop().destroy());
        return c.get();
    }

    static String row(ListView list, int position) {
        // Builds a new row view from the adapter without reuse and expects it to be a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    static void tap(ListView list, int position) {
        // Clicks a newly built row, using the position as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void clock(long ms) {
        // Advances the paused main looper by ms and runs every message that falls due in that
        // time, such as a search timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** A box connected before, remembered with its name. */
    public static void remember(String name) {
        Device d = new Device(name, Harness.BOX_HOST, null, FFKDeviceType.SKBOX);
        d.setPort("10080");
        d.setSkDeviceType("belnelia devtype");
        // Saves the device as the history device that a search matches.
        d.saveHistoryDevice();
    }

    static ListView found(Activity a, int id) throws Exception {
        ListView list = a.findViewById(id);
        // Waits up to 10 s until the adapter holds exactly one box.
        Harness.waitFor("the box in the list", 10000, () -> list.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void searchListsTheBoxAndATapConnectsIt() throws Exception {
        // The version is set before the screen opens, so it is the one read during the connection.
        Harness.box().setTvClientVersion("V1.1.7");
        DeviceConnectActivity a = open(DeviceConnectActivity.class, null);
        // The loading view shows while the first search runs.
        assertEquals(View.VISIBLE, shown(a, R.id.tv_device_loading));
        ListView list = found(a, R.id.tv_need_listview);
        assertEquals(a.getString(R.string.device_default_name), row(list, 0));
        tap(list, 0);
        Harness.waitFor("the connection", 10000, a::isFinishing);
        // A successful connection finishes the screen with result 4608.
        assertEquals(4608, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.connectdevice_success), ShadowToast.getTextOfLatestToast());
        assertTrue(STBManager.getInstance().isTVInstalled());
        // The TV client is older than V1.1.8: the update dialog (4009).
        assertEquals(a.getString(R.string.connect_pushupdate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptySearchEndsInTheEmptyStateAndRefreshSearchesAgain() throws Exception {
        DeviceConnectActivity a = open(DeviceConnectActivity.class, null);
        clock(2000); // still searching
        assertEquals(View.GONE, shown(a, R.id.ll_device_null_container));
        // 2000 + 6000 ms: the search still runs at 2 s and is over by 8 s, leaving only the empty
        // state.
        clock(6000); // the search time runs out (2007)
        assertEquals(View.GONE, shown(a, R.id.tv_device_loading));
        assertEquals(View.VISIBLE, shown(a, R.id.ll_device_null_container));
        // Refresh hides the empty state and shows loading again; a retry during that search only
        // shows a toast.
        a.findViewById(R.id.tv_refresh).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.tv_device_loading));
        assertEquals(View.GONE, shown(a, R.id.ll_device_null_container));
        a.findViewById(R.id.click_retry).performClick();
        assertEquals(a.getString(R.string.connect_device_is_searching), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkItShowsTheNoNetworkStateAndItsLinksWork() throws Exception {
        // Without Wi-Fi the screen shows the no-network state as soon as it opens.
        Harness.wifi(false);
        DeviceConnectActivity a = open(DeviceConnectActivity.class, null);
        assertEquals(a.getString(R.string.connect_device_unlink_wifi), text(a, R.id.tv_wifi_name));
        assertEquals(View.VISIBLE, shown(a, R.id.ll_device_null_container));
        a.findViewById(R.id.click_retry).performClick();
        // Retry with no network shows the network error toast instead of searching.
        assertEquals(a.getString(R.string.net_wrong), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_help_method).performClick();
        assertEquals(DeviceHelpMethodActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_wifi_set).performClick();
        // The Wi-Fi link opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void aRememberedBoxFoundBySearchConnectsByItself() throws Exception {
        SetTopBoxStandIn box = Harness.box();
        // With no TV client on the box, the automatic connection is a weak one, with isTVInstalled
        // false.
        box.setTvClientInstalled(false);
        remember("Living room");
        DeviceConnectActivity a = open(DeviceConnectActivity.class, null);
        // The screen finishes with no tap once the search finds the remembered box.
        Harness.waitFor("the weak connection", 10000, a::isFinishing);
        assertEquals("Living room", STBManager.getInstance().getCurrentDevice().getName());
        assertFalse(STBManager.getInstance().isTVInstalled());
        // The heartbeat watches the box until its TV client answers; then the weak device is promoted.
        box.setTvClientInstalled(true);
        // The heartbeat has to notice the client, which takes time, so this waits up to 10 s.
        Harness.waitFor("the promotion", 10000, () -> STBManager.getInstance().isTVInstalled());
        // The saved history device is updated as well.
        assertTrue(new Device().getSaveHistoryDevice().isTVInstalled());
    }

    @Test
    public void aPairingBoxTakesTheCodeAndRepeatTapsOnlyToast() throws Exception {
        SetTopBoxStandIn box = Harness.box();
        // The box asks for this code before it accepts a connection.
        box.setPairingCode("4321");
        DeviceConnectActivity a = open(DeviceConnectActivity.class, null);
        ListView list = found(a, R.id.tv_need_listview);
        tap(list, 0);
        // The dialog title that shows the box asks for the code.
        String asking = a.getString(R.string.box_xm_requestsessionid);
        Harness.waitFor("the code dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && asking.equals(text(a, R.id.holder_com_tv_title)));
        tap(list, 0); // within 30 s of the attempt
        // The repeat tap starts nothing and shows the current title and the in-progress notice
        // joined by a comma.
        assertEquals(asking + "," + a.getString(R.string.device_on_connection_toast),
                ShadowToast.getTextOfLatestToast());

        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(code).getView()).setText("4321");
        // Confirming with the right code pairs the box and completes the connection.
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor("the connection", 10000, a::isFinishing);
        assertTrue(box.isPaired());
        assertTrue(STBManager.getInstance().isTVInstalled());
    }
}
