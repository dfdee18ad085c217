package com.elvatro.multiscreen.easysyn;

import static com.elvatro.stbadapte.MMKDeviceAdapterTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import com.elvatro.been.IDFProtocolData;
import com.elvatro.easycontrol.syn.YFPCommand;
import com.elvatro.multiscreen.momokan.HeartbeatManager;
import com.elvatro.stbadapte.MMKDeviceAdapter;
import com.elvatro.stbadapte.MMKDeviceAdapterTest;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.transport.appstore.dto.AppDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import harness.Harness;
import hosts.MmkTvStandIn;

/** What the TV sends over the UDP link reaches the app; the YFP link sends where the heartbeat says. */
@RunWith(RobolectricTestRunner.class)
public class DataSendAndReceiveTest {

    @After
    public void tearDown() {
        Harness.stopAll();
    }

    @Test
    public void heartbeatsAndTvStatusReachTheApp() throws Exception {
        MmkTvStandIn tv = MMKDeviceAdapterTest.setUpTv();
        // Port 0 lets the system pick a free port, so the test needs no fixed one; the socket
        // stands in for the YFP side.
        DatagramSocket yfp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Harness.onStop(yfp::close);
        // The heartbeat text gives the YFP ip and port; the app stores them in
        // BaseApplication.yfpInfo.
        tv.setHeartbeatData("easyheartbeat&yfpip=127.0.0.1&yfpport=" + yfp.getLocalPort());
        MMKDeviceAdapterTest.connect(tv);
        Harness.waitFor("the YFP address", 5000, () -> BaseApplication.yfpInfo != null);
        assertEquals("127.0.0.1", BaseApplication.yfpInfo.getYfpIp());
        YFPDataSendAndReceive.getInstance().sendMsgToTV(new YFPCommand("fingernum=0", "easysensor"));
        yfp.setSoTimeout(5000);
        DatagramPacket p = new DatagramPacket(new byte[100], 100);
        yfp.receive(p);
        // 11 is the byte length of "fingernum=0", so the frame reaches the socket whole.
        assertEquals("easysensor\n11\nfingernum=0", new String(p.getData(), 0, p.getLength()));

        AppDetail game = MMKDeviceAdapterTest.game();
        MMKDeviceAdapter.getInstance().startApp(Harness.app(), game);
        tv.sendData("easyplay", "play", "position=10&x=1");
        // The easyplay data arrives as event 7008, and its IDFProtocolData keeps the param
        // unchanged.
        Harness.waitFor("7008", 5000, () -> event(7008) != null);
        assertEquals("position=10&x=1", ((IDFProtocolData) event(7008).getObject()).getParam());
        tv.sendData("easyapp", "play", "toppackage=com.game");
        Harness.waitFor("7007", 5000, () -> event(7007) != null);
        // A top package that belongs to the started game keeps the game as the object open on the
        // TV.
        assertSame(game, BaseApplication.getInstance().getCurOpendOnTVObj());
        tv.sendData("easyapp", "play", "toppackage=com.other");
        // A different top package clears it.
        Harness.waitFor("closed on the TV", 5000, () -> BaseApplication.getInstance().getCurOpendOnTVObj() == null);
        // With nothing open, TV data is skipped and the heartbeat answers are still read.
        tv.sendData("easyplay", "play", "position=11");
        // Five seconds pass; heartReceiveCounter must stay under 3 during them.
        Harness.run(5000);
        assertTrue(HeartbeatManager.heartReceiveCounter < 3);
        // Disconnecting ends the receive loop.
        Thread loop = ((SlideDataSendAndReceive) getField(MMKDeviceAdapter.getInstance(), "slideSend")).mReceiverThread;
        // The receive thread read from the adapter's slideSend must end within five seconds of
        // disconnecting.
        MMKDeviceAdapter.getInstance().disconnectDevice();
        loop.join(5000);
        assertFalse(loop.isAlive());
    }

    /** Keys sent one after another across the heartbeat thread's sends all reach the TV. */
    @Test
    public void commandsSentBesideTheHeartbeatAreNotLost() throws Exception {
        MmkTvStandIn tv = MMKDeviceAdapterTest.setUpTv();
        MMKDeviceAdapterTest.connect(tv);
        int beats = tv.getHeartbeatCount();
        Harness.waitFor("a heartbeat", 5000, () -> tv.getHeartbeatCount() > beats);
        // Keys are sent until three more heartbeats have gone out, or until 150 keys, whichever
        // comes first; each doControl must report success.
        int sent = 0;
        while (tv.getHeartbeatCount() < beats + 3 && sent < 150) {
            assertTrue(MMKDeviceAdapter.getInstance().doControl(++sent, false));
        }
        // The TV must read the keys back in order, each once, none lost among the heartbeat sends.
        for (int key = 1; key <= sent; key++) {
            MMKDeviceAdapterTest.next(tv, "easykey:keycode=" + key);
        }
    }
}
