/*
 * Calls SKIepgAgent and SKUmsAgent against AppServerStandIn and checks the transport layer's
 * contract through Capture, a RequestListener that records what it receives. Every request goes
 * through call(). It notes the endpoint's request count, fires the request and waits for a
 * callback. It then keeps running briefly before demanding exactly one callback and that onStart
 * ran before the server saw the request. Capture.onStart reads the shared endpoint field, so
 * call() must set it before firing. The tests cover parsed answers and refusals, the error code of
 * each failure kind, settings from BaseApplication, the response cache and UMS box management.
 */
package com.velrevel.transport;

import static org.junit.Assert.*;

import android.os.Looper;

import com.velrevel.ffk.BaseApplication;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.SKServiceAgentConfig;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.framework.util.SKError;
import com.velrevel.transport.iepg.request.GetAssetSrcParameters;
import com.velrevel.transport.iepg.request.GetChannelSrcParameters;
import com.velrevel.transport.iepg.response.AssetSourceJson;
import com.velrevel.transport.iepg.response.ChannelSrcJson;
import com.velrevel.transport.ums.dto.UmsDevice;
import com.velrevel.transport.ums.request.ModifyNickParameters;
import com.velrevel.transport.ums.request.QueryBindingDeviceListParameters;
import com.velrevel.transport.ums.request.UnbindDeviceParameters;
import com.velrevel.transport.ums.response.UmsDeviceListJson;
import com.velrevel.util.DeviceUUID;
import com.velrevel.util.SKSharePerfance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import harness.Harness;
import hosts.AppServerStandIn;
import hosts.AppServerStandIn.Source;

/**
 * IEPG and UMS calls against the app-server stand-in, and the layer's rules: onStart first, one
 * callback on the main thread, a non-zero ret in onComplete, failures in onError, checkResult, cache.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportLayerTest {

    private AppServerStandIn server;
    /**
     * Written by call() before each request and read by Capture.onStart.
     */
    private String endpoint;

    /** What one listener received. */
    private final class Capture extends RequestListener {
        int calls;
        /**
         * Stays -1 if onStart never ran, and call() then reports that as a mismatch.
         */
        int requestsAtStart = -1;
        BaseJsonBean bean;
        SKError error;

        @Override
        public void onStart() {
            // Counting here and comparing with the count taken before the call proves onStart
            // fired before the request arrived.
            requestsAtStart = server.getRequests(endpoint).size();
        }

        @Override
        public void onComplete(BaseJsonBean jsonBean) {
            got(jsonBean, null);
        }

        @Override
        public void onError(SKError e) {
            got(null, e);
        }

        private void got(BaseJsonBean b, SKError e) {
            bean = b;
            error = e;
            calls++;
            // Every callback must arrive on the main looper, and the check runs inside the
            // callback itself.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Harness.appServer();
        Harness.wifi(true);
    }

    @After
    public void tearDown() {
        SKServiceAgentConfig.getInstance().clearCacheUrls(); // the next BaseApplication adds its own
        Harness.stopAll();
    }

    private Capture call(String endpoint, Consumer<RequestListener> request) throws Exception {
        this.endpoint = endpoint;
        Capture c = new Capture();
        int before = server.getRequests(endpoint).size();
        request.accept(c);
        Harness.waitFor("an answer", 10000, () -> c.calls > 0);
        // The extra 60 ms gives a second, unwanted callback the chance to arrive before the count
        // is checked.
        Harness.run(60);
        assertEquals("one callback", 1, c.calls);
        assertEquals("onStart before the request", before, c.requestsAtStart);
        return c;
    }

    private Capture asset(String code) throws Exception {
        GetAssetSrcParameters p = new GetAssetSrcParameters();
        p.setResourceCode(code);
        // The ticket is fixed at T1 so the request parameters can be checked exactly.
        p.setTicket("T1");
        return call("getSrcPlay", l -> SKIepgAgent.getInstance().getAssetSrc(p, l));
    }

    /**
     * Meaningful only on success, because a failed call leaves bean null and the cast chain
     * throws.
     */
    private String assetPkg(String code) throws Exception {
        return ((AssetSourceJson) asset(code).bean).getSources().get(0).getPkgName();
    }

    private Capture channel(String code) throws Exception {
        GetChannelSrcParameters p = new GetChannelSrcParameters();
        p.setResourceCode(code);
        return call("getChannelSrc", l -> SKIepgAgent.getInstance().getChannelSrc(p, l));
    }

    @Test
    public void sourcesAndOfflineRetsOfAssetsAndChannels() throws Exception {
        server.addAssetSource("A1", new Source("Player", "com.player", "http://127.0.0.1/p.apk", "play A1"));
        AssetSourceJson a = (AssetSourceJson) asset("A1").bean;
        assertEquals("com.player play A1", a.getSources().get(0).getPkgName() + " " + a.getSources().get(0).getData().getCmd());
        AppServerStandIn.Received r = server.getRequests("getSrcPlay").get(0);
        assertEquals("GET A1 T1", r.method + " " + r.params.get("resourceCode") + " " + r.params.get("ticket"));
        // A ret-0 answer passes both the one-argument checkResult and the form with a null first
        // argument.
        assertTrue(BaseJsonBean.checkResult(a) && BaseJsonBean.checkResult(null, a));

        server.setAssetOffline("A1", true); // a fresh refusal is not hidden by the cached answer
        BaseJsonBean off = asset("A1").bean;
        // The refusal arrives in onComplete as a parsed bean carrying its ret, not as an error.
        assertEquals(2101, ((AssetSourceJson) off).getRet());
        assertFalse(BaseJsonBean.checkResult(off)); // strict: ret 0 only
        assertTrue(BaseJsonBean.checkResult(null, off)); // lenient: any parsed answer
        assertFalse(BaseJsonBean.checkResult(null) || BaseJsonBean.checkResult(null, null));

        server.addChannelSource("C1", new Source("Live", "com.live", "http://x/l.apk", "live C1"));
        ChannelSrcJson c = (ChannelSrcJson) channel("C1").bean;
        assertEquals("http://x/l.apk", c.getSources().get(0).getData().getAndroidDownloadUrl());
        server.setChannelOffline("C1", true);
        assertEquals(2103, ((ChannelSrcJson) channel("C1").bean).getRet());
    }

    @Test
    public void failuresArriveInOnErrorOnly() throws Exception {
        // An HTTP status becomes the error's ret unchanged, while a body that is not JSON gives
        // BAD_RESPONSE.
        server.setHttpError("getSrcPlay", 500);
        assertEquals(500, asset("A3").error.getRet());
        server.setRawAnswer("getSrcPlay", 200, "not json");
        assertEquals(SKError.BAD_RESPONSE, asset("A3").error.getRet());
        // With Wi-Fi off the call fails with NO_NETWORK and nothing reaches the server.
        Harness.wifi(false);
        assertEquals(SKError.NO_NETWORK, asset("A3").error.getRet());
        // The two requests are the 500 and the raw answer, and the offline call added none.
        assertEquals("nothing sent offline", 2, server.getRequests("getSrcPlay").size());
        Harness.wifi(true);
        // With the server stopped the request cannot connect at all, which gives CONNECT_FAILED.
        server.stop();
        assertEquals(SKError.CONNECT_FAILED, asset("A3").error.getRet());
    }

    @Test
    public void settingsFromBaseApplicationAndTheCache() throws Exception {
        SKServiceAgentConfig config = SKServiceAgentConfig.getInstance();
        // The agent configuration shares the application's SQLite database and uses a 20000 ms
        // timeout.
        assertSame(BaseApplication.mdba.mSQLiteDatabase, config.getSqLiteDatabase());
        assertEquals(20000, config.getTimeout());
        // getSrcPlay is among BaseApplication's addCacheUrls: its last good answer covers failures
        server.addAssetSource("A4", new Source("P", "com.p", "u", "cmd"));
        assertEquals("com.p", assetPkg("A4"));
        server.setHttpError("getSrcPlay", 503);
        // A 503, and later no network, both return the cached A4 answer through onComplete.
        assertEquals("com.p", assetPkg("A4"));
        // Cache entries are per request. A5 was never answered, so its error passes straight
        // through.
        assertEquals(503, asset("A5").error.getRet()); // nothing stored for A5
        Harness.wifi(false);
        assertEquals("com.p", assetPkg("A4"));
        Harness.wifi(true);

        config.addCacheNoUpdateUrls("getChannelSrc"); // answered from the store once cached
        server.addChannelSource("C2", new Source("L", "com.l", "u", "c"));
        // Adding a second source does not change the answer. The cached one-source reply comes
        // back, and only one request ever reached the server.
        assertEquals(1, ((ChannelSrcJson) channel("C2").bean).getSources().size());
        server.addChannelSource("C2", new Source("L2", "com.l2", "u", "c"));
        assertEquals(1, ((ChannelSrcJson) channel("C2").bean).getSources().size());
        assertEquals(1, server.getRequests("getChannelSrc").size());

        SKSharePerfance.getInstance().remove(ServiceType.UMS_URL.getValue()); // default: config.xml
        // Once the stored address is removed, the UMS URL falls back to its default.
        assertEquals("http://127.0.0.1:18080/ums", config.getServiceUrl(ServiceType.UMS_URL));
    }

    @Test
    public void umsListsRenamesAndUnbindsTheBoxesOfThisPhone() throws Exception {
        String phone = DeviceUUID.getDeviceId();
        // Binding box-1 to this phone's id gives the list query exactly one device to return.
        server.addBox("box-1", "1234", "Box");
        server.bindBox(phone, "box-1");
        QueryBindingDeviceListParameters q = new QueryBindingDeviceListParameters();
        q.setId(phone);
        UmsDevice box = ((UmsDeviceListJson) call("queryBindingDeviceList",
                l -> SKUmsAgent.getInstance().queryBindingDeviceList(q, l)).bean).getDevices().get(0);
        assertEquals("box-1 Box", box.getDeviceId() + " " + box.getNickName());

        ModifyNickParameters m = new ModifyNickParameters();
        m.setId(phone);
        m.setDeviceId("box-1");
        m.setNickName("Kitchen");
        // The rename and the unbind both succeed with ret 0 and change the server's records.
        assertEquals(0, call("modifyNick", l -> SKUmsAgent.getInstance().modifyNick(m, l)).bean.getRet());
        assertEquals("Kitchen", server.getNickName("box-1"));
        UnbindDeviceParameters u = new UnbindDeviceParameters();
        u.setId(phone);
        u.setDeviceId("box-1");
        assertEquals(0, call("unbindDevice", l -> SKUmsAgent.getInstance().unbindDevice(u, l)).bean.getRet());
        assertTrue(server.getBoundBoxes(phone).isEmpty());
        // After unbinding, the same rename is refused with ret 1 and its text, delivered through
        // onComplete as a bean.
        BaseJsonBean refused = call("modifyNick", l -> SKUmsAgent.getInstance().modifyNick(m, l)).bean;
        assertEquals("1 not bound", refused.getRet() + " " + refused.getRetInfo());
    }
}
