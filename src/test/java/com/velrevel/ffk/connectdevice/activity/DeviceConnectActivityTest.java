package com.velrevel.ffk.connectdevice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;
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

    @After
    public void tearDown() {
        STBManager.getInstance().disconnectDevice();
        SKDeviceAdapter.deviceList.clear();
        Harness.stopAll();
    }

    /** Builds and shows a screen; stopAll() closes it. */
    static <T extends Activity> T open(Class<T> type) {
        final ActivityController<T> c = Robolectric.buildActivity(type).setup();
        Harness.onStop(() -> c.pause().stop().destroy());
        return c.get();
    }

    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void clock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.holder_com_tv_title)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void searchListsTheBoxAndATapConnectsIt() throws Exception {
        SetTopBoxStandIn box = Harness.box();
        box.setTvClientVersion("V1.1.7");
        DeviceConnectActivity a = open(DeviceConnectActivity.class);
        assertEquals(View.VISIBLE, shown(a, R.id.tv_device_loading));
        final ListView list = a.findViewById(R.id.tv_need_listview);
        Harness.waitFor("the box in the list", 10000, () -> list.getAdapter().getCount() == 1);
        assertEquals(a.getString(R.string.device_default_name), row(list, 0));

        tap(list, 0);
        Harness.waitFor("the connection", 10000, a::isFinishing);
        assertEquals(4608, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.connectdevice_success), ShadowToast.getTextOfLatestToast());
        Device device = STBManager.getInstance().getCurrentDevice();
        assertEquals(Harness.BOX_HOST, device.getIp());
        assertTrue(device.isTVInstalled());
        // The TV client is older than V1.1.8: the update dialog (4009).
        assertEquals(a.getString(R.string.connect_pushupdate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptySearchEndsInTheEmptyStateAndRefreshSearchesAgain() throws Exception {
        DeviceConnectActivity a = open(DeviceConnectActivity.class);
        assertEquals(View.VISIBLE, shown(a, R.id.tv_device_loading));
        clock(8000); // the search time runs out (2007)
        assertEquals(View.GONE, shown(a, R.id.tv_device_loading));
        assertEquals(View.VISIBLE, shown(a, R.id.ll_device_null_container));

        a.findViewById(R.id.tv_refresh).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.tv_device_loading));
        assertEquals(View.GONE, shown(a, R.id.ll_device_null_container));
        a.findViewById(R.id.click_retry).performClick();
        assertEquals(a.getString(R.string.connect_device_is_searching), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkItShowsTheNoNetworkStateAndItsLinksWork() throws Exception {
        Harness.wifi(false);
        DeviceConnectActivity a = open(DeviceConnectActivity.class);
        assertEquals(a.getString(R.string.connect_device_unlink_wifi),
                ((TextView) a.findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals(View.VISIBLE, shown(a, R.id.ll_device_null_container));
        a.findViewById(R.id.click_retry).performClick();
        assertEquals(a.getString(R.string.net_wrong), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_help_method).performClick();
        assertEquals(DeviceHelpMethodActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_wifi_set).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void aPairingBoxTakesTheCodeAndRepeatTapsOnlyToast() throws Exception {
        SetTopBoxStandIn box = Harness.box();
        box.setPairingCode("4321");
        DeviceConnectActivity a = open(DeviceConnectActivity.class);
        final ListView list = a.findViewById(R.id.tv_need_listview);
        Harness.waitFor("the box in the list", 10000, () -> list.getAdapter().getCount() == 1);
        tap(list, 0);
        String asking = a.getString(R.string.box_xm_requestsessionid);
        Harness.waitFor("the code dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && asking.equals(title(a)));

        tap(list, 0); // within 30 s of the attempt
        assertEquals(asking + "," + a.getString(R.string.device_on_connection_toast),
                ShadowToast.getTextOfLatestToast());

        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(code).getView()).setText("4321");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor("the connection", 10000, a::isFinishing);
        assertTrue(box.isPaired());
        assertEquals(FFKDeviceType.SKBOX, STBManager.getInstance().getCurrentDevice().getDevType());
    }
}
