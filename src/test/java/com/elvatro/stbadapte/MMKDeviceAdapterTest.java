/*
 * Tests MMKDeviceAdapter and STBManager against an MMK TV host that announces itself by mDNS and
 * takes commands over UDP. It also offers static helpers (setUpTv, connect, next, event, game)
 * that MomokanTest reuses. A Recorder collects every EventBus EventAction into the static events
 * list, and the static seen cursor counts the TV commands next() has already matched; setUpTv
 * resets both for each test. The tests cover finding and connecting the TV from the connect
 * screen, mDNS requery and loss, heartbeat rebuilding, app and key commands, and sending live, VOD
 * and web video.
 */
package com.elvatro.stbadapte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.multiscreen.devicelist.DeviceManager;
import com.elvatro.multiscreen.devicelist.mdnsdevice.MdnsSearchManager;
import com.elvatro.multiscreen.momokan.HeartbeatManager;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity2;
import com.velrevel.ffk.connectdevice.adapter.DeviceConnAdapter;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.usercenter.activity.SelfActivity;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.iepg.dto.ChannelInfo;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.DataReportManager;
import com.velrevel.util.SKSharePerfance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import harness.Harness;
import hosts.AppServerStandIn;
import hosts.AppServerStandIn.Source;
import hosts.MmkTvStandIn;

/** An MMK TV found by mDNS and driven over its UDP link through MMKDeviceAdapter / STBManager. */
@RunWith(RobolectricTestRunner.class)
public class MMKDeviceAdapterTest {
    /**
     * Shared with MomokanTest through event(). It is copy-on-write so it can be read while events
     * may be added from other threads.
     */
    public static final List<EventAction> events = new CopyOnWriteArrayList<>();
    /**
     * Index of the next TV command next() expects; every command before it has already been
     * matched.
     */
    private static int seen;
    private final MMKDeviceAdapter mmk = MMKDeviceAdapter.getInstance();
    private final STBManager stb = STBManager.getInstance();
    private MmkTvStandIn tv;
    private AppServerStandIn server;

    /**
     * Registered on the default EventBus by setUpTv and unregistered when Harness stops.
     */
    public static class Recorder {
        @Subscribe
        public void on(EventAction e) {
            events.add(e);
        }
    }

    /**
     * Returns the first recorded event with this action, or null. Later events with the same
     * action stay hidden until events is cleared.
     */
    public static EventAction event(int action) {
        for (EventAction e : events) {
            if (e.getAction() == action) {
                return e;
            }
        }
        return null;
    }

    /** FFK build, Wi-Fi, a TV "Living TV" on 127.0.0.1, events recorded; Harness.stopAll() ends it all. */
    public static MmkTvStandIn setUpTv() throws Exception {
        // The version type and a disconnect come first, so no device or version from an earlier
        // test carries over.
        SKSharePerfance.getInstance().putInt("VersionTypeEnum", 0);
        STBManager.getInstance().disconnectDevice();
        Harness.wifi(true);
        events.clear();
        seen = 0;
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        // On stop, the recorder stops listening, the search stops, the device is dropped and data
        // queued for the TV is cleared.
        Harness.onStop(() -> {
            EventBus.getDefault().unregister(recorder);
            STBManager.getInstance().stopSearchDevice();
            STBManager.getInstance().disconnectDevice();
            BaseApplication.push2TVData.clear();
        });
        return Harness.mmkTv("Living TV", "AB-CD");
    }

    /** Connects the TV as a caller does and waits until its heartbeats are answered. */
    public static Device connect(MmkTvStandIn tv) throws Exception {
        // The device is built by hand, so connecting does not depend on mDNS having found the TV.
        Device d = new Device("Living TV", "127.0.0.1", "ab-cd", FFKDeviceType.MMKBOX);
        assertTrue(STBManager.getInstance().connectDevice(null, d, false));
        // Connected means event 4005 was posted, the TV has counted a heartbeat and the heartbeat
        // state reads easyheartbeat.
        Harness.waitFor("connected", 10000, () -> event(4005) != null && tv.getHeartbeatCount() > 0
                && "easyheartbeat".equals(STBManager.getInstance().getmCurrentHeartbeat()));
        return d;
    }

    /** Waits for the TV's next command (type:data). */
    public static void next(MmkTvStandIn tv, String frame) throws Exception {
        // Waits for a command beyond the cursor and compares it exactly. The cursor advances even
        // when the comparison fails, so a wrong frame is not retried.
        Harness.waitFor(frame, 5000, () -> tv.getCommands().size() > seen);
        assertEquals(frame, tv.getCommands().get(seen++).toString());
    }

    /**
     * A new game object on each call, with package com.game and command open=com.game, which the
     * TV receives as easyapp:open=com.game.
     */
    public static AppDetail game() {
        AppDetail app = new AppDetail();
        app.setAppFilePackage("com.game");
        app.setCommand("open=com.game");
        return app;
    }

    @Before
    public void setUp() throws Exception {
        tv = setUpTv();
        // The app server answers source lookups and collects statistics reports such as exitApp.
        server = Harness.appServer();
        DataReportManager.getmInstance().initHeader(Harness.app());
    }

    @After
    public void tearDown() {
        Harness.stopAll();
    }

    /** The TV in this list (other hosts' boxes may show up too). */
    private static Device found(List<Device> list) {
        for (Device d : list) {
            if ("Living TV".equals(d.getName())) {
                return d;
            }
        }
        return null;
    }

    private Device found() {
        return found(stb.getDeviceList());
    }

    private static String nextScreen() {
        // Takes the next recorded activity start for the application, consuming it, so each call
        // sees a newer start or null.
        Intent i = shadowOf(Harness.app()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theConnectScreenListsTheTvAndATapConnectsIt() throws Exception {
        ActivityController<DeviceConnectActivity2> c = Robolectric.buildActivity(DeviceConnectActivity2.class).setup();
        Harness.onStop(() -> c.pause().stop().destroy());
        DeviceConnectActivity2 a = c.get();
        // Waits for the TV's announcement before refreshing, so the refresh can find it. UDP
        // discovery is slow, hence the 15 s wait below.
        assertTrue(tv.awaitAnnounced());
        a.findViewById(R.id.tv_refresh).performClick();
        ListView list = a.findViewById(R.id.device_listview);
        DeviceConnAdapter rows = (DeviceConnAdapter) list.getAdapter();
        Harness.waitFor("the TV in the list", 15000, () -> found(rows.getDeviceList()) != null);
        int row = rows.getDeviceList().indexOf(found());
        assertEquals("Living TV", ((TextView) rows.getView(row, null, list)).getText().toString());
        assertEquals("127.0.0.1", found().getIp());
        assertEquals(FFKDeviceType.MMKBOX, found().getDevType());
        assertTrue(event(7001) != null);

        // Tapping the row connects. Once connected the screen finishes, the success toast shows,
        // and the device is saved as the history device.
        list.performItemClick(null, row, row);
        Harness.waitFor("connected", 10000, a::isFinishing);
        assertEquals(a.getString(R.string.connectdevice_success), ShadowToast.getTextOfLatestToast());
        assertEquals(found(), stb.getCurrentDevice());
        assertEquals("Living TV", new Device().getSaveHistoryDevice().getName());
        Harness.waitFor("answered heartbeats", 10000, () -> tv.getHeartbeatCount() > 0
                && "easyheartbeat".equals(stb.getmCurrentHeartbeat()));

        // After disconnecting through the adapter, no heartbeat may be sent: the count stays the
        // same over 1.5 s.
        mmk.disconnectDevice();
        assertNull(stb.getCurrentDevice());
        int beats = tv.getHeartbeatCount();
        Harness.run(1500);
        assertEquals(beats, tv.getHeartbeatCount());
    }

    @Test
    public void mdnsRequeriesStopsAndDropsATvThatLeaves() throws Exception {
        // With null this returns the manager the search itself uses, so its lock and JmDNS can be
        // checked here.
        MdnsSearchManager mdns = MdnsSearchManager.newInstance(null);
        assertTrue(tv.awaitAnnounced());
        stb.searchDevice(60000);
        try {
            Harness.waitFor("found", 8000, () -> found() != null);
        } catch (AssertionError lost) { // its three queries went unanswered (UDP): search again
            stb.searchDevice(60000);
            Harness.waitFor("found", 15000, () -> found() != null);
        }
        // The multicast lock is private and read by reflection. It must be held while mDNS runs
        // and released once stopMDNS has cleared JmDNS.
        WifiManager.MulticastLock lock = getField(mdns, "lock");
        assertTrue(lock.isHeld());
        mdns.refresh(); // clears the list and queries again
        assertNull(found());
        mdns.stopMDNS();
        Harness.waitFor("stopped", 5000, () -> mdns.getJmdns() == null);
        assertFalse(lock.isHeld());
        // The list is cleared before sendMdnsSearch, so the TV has to be found anew.
        DeviceManager.newInstance().clearMdnsList();
        mdns.sendMdnsSearch();
        Harness.waitFor("searched again", 15000, () -> found() != null);
        // Cleared so that the 7001 awaited below comes from the TV leaving.
        events.clear();
        tv.stop();
        Harness.waitFor("gone", 15000, () -> found() == null && event(7001) != null);
    }

    @Test
    public void theHeartbeatIsRebuiltWhenTheDeviceNameChanges() throws Exception {
        HeartbeatManager.getInstance(null); // no device: no heartbeat, and not kept for the next call
        Device tvDevice = new Device("Living TV", "127.0.0.1", "ab-cd", FFKDeviceType.MMKBOX);
        HeartbeatManager live = HeartbeatManager.getInstance(tvDevice);
        assertSame(tvDevice, live.getCurrentDevice());
        live.release();
        connect(tv);
        // The adapter's handler and heartbeat manager are private and read by reflection. Message
        // 1 makes the adapter compare the chosen device with its heartbeat's device.
        Handler handler = getField(mmk, "handler");
        HeartbeatManager first = getField(mmk, "mHeartbeatManager");
        // Same name with a different address and id: the manager is kept, so only the name
        // decides.
        DeviceManager.newInstance().setChoiceDevice(new Device("Living TV", "127.0.0.2", "x", FFKDeviceType.MMKBOX));
        handler.sendEmptyMessage(1);
        Harness.run(50);
        assertSame(first, getField(mmk, "mHeartbeatManager"));

        // A new name replaces the manager. The new one holds the chosen device, and the old one no
        // longer has a device.
        Device other = new Device("Bedroom TV", "127.0.0.2", "y", FFKDeviceType.MMKBOX);
        DeviceManager.newInstance().setChoiceDevice(other);
        handler.sendEmptyMessage(1);
        Harness.run(50);
        HeartbeatManager second = getField(mmk, "mHeartbeatManager");
        assertNotSame(first, second);
        assertSame(other, second.getCurrentDevice());
        assertNull(first.getCurrentDevice());
    }

    @Test
    public void appsKeysAndPullBackReachTheTv() throws Exception {
        AppDetail game = game();
        // Unconnected, startApp returns false, keeps the app in push2TVData under appDetail and
        // opens the connect screen. Install, uninstall and key calls also return false.
        assertFalse(mmk.startApp(Harness.app(), game));
        assertSame(game, BaseApplication.push2TVData.get("appDetail"));
        assertEquals(DeviceConnectActivity2.class.getName(), nextScreen());
        assertFalse(mmk.installApp("7", "com.game", ""));
        assertFalse(mmk.unInstallApp(""));
        assertFalse(mmk.doControl(24, false));

        connect(tv);
        // Once connected, install and uninstall return true but add no TV command, since the next
        // frame expected is the easyapp one.
        assertTrue(mmk.installApp("7", "com.game", ""));
        assertTrue(mmk.unInstallApp(""));
        assertTrue(mmk.startApp(Harness.app(), game));
        next(tv, "easyapp:open=com.game");
        // Key 24 is sent as easykey:keycode=24 and leaves the open app in place. Key 157 clears
        // it, posts 7013 and leads to an exitApp statistics report.
        assertTrue(mmk.doControl(24, false));
        next(tv, "easykey:keycode=24");
        assertSame(game, BaseApplication.getInstance().getCurOpendOnTVObj());
        assertTrue(mmk.doControl(157, false));
        next(tv, "easykey:keycode=157");
        assertNull(BaseApplication.getInstance().getCurOpendOnTVObj());
        assertTrue(event(7013) != null);
        Harness.waitFor("the exitApp report", 5000, () -> server.getStatisticsReports().toString().contains("exitApp"));

        mmk.startApp(Harness.app(), game);
        next(tv, "easyapp:open=com.game");
        // pullBack sends the same key 157 and likewise clears what is open on the TV.
        stb.pullBack();
        next(tv, "easykey:keycode=157");
        assertNull(BaseApplication.getInstance().getCurOpendOnTVObj());
    }

    @Test
    public void playSendsLiveVodAndWebVideoToTheTv() throws Exception {
        Activity screen = Robolectric.buildActivity(SelfActivity.class).setup().get();
        PlayInfo live = new PlayInfo();
        live.setResourceCode("ch1");
        live.setChannelName("News");
        // The server maps channel ch1 and asset m1 to sources whose commands the TV receives as
        // easyapp data.
        server.addChannelSource("ch1", new Source("TV", "shikeremote", "http://d/tv.apk", "live=ch1"));
        server.addAssetSource("m1", new Source("A", "com.a", "http://d/a.apk", "vod=m1"));
        connect(tv);
        // Live without a network type: the servers give the command; with one it is built here.
        assertTrue(stb.play(null, null, null, null, PlayTypeEnum.VOB, null, live, null));
        next(tv, "easyapp:live=ch1");
        // With network type 1 and a channel, the command is built from type, resource code, name,
        // network type and the channel's ids. tsId and serviceId are 0 because they are unset.
        ChannelInfo channel = new ChannelInfo();
        channel.setNetworkId(1);
        live.setChannelInfo(channel);
        live.setNetworkType(1);
        BookMarkAndFavorite mark = new BookMarkAndFavorite();
        mark.setObjId("ch1");
        mark.setType("channel");
        assertTrue(stb.play(null, null, null, null, PlayTypeEnum.VOB, screen, live, mark));
        next(tv, "easyapp:type=VOB&resourceCode=ch1&name=News&networkType=1&networkId=1&tsId=0&serviceId=0");
        // The channel becomes what is open on the TV. With a screen given, a toast shows and 5002
        // is posted, and the bookmark passed in is saved as the only channel bookmark.
        assertSame(channel, BaseApplication.getInstance().getCurOpendOnTVObj());
        assertEquals(screen.getString(R.string.channel_playing), ShadowToast.getTextOfLatestToast());
        assertTrue(event(5002) != null);
        assertEquals(1, BaseApplication.bookMarkAndFavoriteDBHelper.findBookmarkOrFavorites(BookMarkAndFavorite.CHANNEL_BOOKMARK).size());

        // A command given directly is sent as is, and playing VOD clears what is open on the TV.
        assertTrue(stb.play("com.v", "V", null, "vod=m2", PlayTypeEnum.VOD, screen, null, null));
        next(tv, "easyapp:vod=m2");
        assertNull(BaseApplication.getInstance().getCurOpendOnTVObj());
        PlayInfo vod = new PlayInfo();
        vod.setResourceCode("m1");
        // Without a command, the VOD command comes from the server's asset source, and the remote
        // screen opens afterwards.
        stb.play(null, null, null, null, PlayTypeEnum.VOD, screen, vod, null);
        next(tv, "easyapp:vod=m1");
        Harness.waitFor("the remote", 5000, () -> TvRemoteBrowserActivity.class.getName().equals(nextScreen()));
        // A network video sends its URL as the easyapp data.
        assertTrue(stb.play(null, null, null, "http://v/1.mp4", PlayTypeEnum.NETWORK_VIDEO, screen, null, null));
        next(tv, "easyapp:http://v/1.mp4");
    }
}
