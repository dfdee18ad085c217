package com.velrevel.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.SKServiceAgentConfig;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.transport.framework.util.SKError;
import com.velrevel.transport.iepg.db.BookMarkAndFavoriteDBHelper;
import com.velrevel.transport.iepg.request.GetAssetSrcParameters;
import com.velrevel.transport.iepg.request.GetChannelSrcParameters;
import com.velrevel.transport.iepg.response.AssetSourceJson;
import com.velrevel.transport.iepg.response.ChannelSrcJson;
import com.velrevel.transport.url.RequestIepgUrls;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.transport.usercenter.dto.User;
import com.velrevel.util.BookMarkAndFavoriteUtils;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.Session;
import com.velrevel.util.WKUtilConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hosts.AppServerStandIn;

/**
 * The rules of the network layer, against the app-server stand-in: callbacks on the main thread,
 * onStart first, a non-zero ret in onComplete, failures in onError only, both checkResult forms,
 * the response cache, and the local bookmark store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransportLayerTest {

    private AppServerStandIn server;
    private Application app;
    private SQLiteDatabase db;

    /** What one listener received. */
    private static final class Capture extends RequestListener {
        int starts;
        int requestsAtStart = -1;
        BaseJsonBean bean;
        SKError error;
        int calls;
        boolean onMain;
        private final AppServerStandIn server;

        Capture(AppServerStandIn server) {
            this.server = server;
        }

        @Override
        public void onStart() {
            starts++;
            requestsAtStart = server.getRequests().size();
        }

        @Override
        public void onComplete(BaseJsonBean jsonBean) {
            super.onComplete(jsonBean);
            bean = jsonBean;
            calls++;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(SKError e) {
            super.onError(e);
            error = e;
            calls++;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new AppServerStandIn();
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        WKUtilConfig.mContext = app;
        setWifi(true);
        for (Map.Entry<String, String> e : server.getServiceUrls().entrySet()) {
            SKSharePerfance.getInstance().putString(e.getKey(), e.getValue());
        }
        db = SQLiteDatabase.create(null);
        SKServiceAgentConfig config = SKServiceAgentConfig.getInstance();
        config.setContext(app);
        config.setTimeout(5000);
        config.setSqLiteDatabase(db);
        config.clearCacheUrls();
    }

    @After
    public void tearDown() {
        Session.getInstance().setUserInfo(null);
        server.stop();
        db.close();
    }

    private void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the listener got its one callback (and a little longer). */
    private static Capture await(Capture c) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (c.calls == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals("exactly one callback", 1, c.calls);
        assertTrue("callback on the main thread", c.onMain);
        assertEquals(1, c.starts);
        return c;
    }

    private Capture assetSrc(String code) throws InterruptedException {
        GetAssetSrcParameters p = new GetAssetSrcParameters();
        p.setResourceCode(code);
        p.setTicket("T1");
        Capture c = new Capture(server);
        SKIepgAgent.getInstance().getAssetSrc(p, c);
        return await(c);
    }

    @Test
    public void assetSourcesComeFromTheServerOnTheMainThread() throws Exception {
        server.addAssetSource("A1", new AppServerStandIn.Source("Player", "com.example.player",
                "http://127.0.0.1/p.apk", "play A1"));
        Capture c = assetSrc("A1");
        assertEquals(0, c.requestsAtStart);
        assertTrue(BaseJsonBean.checkResult(c.bean));
        AssetSourceJson json = (AssetSourceJson) c.bean;
        assertEquals("com.example.player", json.getSources().get(0).getPkgName());
        assertEquals("play A1", json.getSources().get(0).getData().getCmd());
        AppServerStandIn.Received r = server.getRequests(RequestIepgUrls.GET_ASSET_SRC.getValue()).get(0);
        assertEquals("GET", r.method);
        assertEquals("A1", r.params.get("resourceCode"));
        assertEquals("T1", r.params.get("ticket"));
    }

    @Test
    public void offlineResourcesArriveInOnCompleteWithTheirRet() throws Exception {
        server.setAssetOffline("A2", true);
        Capture c = assetSrc("A2");
        assertEquals(2101, c.bean.getRet());
        assertTrue(c.bean instanceof AssetSourceJson);
        assertFalse(BaseJsonBean.checkResult(c.bean));
        assertTrue(BaseJsonBean.checkResult(null, c.bean));

        server.addChannelSource("C1", new AppServerStandIn.Source("Live", "com.example.live", "http://x/l.apk", "live C1"));
        GetChannelSrcParameters p = new GetChannelSrcParameters();
        p.setResourceCode("C1");
        Capture ok = new Capture(server);
        SKIepgAgent.getInstance().getChannelSrc(p, ok);
        ChannelSrcJson json = (ChannelSrcJson) await(ok).bean;
        assertEquals("http://x/l.apk", json.getSources().get(0).getData().getAndroidDownloadUrl());

        server.setChannelOffline("C1", true);
        Capture off = new Capture(server);
        SKIepgAgent.getInstance().getChannelSrc(p, off);
        assertEquals(2103, await(off).bean.getRet());
        assertTrue(off.bean instanceof ChannelSrcJson);
    }

    @Test
    public void checkResultForms() {
        BaseJsonBean b = new BaseJsonBean();
        assertEquals(-1, b.getRet());
        assertFalse(BaseJsonBean.checkResult(b));
        assertTrue(BaseJsonBean.checkResult(null, b));
        b.setRet(0);
        assertTrue(BaseJsonBean.checkResult(b));
        assertFalse(BaseJsonBean.checkResult(null));
        assertFalse(BaseJsonBean.checkResult(null, null));
    }

    @Test
    public void failuresArriveInOnErrorOnly() throws Exception {
        server.setHttpError("getSrcPlay", 500);
        Capture c = assetSrc("A3");
        assertNull(c.bean);
        assertEquals(500, c.error.getRet());

        server.setRawAnswer("getSrcPlay", 200, "not json");
        assertEquals(SKError.BAD_RESPONSE, assetSrc("A3").error.getRet());

        server.setRawAnswer("getSrcPlay", 200, "");
        assertEquals(SKError.BAD_RESPONSE, assetSrc("A3").error.getRet());

        setWifi(false);
        assertNull(NetworkUtil.getNetworkType(app));
        Capture offline = assetSrc("A3");
        assertEquals(SKError.NO_NETWORK, offline.error.getRet());
        assertEquals("nothing sent while offline", offline.requestsAtStart, server.getRequests().size());

        setWifi(true);
        assertEquals(Integer.valueOf(ConnectivityManager.TYPE_WIFI), NetworkUtil.getNetworkType(app));
        server.stop();
        assertEquals(SKError.CONNECT_FAILED, assetSrc("A3").error.getRet());
    }

    @Test
    public void cachedUrlsAnswerFromTheStoreWhenTheNetworkFails() throws Exception {
        SKServiceAgentConfig.getInstance().addCacheUrls(RequestIepgUrls.GET_ASSET_SRC.getValue());
        server.addAssetSource("A4", new AppServerStandIn.Source("P", "com.p", "u", "cmd"));
        assertTrue(BaseJsonBean.checkResult(assetSrc("A4").bean));

        server.setHttpError("getSrcPlay", 503);
        Capture cached = assetSrc("A4");
        assertNull(cached.error);
        assertEquals("com.p", ((AssetSourceJson) cached.bean).getSources().get(0).getPkgName());
        assertEquals(503, assetSrc("A5").error.getRet()); // nothing stored for A5

        server.clearForcedAnswers();
        server.setAssetOffline("A4", true);
        assertEquals(2101, assetSrc("A4").bean.getRet()); // a fresh answer is never hidden
    }

    @Test
    public void noUpdateUrlsAreAnsweredFromTheStoreOnceCached() throws Exception {
        SKServiceAgentConfig.getInstance().addCacheNoUpdateUrls(RequestIepgUrls.GET_CHANNEL_SRC.getValue());
        server.addChannelSource("C2", new AppServerStandIn.Source("L", "com.l", "u", "c"));
        GetChannelSrcParameters p = new GetChannelSrcParameters();
        p.setResourceCode("C2");
        Capture first = new Capture(server);
        SKIepgAgent.getInstance().getChannelSrc(p, first);
        assertEquals(1, ((ChannelSrcJson) await(first).bean).getSources().size());

        server.addChannelSource("C2", new AppServerStandIn.Source("L2", "com.l2", "u", "c"));
        Capture second = new Capture(server);
        SKIepgAgent.getInstance().getChannelSrc(p, second);
        assertEquals(1, ((ChannelSrcJson) await(second).bean).getSources().size());
        assertEquals(1, server.getRequests("getChannelSrc").size());
    }

    @Test
    public void defaultAddressesComeFromConfigXml() {
        SKSharePerfance.getInstance().remove(ServiceType.UMS_URL.getValue());
        assertEquals("http://127.0.0.1:18080/ums",
                SKServiceAgentConfig.getInstance().getServiceUrl(ServiceType.UMS_URL));
        SKServiceAgentConfig.getInstance().setContext(app);
        assertEquals("http://127.0.0.1:18080/ums",
                SKSharePerfance.getInstance().getString(ServiceType.UMS_URL.getValue(), ""));
        assertEquals(server.getEpgUrl(), SKServiceAgentConfig.getInstance().getServiceUrl(ServiceType.EPG_URL));
    }

    @Test
    public void bookmarkStoreKeysOnObjIdAndCode() {
        BookMarkAndFavoriteDBHelper h = new BookMarkAndFavoriteDBHelper(db);
        BookMarkAndFavorite vod = new BookMarkAndFavorite();
        vod.setObjId("A1");
        vod.setHistoryType("3");
        vod.setType("vod");
        vod.setName("Film");
        h.saveOrUpdateBookmarkOrFavorite(vod);
        h.saveOrUpdateBookmarkOrFavorite(new BookMarkAndFavorite(vod, "2", "vod"));
        h.saveOrUpdateBookmarkOrFavorite(null);
        assertEquals(2, h.findAllBookmarkOrFavorites().size());

        BookMarkAndFavorite flagged = new BookMarkAndFavorite(vod, "3", "vod");
        flagged.setVodUploading(1);
        h.saveOrUpdateBookmarkOrFavorite(flagged);
        List<BookMarkAndFavorite> rows = h.findBookmarkOrFavorites("3");
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getVodUploading());
        assertEquals("Film", rows.get(0).getName());

        h.deleteBookmarkOrFavorite(new BookMarkAndFavorite(vod, "2", "vod"));
        assertEquals(1, h.findAllBookmarkOrFavorites().size());
        assertEquals(0, h.findBookmarkOrFavorites("2").size());
    }

    /** Runs the main looper until the server got this many requests, then a little longer. */
    private void awaitRequests(String endpoint, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.getRequests(endpoint).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(count, server.getRequests(endpoint).size());
    }

    private static BookMarkAndFavorite row(String objId, String code) {
        BookMarkAndFavorite b = new BookMarkAndFavorite();
        b.setObjId(objId);
        b.setHistoryType(code);
        b.setName("name " + objId);
        return b;
    }

    @Test
    public void localRowsAreUploadedThenDeletedKeptOrFlagged() throws Exception {
        BookMarkAndFavoriteDBHelper h = new BookMarkAndFavoriteDBHelper(db);
        BaseApplication.bookMarkAndFavoriteDBHelper = h;
        for (int code = 0; code <= 6; code++) {
            h.saveOrUpdateBookmarkOrFavorite(row("obj" + code, String.valueOf(code)));
        }
        User user = new User("u1", "ticket-1");
        new BookMarkAndFavoriteUtils().updateLocalData(user); // logged out: nothing is sent
        Thread.sleep(200);
        assertEquals(0, server.getRequests().size());

        Session.getInstance().setUserInfo(user);
        server.setRet("favorite_create", 1, "refused");
        new BookMarkAndFavoriteUtils().updateLocalData(user);
        awaitRequests("bookmark_create", 4);
        awaitRequests("favorite_create", 3);
        for (AppServerStandIn.Received r : server.getRequests()) {
            assertEquals("GET", r.method);
            assertEquals("ticket-1", r.params.get("ticket"));
        }
        // bookmarks 0, 2, 6 go whatever the answer, 4 on ret 0; refused favorites stay
        assertEquals(Arrays.asList("obj1", "obj3", "obj5"), objIds(h.findAllBookmarkOrFavorites()));

        server.clearForcedAnswers();
        new BookMarkAndFavoriteUtils().updateLocalData(user);
        awaitRequests("favorite_create", 6);
        List<BookMarkAndFavorite> left = h.findAllBookmarkOrFavorites();
        assertEquals(Arrays.asList("obj3"), objIds(left)); // the VOD favorite is kept, flagged
        assertEquals(1, left.get(0).getVodUploading());
        assertEquals("name obj3", left.get(0).getName());
        assertEquals(3, server.getFavorites().size());

        new BookMarkAndFavoriteUtils().updateLocalData(user); // a flagged row is not sent again
        Thread.sleep(300);
        assertEquals(6, server.getRequests("favorite_create").size());
    }

    private static List<String> objIds(List<BookMarkAndFavorite> rows) {
        List<String> ids = new java.util.ArrayList<String>();
        for (BookMarkAndFavorite b : rows) {
            ids.add(b.getObjId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }
}
