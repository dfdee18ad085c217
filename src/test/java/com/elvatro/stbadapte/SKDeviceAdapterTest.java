/*
 * Tests SKDeviceAdapter and STBManager against a set-top box host, an app server and, in one test,
 * a DLNA renderer, all started through Harness. The test instance is itself an EventBus
 * subscriber: on() records every EventAction, and for 4004 it also records the named package's
 * download status at that moment, so install progress can be checked in order. connect() calls
 * STBManager.connectDevice as the connect screen does and waits for the adapter's device (auto) or
 * for the TV client and app list (manual). setUp points the singleton adapter at the current
 * application and opens a SelfActivity screen for toasts and screen starts; tearDown unregisters,
 * destroys it and disconnects.
 */
package com.elvatro.stbadapte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvatro.STBManager;
import com.elvatro.been.APPInfo;
import com.elvatro.dlna.DLNAStatusManager;
import com.elvatro.dlna.device.Device;
import com.umeng.analytics.MobclickAgent;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.app.download.bean.DownloadInfo;
import com.velrevel.ffk.app.download.db.DownLoadManager;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity2;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.usercenter.activity.SelfActivity;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.iepg.dto.AssetInfo;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.db.book.Book;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import harness.Harness;
import hosts.AppServerStandIn;
import hosts.AppServerStandIn.Source;
import hosts.DlnaRendererStandIn;
import hosts.SetTopBoxStandIn;

/** A connected set-top box: apps, keys, play and install through SKDeviceAdapter / STBManager. */
@RunWith(RobolectricTestRunner.class)
public class SKDeviceAdapterTest {
    /**
     * Every EventAction posted during the test, in arrival order; copy-on-write since events may
     * arrive from other threads.
     */
    private final List<EventAction> events = new CopyOnWriteArrayList<>();
    /**
     * Download status of the package at each 4004 event, or 0 when appDownloads has no entry for
     * it.
     */
    private final List<Integer> installStatuses = new CopyOnWriteArrayList<>();
    private SetTopBoxStandIn box;
    private AppServerStandIn server;
    private ActivityController<SelfActivity> controller;
    private Activity screen;
    private final SKDeviceAdapter sk = SKDeviceAdapter.getInstance();

    @Subscribe
    public void on(EventAction e) {
        if (e.getAction() == 4004) {
            // The 4004 object is a map whose packageName keys appDownloads. The status is read at
            // delivery because later events change the same entry.
            DownloadInfo info = BaseApplication.appDownloads.get(((Map<?, ?>) e.getObject()).get("packageName"));
            installStatuses.add(info == null ? 0 : info.getStatus());
        }
        events.add(e);
    }

    @Before
    public void setUp() throws Exception {
        // The adapter is a singleton made under an earlier test's application.
        ReflectionHelpers.setField(sk, "context", Harness.app());
        EventBus.getDefault().register(this);
        Harness.wifi(true);
        box = Harness.box();
        server = Harness.appServer();
        // A live screen for toasts and for use as the play caller; tearDown destroys it.
        controller = Robolectric.buildActivity(SelfActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Null only when setUp failed before building it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Disconnect drops the singleton adapter's device so the next test starts unconnected.
        // push2TVData is static and is cleared as well.
        STBManager.getInstance().disconnectDevice();
        BaseApplication.push2TVData.clear();
        Harness.stopAll();
    }

    /** Connects the box on 127.0.0.5 as the connect screen does and waits for it and its apps. */
    public static void connect(Activity activity, boolean auto) throws Exception {
        // The device carries the port and the SK and IR type strings.
        // remoteKeysReachTheBoxForEveryIrType later changes the IR type on the connected device.
        Device d = new Device("Box", Harness.BOX_HOST, null, FFKDeviceType.SKBOX);
        d.setPort("10080");
        d.setSkDeviceType("belnelia devtype");
        d.setIrType("adb devtype");
        STBManager.getInstance().connectDevice(activity, d, auto);
        // Auto waits only for the adapter's device. Manual also waits for the TV client and a
        // non-empty app list, so tests can use apps at once.
        Harness.waitFor("box connected", 10000, () -> auto ? SKDeviceAdapter.getInstance().getCurrentDevice() != null
                : STBManager.getInstance().isTVInstalled() && !SKDeviceAdapter.appInfoList.isEmpty());
    }

    /**
     * First event with this action. With a method name, it must also match the methodName entry of
     * the event's object, which is then cast to a map.
     */
    private EventAction event(int action, String methodName) {
        for (EventAction e : events) {
            if (e.getAction() == action && (methodName == null
                    || methodName.equals(((Map<?, ?>) e.getObject()).get("methodName")))) {
                return e;
            }
        }
        return null;
    }

    private String nextScreen() {
        Intent intent = shadowOf(Harness.app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static boolean listHas(String pkg) {
        // The cached list can be null, for example after disconnect, and then counts as empty.
        List<APPInfo> apps = STBManager.getInstance().getCachStbAppList();
        for (APPInfo app : apps == null ? Arrays.<APPInfo>asList() : apps) {
            if (pkg.equals(app.getAppFilePackage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the n-th play request (1-based) and returns its parameters. It does not check
     * whether more arrived.
     */
    private Map<String, String> lastPlay(int n) throws Exception {
        Harness.waitFor("play " + n, 8000, () -> box.getPlays().size() >= n);
        return box.getPlays().get(n - 1);
    }

    private static boolean hasRow(String historyType, String objId) {
        for (BookMarkAndFavorite b : BaseApplication.bookMarkAndFavoriteDBHelper.findBookmarkOrFavorites(historyType)) {
            if (objId.equals(b.getObjId())) {
                return true;
            }
        }
        return false;
    }

    private static PlayInfo playInfo(String code) {
        PlayInfo info = new PlayInfo();
        info.setResourceCode(code);
        info.setChannelName("Show");
        return info;
    }

    @Test
    public void appListComesFromTheBox() throws Exception {
        box.addApp("com.game", "Game");
        connect(screen, false);
        // Event 4002 marks the list's arrival. shikeremote is on it even though this test never
        // adds it.
        Harness.waitFor("app list", 5000, () -> listHas("com.game") && event(4002, null) != null);
        assertTrue(listHas("shikeremote"));
    }

    @Test
    public void startAppStartsItOnTheBoxAndClearsNewMark() throws Exception {
        AppDetail app = new AppDetail();
        app.setAppFilePackage("com.game");
        app.setName("Game");
        // Unconnected, startApp returns false, queues the app under appDetail and opens the
        // connect screen.
        assertFalse(sk.startApp(app));
        assertEquals(app, BaseApplication.push2TVData.get("appDetail"));
        assertEquals(DeviceConnectActivity2.class.getName(), nextScreen());

        box.addApp("com.game", "Game");
        // The app is marked new; starting it on the box must clear the mark.
        DownLoadManager.getInstance().addNewApp("com.game");
        connect(screen, false);
        assertTrue(sk.startApp(app));
        Harness.waitFor("started", 5000, () -> box.getStartedApps().contains("com.game"));
        assertFalse(DownLoadManager.getInstance().isNewApp("com.game"));
    }

    @Test
    public void installAppReportsProgressAndOpensTheRemote() throws Exception {
        connect(screen, false);
        // The call returns at once with status 234 stored. Four 4004 events then show 345 twice,
        // 456 and 567, and the box's list gains the package.
        assertTrue(sk.installApp("7", "http://apps/game.apk", "com.game", "Game", 3));
        assertEquals(234, BaseApplication.appDownloads.get("com.game").getStatus());
        Harness.waitFor("installed", 8000, () -> installStatuses.size() == 4 && listHas("com.game"));
        assertEquals(Arrays.asList(345, 345, 456, 567), installStatuses);
        // The install request carries a notify value naming a local host and port.
        assertTrue(box.getInstallRequests().get(0).get("notify").startsWith("127.0.0.1:"));
        Harness.waitFor("remote", 5000, () -> TvRemoteBrowserActivity.class.getName().equals(nextScreen()));
        // Installing also records a GameFragmentInstallApp analytics event with the package as
        // appName.
        assertTrue(MobclickAgent.calls.contains("onEvent GameFragmentInstallApp {appName:=com.game}"));
    }

    @Test
    public void failedInstallIsMarked789() throws Exception {
        connect(screen, false);
        // With installs failing, the status goes 345 then 789, and no screen opens.
        box.setInstallFails(true);
        sk.installApp("8", "http://apps/bad.apk", "com.bad", "Bad", 1);
        Harness.waitFor("failed", 8000, () -> installStatuses.size() == 2);
        assertEquals(Arrays.asList(345, 789), installStatuses);
        assertNull(nextScreen());
    }

    @Test
    public void uninstallAndInstallStatusAskTheBox() throws Exception {
        box.addApp("com.game", "Game");
        connect(screen, false);
        // getInstallStatus returns true at once. The answer arrives later as a 4003 event whose
        // map has methodName getInstallStatus and status true.
        assertTrue(sk.getInstallStatus("com.game"));
        Harness.waitFor("status", 5000, () -> event(4003, "getInstallStatus") != null);
        assertEquals(true, ((Map<?, ?>) event(4003, "getInstallStatus").getObject()).get("status"));
        // Uninstall answers with a 4003 unInstallApp event and removes the app from both the
        // cached list and the box.
        assertTrue(sk.unInstallApp("com.game"));
        Harness.waitFor("removed", 5000, () -> event(4003, "unInstallApp") != null && !listHas("com.game"));
        assertFalse(box.getInstalledApps().containsKey("com.game"));
    }

    @Test
    public void remoteKeysReachTheBoxForEveryIrType() throws Exception {
        // Unconnected, a key returns false and opens the connect screen.
        assertFalse(sk.doControl(24, false));
        assertEquals(DeviceConnectActivity2.class.getName(), nextScreen());
        connect(screen, false);
        String[] irTypes = {"adb devtype", "Xiaomi", "www.yunos.com", "skyworth_TV"};
        // Each IR type sends key code 10 + i, with the double flag set on even i. The box must
        // receive all four codes and flags unchanged, whichever IR type is set.
        for (int i = 0; i < irTypes.length; i++) {
            sk.getCurrentDevice().setIrType(irTypes[i]);
            assertTrue(sk.doControl(10 + i, i % 2 == 0));
        }
        Harness.waitFor("keys", 5000, () -> box.getKeys().size() == 4);
        assertEquals(Arrays.asList(10, 11, 12, 13), box.getKeys());
        assertEquals(Arrays.asList(true, false, true, false), box.getKeyDoubles());
        // Event 8005 on the bus makes the adapter open the remote screen.
        EventBus.getDefault().post(new EventAction(8005));
        assertEquals(TvRemoteBrowserActivity.class.getName(), nextScreen());
    }

    @Test
    public void playWithPackagePlaysOnTheBox() throws Exception {
        connect(screen, false);
        BookMarkAndFavorite mark = new BookMarkAndFavorite();
        mark.setObjId("ch1");
        mark.setType("channel");
        // With package and command given, VOB sends cmd live:1 with type live. After a short run,
        // a toast, 5002 and the channel bookmark follow.
        assertTrue(STBManager.getInstance().play("shikeremote", "TV", "http://d/tv.apk", "live:1",
                PlayTypeEnum.VOB, screen, playInfo("ch1"), mark));
        assertEquals("live:1", lastPlay(1).get("cmd"));
        assertEquals("live", lastPlay(1).get("type"));
        Harness.run(100);
        assertEquals(screen.getString(R.string.channel_playing), ShadowToast.getTextOfLatestToast());
        assertNotNull(event(5002, null));
        assertTrue(hasRow(BookMarkAndFavorite.CHANNEL_BOOKMARK, "ch1"));

        // For VOD the package is sent. The box does not have com.vod, so the toast says the app is
        // being installed to the TV.
        assertTrue(STBManager.getInstance().play("com.vod", "Vod", "http://d/vod.apk", "vod:1",
                PlayTypeEnum.VOD, screen, playInfo("m1"), null));
        assertEquals("com.vod", lastPlay(2).get("package"));
        Harness.run(100);
        assertEquals(screen.getString(R.string.installing_app_to_tv, "Vod"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vodWithoutPackageAsksTheServerAndOpensTheRemote() throws Exception {
        server.addAssetSource("m1", new Source("A", "com.a", "http://d/a.apk", "a:1"));
        server.addAssetSource("m1", new Source("B", "com.b", "http://d/b.apk", "b:1"));
        connect(screen, false);
        // Two sources and no stored choice: the first, com.a, is used.
        assertTrue(sk.play(null, null, null, null, PlayTypeEnum.VOD, screen, playInfo("m1"), null));
        assertEquals("com.a", lastPlay(1).get("package"));
        Harness.waitFor("remote", 5000, () -> TvRemoteBrowserActivity.class.getName().equals(nextScreen()));
    }

    @Test
    public void liveWithoutPackageAsksTheServer() throws Exception {
        server.addChannelSource("ch1", new Source("Other", "com.other", "http://d/o.apk", "o:1"));
        server.addChannelSource("ch1", new Source("TV", "com.tv.shikeremote", "http://d/tv.apk", "tv:1"));
        server.addChannelSource("ch2", new Source("None", "", "http://d/n.apk", "n:1"));
        box.addApp("com.other", "Other");
        box.addApp("com.tv.shikeremote", "TV");
        connect(screen, false);
        // Both ch1 sources are on the box, yet the TV-client source com.tv.shikeremote is picked
        // over the first. ch2's source has no package and ends with 4010.
        assertTrue(sk.play(null, null, null, null, PlayTypeEnum.VOB, screen, playInfo("ch1"), null));
        assertEquals("tv:1", lastPlay(1).get("cmd"));
        sk.play(null, null, null, null, PlayTypeEnum.VOB, screen, playInfo("ch2"), null);
        Harness.waitFor("no package", 5000, () -> event(4010, null) != null);
    }

    /** An automatic connect to a box that does not answer the ping stops connecting. */
    @Test
    public void autoConnectToASilentBoxEndsTheAttempt() throws Exception {
        Device gone = new Device("Gone", "198.51.100.7", null, FFKDeviceType.SKBOX);
        // The auto connect is accepted and marks BOX_CONNECTING at once. When the ping goes
        // unanswered, the state returns to UNKNOWN.
        assertTrue(STBManager.getInstance().connectDevice(screen, gone, true));
        assertEquals(ConnectStateEnum.BOX_CONNECTING, BaseApplication.boxConnectState);
        Harness.waitFor("not connecting", 8000, () -> BaseApplication.boxConnectState == ConnectStateEnum.UNKNOWN);
    }

    /** The VOD source is the one stored as CHOICED_ASSET_APP; live prefers the TV client from V1.1.8. */
    @Test
    public void sourceChoiceFollowsStoredAppAndBoxVersion() throws Exception {
        server.addAssetSource("m1", new Source("A", "com.a", "http://d/a.apk", "a:1"));
        server.addAssetSource("m1", new Source("B", "com.b", "http://d/b.apk", "b:1"));
        server.addChannelSource("ch1", new Source("Other", "com.other", "http://d/o.apk", "o:1"));
        server.addChannelSource("ch1", new Source("TV", "shikeremote", "http://d/tv.apk", "tv:1"));
        box.addApp("com.other", "Other");
        // The TV client at V1.1.7 is below V1.1.8, so live takes the installed com.other, while
        // VOD takes com.b from CHOICED_ASSET_APP even though com.a comes first.
        box.setTvClientVersion("V1.1.7");
        SKSharePerfance.getInstance().putString("CHOICED_ASSET_APP", "com.b");
        connect(screen, false);
        sk.play(null, null, null, null, PlayTypeEnum.VOD, screen, playInfo("m1"), null);
        assertEquals("com.b", lastPlay(1).get("package"));
        sk.play(null, null, null, null, PlayTypeEnum.VOB, screen, playInfo("ch1"), null);
        assertEquals("com.other", lastPlay(2).get("package"));
    }

    @Test
    public void offlineResourcesAreForgotten() throws Exception {
        // With both resources offline, the VOD play posts 8006 and deletes m1's rows of history
        // types 2 and 3 and LAST_VOD_NAME. The channel play posts 8006 and drops the ch1 book, and
        // nothing reaches the box.
        server.setAssetOffline("m1", true);
        server.setChannelOffline("ch1", true);
        AssetInfo asset = new AssetInfo();
        asset.setResourceCode("m1");
        BaseApplication.bookMarkAndFavoriteDBHelper.saveOrUpdateBookmarkOrFavorite(new BookMarkAndFavorite(asset, "", "2"));
        BaseApplication.bookMarkAndFavoriteDBHelper.saveOrUpdateBookmarkOrFavorite(new BookMarkAndFavorite(asset, "", "3"));
        SKSharePerfance.getInstance().putString("resourceCode", "m1");
        SKSharePerfance.getInstance().putString("LAST_VOD_NAME", "Show");
        SKSharePerfance.getInstance().putInt("CurrentVersion",
                com.velrevel.util.ApplicationUtil.getVersionType().getValue());
        Book book = new Book();
        book.setResourceCode("ch1");
        BaseApplication.bookListinfos.add(book);
        connect(screen, false);

        sk.play(null, null, null, null, PlayTypeEnum.VOD, screen, playInfo("m1"), null);
        Harness.waitFor("vod offline", 5000, () -> event(8006, null) != null);
        assertFalse(hasRow("2", "m1") || hasRow("3", "m1"));
        assertNull(SKSharePerfance.getInstance().getString("LAST_VOD_NAME", null));
        // Cleared so the second 8006 comes from the channel play.
        events.clear();
        sk.play(null, null, null, null, PlayTypeEnum.VOB, screen, playInfo("ch1"), null);
        Harness.waitFor("channel offline", 5000, () -> event(8006, null) != null);
        assertFalse(BaseApplication.bookListinfos.contains(book));
        assertTrue(box.getPlays().isEmpty());
    }

    @Test
    public void networkVideoGoesToTheBoxOrByDlna() throws Exception {
        PlayInfo info = playInfo("web1");
        // Unconnected, a network video returns false, queues the PlayInfo under playInfo and opens
        // the connect screen.
        assertFalse(sk.play(null, null, null, "http://v/1.mp4", PlayTypeEnum.NETWORK_VIDEO, screen, info, null));
        assertEquals(info, BaseApplication.push2TVData.get("playInfo"));
        assertEquals(DeviceConnectActivity2.class.getName(), nextScreen());

        connect(screen, false);
        assertTrue(sk.play("com.web", "Web", null, "http://v/1.mp4", PlayTypeEnum.NETWORK_VIDEO, screen, info, null));
        // With the TV client present, a network video goes to the box as type vod.
        assertEquals("vod", lastPlay(1).get("type"));
        STBManager.getInstance().disconnectDevice();

        // Without the TV client the box is only weakly connected and the video goes to its renderer.
        DlnaRendererStandIn renderer = Harness.renderer();
        box.setTvClientInstalled(false);
        // Auto is used because a manual connect() would wait for the TV client, which is now
        // absent.
        connect(screen, true);
        assertTrue(sk.play(null, null, null, "http://v/2.mp4", PlayTypeEnum.NETWORK_VIDEO, screen, info, null));
        Harness.waitFor("renderer plays", 10000, renderer::isPlaying);
        assertEquals("http://v/2.mp4", renderer.getCurrentUri());
        assertEquals(info, DLNAStatusManager.getInstance().getCurPushedPlayInfo());
        // The box still has only the first play; the second video went only to the renderer.
        assertEquals(1, box.getPlays().size());
    }

    @Test
    public void disconnectEndsDlnaAndTheAppList() throws Exception {
        connect(screen, false);
        DLNAStatusManager.getInstance().setCurPushedPlayInfo(playInfo("web1"));
        // Disconnect clears the pushed DLNA info, the cached app list and the static app list, and
        // keys return false afterwards.
        STBManager.getInstance().disconnectDevice();
        assertNull(DLNAStatusManager.getInstance().getCurPushedPlayInfo());
        assertNull(STBManager.getInstance().getCachStbAppList());
        assertTrue(SKDeviceAdapter.appInfoList.isEmpty());
        assertFalse(sk.doControl(24, false));
    }

    /** A BoosLink box without the TV client counts as no device for installApp and startApp only. */
    @Test
    public void boosLinkWithoutTvClientHidesTheDeviceFromAppCalls() throws Exception {
        connect(screen, false);
        Device device = sk.getCurrentDevice();
        device.setBoosLink(true);
        device.setTVInstalled(false);
        AppDetail app = new AppDetail();
        app.setAppFilePackage("com.game");
        // Install fails with 4010 and start queues the app and returns false, yet the adapter
        // keeps the device and uninstall still returns true.
        assertFalse(sk.installApp("7", "http://apps/game.apk", "com.game", "Game", 3));
        assertNotNull(event(4010, null));
        assertFalse(sk.startApp(app));
        assertEquals(app, BaseApplication.push2TVData.get("appDetail"));
        assertEquals(device, sk.getCurrentDevice());
        assertTrue(sk.unInstallApp("com.game"));
    }
}
