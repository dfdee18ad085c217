package com.velrevel.ffk.connectdevice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.elvatro.stbadapte.XMPPDeviceAdapter;
import com.elvatro.stbadapte.xmpp.XMPPRequestHander;
import com.velrevel.ffk.R;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.util.DeviceUUID;
import com.velrevel.util.SKSharePerfance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import harness.Harness;
import hosts.AppServerStandIn;
import hosts.XmppBoxStandIn;

/** DeviceConnectActivity2 with XMPP boxes bound to this phone on the app server. */
@RunWith(RobolectricTestRunner.class)
public class XmppConnectScreenTest {
    private AppServerStandIn server;
    private DeviceConnectActivity2 screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Harness.wifi(true);
        server = Harness.appServer();
        Harness.xmppServer();
        // The adapter is a shared singleton, so its private connectTime is reset to 0 through
        // reflection before each test.
        ReflectionHelpers.setField(XMPPDeviceAdapter.getInstance(), "connectTime", 0L);
        // box-1, with code 1111 and nick "Living room", exists on the server but is bound only
        // where a test binds it.
        server.addBox("box-1", "1111", "Living room");
    }

    @After
    public void tearDown() throws Exception {
        STBManager.getInstance().disconnectDevice();
        // Waits up to 5 s for the logout so that the next test does not start logged in.
        Harness.waitFor("logged out", 5000, () -> !XMPPRequestHander.isLogin());
        SKDeviceAdapter.deviceList.clear();
        Harness.stopAll();
    }

    private static DeviceConnectActivity2 open() {
        ActivityController<DeviceConnectActivity2> c = Robolectric.buildActivity(DeviceConnectActivity2.class).setup();
        // Same closing as DeviceConnectActivityTest.open: Harness.stopAll pauses, stops and
        // destroys the screen.
        Harness.onStop(() -> c.pause().stop().destroy());
        return c.get();
    }

    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Opens the screen and searches (its refresh link) until box-1 heads the list. */
    private void searchFindsBox1() throws Exception {
        screen = open();
        list = screen.findViewById(R.id.device_listview);
        screen.findViewById(R.id.tv_refresh).performClick();
        Harness.waitFor("box-1 listed", 15000, () -> "Living room".equals(first()));
    }

    private String first() {
        // Returns null for an empty list, so the waitFor conditions can compare without reading a
        // missing row.
        return list.getAdapter().getCount() == 0 ? null : row(0);
    }

    /** box-1 bound and current, as after a tap on it. */
    private void connected() throws Exception {
        // The device is addressed by the box id rather than a network host.
        server.bindBox(DeviceUUID.getDeviceId(), "box-1");
        STBManager.getInstance().connectDevice(null, new Device("Living room", "box-1", null, FFKDeviceType.XMPPBOX), true);
        // the login task posts 4005 after it sets the device: wait until it is done, so that a
        // screen opened next does not take that 4005 as its own connect
        java.util.concurrent.Future<?> login = ReflectionHelpers.getField(XMPPRequestHander.getInstance(), "pendingLogin");
        // Fails the test with a timeout if the login task has not ended within 10 s.
        login.get(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(STBManager.getInstance().getCurrentDevice() != null);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A dialog with a group view gets texts[i] in its i-th child; one with a single field gets
     * each text in that field in turn. For the TV code, "box-1" and "1111" fill the first two
     * children.
     */
    private static void fillAndOk(String... texts) {
        View view = shadowOf(dialog()).getView();
        for (int i = 0; i < texts.length; i++) {
            ((EditText) (view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(i) : view)).setText(texts[i]);
        }
        // The positive button submits what was typed.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void longPress(int position, int menuItem) {
        // Calls the long-click listener directly, with a null view, and then picks a menu item: 0
        // edits and 1 deletes in these tests.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(dialog()).clickOnItem(menuItem);
    }

    @Test
    public void searchListsTheOnlineBoundBoxesBeforeTheLanBox() throws Exception {
        server.addBox("box-2", "2222", "Attic");
        server.bindBox(DeviceUUID.getDeviceId(), "box-1");
        server.bindBox(DeviceUUID.getDeviceId(), "box-2");
        // box-2 is bound but offline, and the list that ends with two entries shows box-1 and then
        // the LAN box, not box-2.
        server.setBoxOnline("box-2", false);
        Harness.box();
        searchFindsBox1();
        Harness.waitFor("the LAN box listed", 15000, () -> list.getAdapter().getCount() == 2);
        assertEquals(screen.getString(R.string.device_default_name), row(1));
    }

    @Test
    public void tvCodeBindsTheBoxAndTheListShowsIt() throws Exception {
        screen = open();
        list = screen.findViewById(R.id.device_listview);
        // The TV code option opens a dialog that takes the box id and its code.
        screen.findViewById(R.id.tv_connect_type_tv_code).performClick();
        fillAndOk("box-1", "1111");
        assertEquals(screen.getString(R.string.bind_device_success), Harness.nextToast());
        Harness.waitFor("the box listed", 10000, () -> "Living room".equals(first()));
        // The box is now bound to this phone on the server.
        assertEquals(Arrays.asList("box-1"), server.getBoundBoxes(DeviceUUID.getDeviceId()));
    }

    @Test
    public void connectTypeRowIsHiddenWhenXmppIsDisabled() throws Exception {
        Harness.xmppEnabled(false);
        // The check is made on a freshly opened screen, with no search.
        assertEquals(View.GONE, open().findViewById(R.id.tv_typelayout).getVisibility());
    }

    @Test
    public void tappingABoundBoxLogsInMakesItCurrentAndCloses() throws Exception {
        XmppBoxStandIn box = Harness.xmppBox("box-1");
        box.startYfp("127.0.0.1");
        server.bindBox(DeviceUUID.getDeviceId(), "box-1");
        searchFindsBox1();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Harness.waitFor("connected", 10000, screen::isFinishing);
        // A connection finishes the screen with the same 4608 result as a LAN box.
        assertEquals(4608, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.connectdevice_success), ShadowToast.getTextOfLatestToast());
        assertTrue(XMPPRequestHander.isLogin());
        assertEquals(FFKDeviceType.XMPPBOX, STBManager.getInstance().getCurrentDevice().getDevType());
        // The box id is saved as the XMPP user name and as the history device's address.
        assertEquals("box-1", SKSharePerfance.getInstance().getString("xmppusername", null));
        assertEquals("box-1", new Device().getSaveHistoryDevice().getIp());
        // the box answers the heartbeat with "easyheartbeat&yfpip=..&yfpport=.."; the part before '&' is kept
        Harness.waitFor("heartbeat answer", 10000, () -> "easyheartbeat".equals(STBManager.getInstance().getmCurrentHeartbeat()));
        assertTrue(box.getHeartbeatCount() > 0);
    }

    @Test
    public void editRenamesTheBoxOnTheServerInTheListAndTheSavedDevice() throws Exception {
        connected();
        server.addBox("box-2", "2222", "Attic");
        server.bindBox(DeviceUUID.getDeviceId(), "box-2");
        searchFindsBox1();
        // The forced answer makes the first rename fail, and its message is shown as the toast.
        server.setRet("modifyNick", 1, "nick rejected");
        longPress(0, 0);
        fillAndOk("Den");
        assertEquals("nick rejected", Harness.nextToast());
        server.clearForcedAnswers();
        longPress(0, 0);
        // The edit dialog opens with the box's current name already filled in.
        assertEquals("Living room", ((TextView) shadowOf(dialog()).getView()).getText().toString());
        fillAndOk("Den");
        assertEquals(screen.getString(R.string.edit_xmpp_name_success), Harness.nextToast());
        assertEquals("Den", server.getNickName("box-1"));
        assertEquals("Den", row(0));
        assertEquals("Den", new Device().getSaveHistoryDevice().getName());
        // The connected label shows the new name too, since box-1 is the current device.
        assertEquals(screen.getString(R.string.self_already_link, "Den"), screen.mTvConnectState.getText().toString());
        // Renaming the other bound box leaves the connected one as it is.
        Harness.waitFor("box-2 listed", 10000, () -> list.getAdapter().getCount() > 1 && "Attic".equals(row(1)));
        // Item 1 is box-2, so this rename must not touch the connected box or the saved device.
        longPress(1, 0);
        fillAndOk("Loft");
        assertEquals(screen.getString(R.string.edit_xmpp_name_success), Harness.nextToast());
        assertEquals("Loft", row(1));
        assertEquals("Den", STBManager.getInstance().getCurrentDevice().getName());
        assertEquals("Den", new Device().getSaveHistoryDevice().getName());
        assertEquals(screen.getString(R.string.self_already_link, "Den"), screen.mTvConnectState.getText().toString());
    }

    @Test
    public void deleteUnbindsDisconnectsForgetsAndRemovesTheBox() throws Exception {
        connected();
        searchFindsBox1();
        // An HTTP 500 on unbind shows the remote-not-working toast and leaves the box bound.
        server.setHttpError("unbindDevice", 500);
        longPress(0, 1);
        assertEquals(screen.getString(R.string.mmk_remote_not_work), Harness.nextToast());
        server.clearForcedAnswers();
        // The retry unbinds, so the box leaves the list.
        longPress(0, 1);
        Harness.waitFor("the box removed", 10000, () -> !"Living room".equals(first()));
        assertEquals(Collections.emptyList(), server.getBoundBoxes(DeviceUUID.getDeviceId()));
        assertNull(STBManager.getInstance().getCurrentDevice());
        // Deleting the current box also forgets the saved device and ends the XMPP login.
        assertNull(new Device().getSaveHistoryDevice());
        Harness.waitFor("logged out", 5000, () -> !XMPPRequestHander.isLogin());
    }
}
