package com.velrevel.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
 * The network layer against the app-server stand-in: the IEPG and UMS calls, callbacks on the main
 * thread after onStart, a non-zero ret in onComplete, failures in onError only, both checkResult
 * forms, and the response cache as BaseApplication configures it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportLayerTest {

    private AppServerStandIn server;

    /** What one listener received. */
    private final class Capture extends RequestListener {
        final String endpoint;
        int calls;
        int requestsAtStart = -1;
        boolean onMain;
        BaseJsonBean bean;
        SKError error;

        Capture(String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public void onStart() {
            requestsAtStart = server.getRequests(endpoint).size();
        }

        @Override
        public void onComplete(BaseJsonBean jsonBean) {
            bean = jsonBean;
            done();
        }

        @Override
        public void onError(SKError e) {
            error = e;
            done();
        }

        private void done() {
            calls++;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Harness.appServer();
        Harness.wifi(true);
    }

    @After
    public void tearDown() {
        SKServiceAgentConfig.getInstance().clearCacheUrls(); // the next BaseApplication registers its own
        Harness.stopAll();
    }

    private Capture call(String endpoint, Consumer<RequestListener> request) throws Exception {
        Capture c = new Capture(endpoint);
        int before = server.getRequests(endpoint).size();
        request.accept(c);
        Harness.waitFor("an answer", 10000, () -> c.calls > 0);
        Harness.run(60);
        assertEquals("exactly one callback", 1, c.calls);
        assertTrue("callback on the main thread", c.onMain);
        assertEquals("onStart before the request", before, c.requestsAtStart);
        return c;
    }

    private Capture asset(String code) throws Exception {
        GetAssetSrcParameters p = new GetAssetSrcParameters();
        p.setResourceCode(code);
        p.setTicket("T1");
        return call("getSrcPlay", l -> SKIepgAgent.getInstance().getAssetSrc(p, l));
    }

    private Capture channel(String code) throws Exception {
        GetChannelSrcParameters p = new GetChannelSrcParameters();
        p.setResourceCode(code);
        return call("getChannelSrc", l -> SKIepgAgent.getInstance().getChannelSrc(p, l));
    }

    @Test
    public void sourcesAndOfflineRetsOfAssetsAndChannels() throws Exception {
        server.addAssetSource("A1", new Source("Player", "com.example.player", "http://127.0.0.1/p.apk", "play A1"));
        AssetSourceJson a = (AssetSourceJson) asset("A1").bean;
        assertEquals("com.example.player", a.getSources().get(0).getPkgName());
        assertEquals("play A1", a.getSources().get(0).getData().getCmd());
        AppServerStandIn.Received r = server.getRequests("getSrcPlay").get(0);
        assertEquals("GET A1 T1", r.method + " " + r.params.get("resourceCode") + " " + r.params.get("ticket"));
        assertTrue(BaseJsonBean.checkResult(a) && BaseJsonBean.checkResult(null, a));

        server.setAssetOffline("A1", true); // a fresh refusal is not hidden by the cached answer
        BaseJsonBean off = asset("A1").bean;
        assertTrue(off instanceof AssetSourceJson);
        assertEquals(2101, off.getRet());
        assertFalse(BaseJsonBean.checkResult(off)); // strict: ret 0 only
        assertTrue(BaseJsonBean.checkResult(null, off)); // lenient: any parsed answer
        assertFalse(BaseJsonBean.checkResult(null) || BaseJsonBean.checkResult(null, null));

        server.addChannelSource("C1", new Source("Live", "com.example.live", "http://x/l.apk", "live C1"));
        ChannelSrcJson c = (ChannelSrcJson) channel("C1").bean;
        assertEquals("http://x/l.apk", c.getSources().get(0).getData().getAndroidDownloadUrl());
        server.setChannelOffline("C1", true);
        BaseJsonBean coff = channel("C1").bean;
        assertTrue(coff instanceof ChannelSrcJson);
        assertEquals(2103, coff.getRet());
    }

    @Test
    public void failuresArriveInOnErrorOnly() throws Exception {
        server.setHttpError("getSrcPlay", 500);
        Capture c = asset("A3");
        assertNull(c.bean);
        assertEquals(500, c.error.getRet());
        server.setRawAnswer("getSrcPlay", 200, "not json");
        assertEquals(SKError.BAD_RESPONSE, asset("A3").error.getRet());
        server.setRawAnswer("getSrcPlay", 200, "");
        assertEquals(SKError.BAD_RESPONSE, asset("A3").error.getRet());
        Harness.wifi(false);
        assertEquals(SKError.NO_NETWORK, asset("A3").error.getRet());
        assertEquals("nothing sent offline", 3, server.getRequests("getSrcPlay").size());
        Harness.wifi(true);
        server.stop();
        assertEquals(SKError.CONNECT_FAILED, asset("A3").error.getRet());
    }

    @Test
    public void settingsFromBaseApplicationAndTheCache() throws Exception {
        SKServiceAgentConfig config = SKServiceAgentConfig.getInstance();
        assertSame(BaseApplication.mdba.mSQLiteDatabase, config.getSqLiteDatabase());
        assertEquals(20000, config.getTimeout());
        // getSrcPlay is one of BaseApplication's addCacheUrls: its last good answer covers failures
        server.addAssetSource("A4", new Source("P", "com.p", "u", "cmd"));
        assertEquals(0, asset("A4").bean.getRet());
        server.setHttpError("getSrcPlay", 503);
        assertEquals("com.p", ((AssetSourceJson) asset("A4").bean).getSources().get(0).getPkgName());
        assertEquals(503, asset("A5").error.getRet()); // nothing stored for A5
        Harness.wifi(false);
        assertEquals("com.p", ((AssetSourceJson) asset("A4").bean).getSources().get(0).getPkgName());
        Harness.wifi(true);

        config.addCacheNoUpdateUrls("getChannelSrc"); // answered from the store once cached
        server.addChannelSource("C2", new Source("L", "com.l", "u", "c"));
        assertEquals(1, ((ChannelSrcJson) channel("C2").bean).getSources().size());
        server.addChannelSource("C2", new Source("L2", "com.l2", "u", "c"));
        assertEquals(1, ((ChannelSrcJson) channel("C2").bean).getSources().size());
        assertEquals(1, server.getRequests("getChannelSrc").size());

        SKSharePerfance.getInstance().remove(ServiceType.UMS_URL.getValue()); // default: config.xml
        assertEquals("http://127.0.0.1:18080/ums", config.getServiceUrl(ServiceType.UMS_URL));
    }

    @Test
    public void umsListsRenamesAndUnbindsTheBoxesOfThisPhone() throws Exception {
        String phone = DeviceUUID.getDeviceId();
        server.addBox("box-1", "1234", "Box");
        server.bindBox(phone, "box-1");
        QueryBindingDeviceListParameters q = new QueryBindingDeviceListParameters();
        q.setId(phone);
        UmsDeviceListJson list = (UmsDeviceListJson) call("queryBindingDeviceList", l -> SKUmsAgent.getInstance().queryBindingDeviceList(q, l)).bean;
        assertEquals("box-1 Box", list.getDevices().get(0).getDeviceId() + " " + list.getDevices().get(0).getNickName());

        ModifyNickParameters m = new ModifyNickParameters();
        m.setId(phone);
        m.setDeviceId("box-1");
        m.setNickName("Kitchen");
        assertEquals(0, call("modifyNick", l -> SKUmsAgent.getInstance().modifyNick(m, l)).bean.getRet());
        assertEquals("Kitchen", server.getNickName("box-1"));

        UnbindDeviceParameters u = new UnbindDeviceParameters();
        u.setId(phone);
        u.setDeviceId("box-1");
        assertEquals(0, call("unbindDevice", l -> SKUmsAgent.getInstance().unbindDevice(u, l)).bean.getRet());
        assertTrue(server.getBoundBoxes(phone).isEmpty());
        BaseJsonBean refused = call("modifyNick", l -> SKUmsAgent.getInstance().modifyNick(m, l)).bean;
        assertEquals("1 not bound", refused.getRet() + " " + refused.getRetInfo());
    }
}
