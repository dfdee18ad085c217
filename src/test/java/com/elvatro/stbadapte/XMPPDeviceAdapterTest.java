package com.elvatro.stbadapte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvatro.STBManager;
import com.elvatro.been.IDFProtocolData;
import com.elvatro.dlna.device.Device;
import com.elvatro.multiscreen.easysyn.YFPDataSendAndReceive;
import com.elvatro.stbadapte.xmpp.XMPPRequestHander;
import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity2;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.ffk.vod.activity.VodActivity;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.DeviceUUID;
import com.velrevel.util.SKSharePerfance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import harness.Harness;
import hosts.AppServerStandIn;
import hosts.AppServerStandIn.Source;
import hosts.XmppBoxStandIn;

/** A bound XMPP box (prosody on loopback and a box client): connect, disconnect, send, keys, play. */
@RunWith(RobolectricTestRunner.class)
public class XMPPDeviceAdapterTest {
    /**
     * A thread-safe list, because the subscriber records each action on whatever thread posted the
     * event.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final XMPPDeviceAdapter xmpp = XMPPDeviceAdapter.getInstance();
    private AppServerStandIn server;
    private XmppBoxStandIn box;
    private Activity screen;

    @Subscribe
    public void on(EventAction e) {
        events.add(e.getAction());
    }

    @Before
    public void setUp() throws Exception {
        Harness.wifi(true);
        server = Harness.appServer();
        box = Harness.xmppBox("box-1");
        // connectDevice refuses a second connect within 2 s of connectTime; zeroing it lets the
        // first connect of each test pass.
        xmpp.connectTime = 0;
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Registration lets on() collect the EventAction codes posted during the test, for example
        // 7013 and 5002.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        STBManager.getInstance().disconnectDevice();
        // The logout is awaited before the statics below are cleared, so a late login callback
        // cannot refill them.
        Harness.waitFor("logged out", 5000, () -> !XMPPRequestHander.isLogin());
        BaseApplication.yfpInfo = null;
        YFPDataSendAndReceive.getInstance().release();
        BaseApplication.push2TVData.clear();
        BaseApplication.isOpenHDMI = false;
        Harness.stopAll();
    }

    private static Device boxDevice(String id) {
        return new Device("Box", id, null, FFKDeviceType.XMPPBOX);
    }

    /** Connects box-1 as a tap on the connect screen does; waits for the box's heartbeat answer. */
    private void connect() throws Exception {
        // The connect call only starts the login; the wait below covers the login and the box's
        // heartbeat reply.
        assertTrue(STBManager.getInstance().connectDevice(screen, boxDevice("box-1"), false));
        Harness.waitFor("connected", 10000, () -> xmpp.getCurrentDevice() != null
                && "easyheartbeat".equals(STBManager.getInstance().getmCurrentHeartbeat()));
    }

    /** On FFK, with the box's YFP address taken from its heartbeat. */
    private void ffkWithYfp() throws Exception {
        SKSharePerfance.getInstance().putInt("VersionTypeEnum", VersionTypeEnum.FFK.getValue());
        // The YFP address arrives with a heartbeat answer, so this waits for it instead of setting
        // it.
        Harness.waitFor("yfp address", 10000, () -> BaseApplication.yfpInfo != null);
    }

    private List<String> bodies(int n) throws Exception {
        // Waits for at least n bodies but returns them all, so an equality check against n items
        // also catches any extra chats.
        Harness.waitFor(n + " chats", 10000, () -> box.getBodies().size() >= n);
        return box.getBodies();
    }

    private static String body(ActionEnum action, CmdEnum cmd, String param) {
        // The encoded string the box should receive for this action, command and parameter.
        return new IDFProtocolData(action, cmd, param).coding();
    }

    private static String nextScreen() {
        // Robolectric hands out each started intent once, so successive calls return successive
        // screens and null when none are left.
        Intent intent = shadowOf(Harness.app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void connectIsRefusedWhenDisabledWithoutNetworkAndWithin2s() throws Exception {
        Harness.xmppEnabled(false);
        assertFalse(xmpp.connectDevice(boxDevice("box-1"), true));
        Harness.xmppEnabled(true);
        Harness.wifi(false);
        // Each refusal comes before the time window is checked, so connectTime is still 0 for the
        // call that follows.
        assertFalse(xmpp.connectDevice(boxDevice("box-1"), true));
        Harness.wifi(true);
        // the refusals above did not start the 2 s window
        assertTrue(xmpp.connectDevice(boxDevice("box-1"), true));
        // An immediate second connect falls inside the 2 s window and is refused.
        assertFalse(xmpp.connectDevice(boxDevice("box-1"), true));
        Harness.waitFor("connected", 10000, () -> xmpp.getCurrentDevice() != null);
        // Moving connectTime back 2000 ms puts the last connect outside the window, so the next
        // connect is accepted.
        xmpp.connectTime -= 2000;
        assertTrue(xmpp.connectDevice(boxDevice("box-1"), true));
        Harness.waitFor("connected again", 10000, () -> xmpp.getCurrentDevice() != null);
    }

    @Test
    public void disconnectLogsOutAndOnFfkDropsTheYfpLink() throws Exception {
        box.startYfp("127.0.0.1");
        connect();
        ffkWithYfp();
        assertTrue(XMPPRequestHander.isLogin());
        assertTrue(xmpp.disconnectDevice());
        assertNull(STBManager.getInstance().getCurrentDevice());
        assertNull(BaseApplication.yfpInfo);
        // The current heartbeat is cleared to the empty string, not null.
        assertEquals("", STBManager.getInstance().getmCurrentHeartbeat());
        Harness.waitFor("logged out", 5000, () -> !XMPPRequestHander.isLogin());
        // A heartbeat answer that comes once no box is current changes nothing.
        int beats = box.getHeartbeatCount();
        // A heartbeat is sent to the box by hand, although no device is current.
        xmpp.sendCheckMessage(boxDevice("box-1"), new IDFProtocolData(ActionEnum.EASYHEARTBEAT, CmdEnum.HEARTBEAT, "easyheartbeat"));
        Harness.waitFor("the box's answer", 5000, () -> box.getHeartbeatCount() > beats);
        // The extra 500 ms gives the answer time to be handled before checking that it set
        // nothing.
        Harness.run(500);
        assertNull(BaseApplication.yfpInfo);
        assertEquals("", STBManager.getInstance().getmCurrentHeartbeat());
    }

    @Test
    public void aRememberedBoxStillBoundReconnectsByItself() throws Exception {
        // The app server reports box-1 as bound to this phone's device id, which is what allows
        // the automatic reconnect.
        server.bindBox(DeviceUUID.getDeviceId(), "box-1");
        boxDevice("box-1").saveHistoryDevice();
        BaseApplication.pauseAutoConnect = false;
        // a top-level screen reconnects the remembered device on resume
        org.robolectric.android.controller.ActivityController<VodActivity> c = Robolectric.buildActivity(VodActivity.class).setup();
        // The screen is torn down when the harness stops, so its resume hook cannot reconnect
        // during a later test.
        Harness.onStop(() -> c.pause().stop().destroy());
        Harness.waitFor("reconnected", 10000, () -> xmpp.getCurrentDevice() != null);
        assertEquals("box-1", STBManager.getInstance().getCurrentDevice().getIp());
    }

    @Test
    public void sendMessageChatsToTheBoxAndOnFfkSendsSensorsOverYfp() throws Exception {
        box.startYfp("127.0.0.1");
        connect();
        IDFProtocolData sensor = new IDFProtocolData(ActionEnum.EASYSENSOR, CmdEnum.KEYEVENT, "x=1");
        IDFProtocolData key = new IDFProtocolData(ActionEnum.KEYEVENT, CmdEnum.KEYEVENT, "keycode=3");
        // Before FFK is selected, the sensor event goes by chat.
        assertTrue(xmpp.sendMessage(sensor));
        ffkWithYfp();
        // On FFK, the sensor event goes over YFP instead, so it adds a frame and no chat; the key
        // that follows still goes by chat.
        assertTrue(xmpp.sendMessage(sensor));
        assertTrue(xmpp.sendMessage(key));
        // logged out: it logs in again first
        XMPPRequestHander.getInstance().logOut();
        Harness.waitFor("logged out", 5000, () -> !XMPPRequestHander.isLogin());
        // Still returns true and is delivered, because sending while logged out logs in first.
        assertTrue(xmpp.sendMessage(key));
        // Three chats in total: the first sensor and the two keys, in the order sent.
        assertEquals(Arrays.asList(sensor.coding(), key.coding(), key.coding()), bodies(3));
        Harness.waitFor("yfp frame", 5000, () -> box.getYfpFrames().size() == 1);
        assertEquals("easysensor:x=1", box.getYfpFrames().get(0).toString());
    }

    @Test
    public void checkP2PAndHdmiMessagesReachTheBoxWithOrWithoutTheDomain() throws Exception {
        String[] b = new String[5];
        for (int i = 0; i < 5; i++) {
            b[i] = body(ActionEnum.EASYAPP, CmdEnum.PLAY, "m" + i);
        }
        // no current device needed
        xmpp.sendCheckMessage(boxDevice("box-1"), IDFProtocolData.decoding(b[0]));
        // The id with the domain suffix reaches the same box as the bare id.
        xmpp.sendCheckMessage(boxDevice("box-1@" + Harness.XMPP_DOMAIN), IDFProtocolData.decoding(b[1]));
        connect();
        xmpp.sendP2PMessage("box-1", "tv", IDFProtocolData.decoding(b[2]));
        xmpp.sendP2PMessage("box-1@" + Harness.XMPP_DOMAIN, null, IDFProtocolData.decoding(b[3]));
        // Sent before openHDMI, this key is missing from the bodies below.
        xmpp.sendHdmiMessage(24, false);
        assertTrue(xmpp.openHDMI(screen));
        xmpp.sendHdmiMessage(25, false);
        // openHDMI itself adds no chat; the only HDMI key delivered is 25, encoded as a key event.
        assertEquals(Arrays.asList(b[0], b[1], b[2], b[3], body(ActionEnum.KEYEVENT, CmdEnum.KEYEVENT, "keycode=25")),
                bodies(5));
    }

    @Test
    public void startAppKeysAndPullBackReachTheBox() throws Exception {
        AppDetail app = new AppDetail();
        app.setAppFilePackage("com.game");
        app.setCommand("game:1");
        // Unconnected, startApp keeps the app in push2TVData under "appDetail", opens the connect
        // screen and returns false.
        assertFalse(xmpp.startApp(screen, app));
        assertEquals(app, BaseApplication.push2TVData.get("appDetail"));
        assertEquals(DeviceConnectActivity2.class.getName(), nextScreen());
        assertFalse(xmpp.openHDMI(screen));
        assertEquals(DeviceConnectActivity2.class.getName(), nextScreen());

        box.startYfp("127.0.0.1");
        connect();
        // pullBack is sent as key 157, the same body as doControl(157).
        assertTrue(xmpp.pullBack());
        assertTrue(xmpp.startApp(screen, app));
        assertTrue(xmpp.doControl(24, false));
        ffkWithYfp();
        // The app started earlier is recorded as the one open on the TV.
        assertEquals(app, BaseApplication.getInstance().getCurOpendOnTVObj());
        // On FFK, key 157 goes as a YFP key frame, clears the open app and posts action 7013.
        assertTrue(xmpp.doControl(157, false));
        assertNull(BaseApplication.getInstance().getCurOpendOnTVObj());
        assertTrue(events.contains(7013));
        // This pullBack still goes by chat after FFK is selected, so it is the fourth body.
        assertTrue(xmpp.pullBack());
        String back = body(ActionEnum.KEYEVENT, CmdEnum.KEYEVENT, "keycode=157");
        assertEquals(Arrays.asList(back, body(ActionEnum.EASYAPP, CmdEnum.PLAY, "game:1"),
                body(ActionEnum.KEYEVENT, CmdEnum.KEYEVENT, "keycode=24"), back), bodies(4));
        Harness.waitFor("yfp frame", 5000, () -> box.getYfpFrames().size() == 1);
        assertEquals("easykey:keycode=157", box.getYfpFrames().get(0).toString());
    }

    @Test
    public void playSendsEachKindToTheBox() throws Exception {
        PlayInfo live = new PlayInfo();
        live.setResourceCode("ch1");
        // Unconnected, play keeps the command in push2TVData under "cmd", opens the connect screen
        // and returns false.
        assertFalse(xmpp.play(null, null, null, "live:1", PlayTypeEnum.VOB, screen, live, null));
        assertEquals("live:1", BaseApplication.push2TVData.get("cmd"));
        assertEquals(DeviceConnectActivity2.class.getName(), nextScreen());
        BaseApplication.push2TVData.clear();

        server.addAssetSource("m2", new Source("B", "com.b", "http://d/b.apk", "vod:2"));
        connect();
        BookMarkAndFavorite mark = new BookMarkAndFavorite();
        mark.setObjId("ch1");
        mark.setType("channel");
        // Playing a channel with a bookmark shows the channel toast, posts 5002 and stores the
        // bookmark under the channel bookmarks.
        assertTrue(xmpp.play("tv", "TV", null, "live:1", PlayTypeEnum.VOB, screen, live, mark));
        assertEquals(screen.getString(R.string.channel_playing), Harness.nextToast());
        assertTrue(events.contains(5002));
        assertEquals("ch1", BaseApplication.bookMarkAndFavoriteDBHelper
                .findBookmarkOrFavorites(BookMarkAndFavorite.CHANNEL_BOOKMARK).get(0).getObjId());
        assertTrue(xmpp.play(null, null, null, "vod:1", PlayTypeEnum.VOD, screen, live, null));
        assertTrue(xmpp.play(null, null, null, "net:1", PlayTypeEnum.NETWORK_VIDEO, screen, null, null));
        // VOD without a command: the server's source, then the remote screen
        PlayInfo vod = new PlayInfo();
        vod.setResourceCode("m2");
        // With no command, the VOD command is fetched from the source the app server lists for
        // resource m2 ("vod:2"), then the remote browser screen opens.
        assertTrue(xmpp.play(null, null, null, null, PlayTypeEnum.VOD, screen, vod, null));
        // Waits for the four PLAY chats so that the screen check runs after the asynchronous VOD
        // path.
        bodies(4);
        assertEquals(TvRemoteBrowserActivity.class.getName(), nextScreen());
        // FFK: live channels go through MMKUtil
        SKSharePerfance.getInstance().putInt("VersionTypeEnum", VersionTypeEnum.FFK.getValue());
        live.setNetworkType(1);
        assertTrue(xmpp.play(null, null, null, null, PlayTypeEnum.VOB, screen, live, null));
        List<String> got = bodies(5);
        assertEquals(Arrays.asList(body(ActionEnum.EASYAPP, CmdEnum.PLAY, "live:1"), body(ActionEnum.EASYAPP, CmdEnum.PLAY, "vod:1"),
                body(ActionEnum.EASYAPP, CmdEnum.PLAY, "net:1"), body(ActionEnum.EASYAPP, CmdEnum.PLAY, "vod:2")), got.subList(0, 4));
        // The fifth body is built on FFK from the live PlayInfo rather than from a command, so
        // only the resource code is checked.
        assertTrue(IDFProtocolData.decoding(got.get(4)).getParam().contains("ch1"));
    }
}
