/*
 * Tests the set-top box search on the Wi-Fi subnet and how found boxes are merged into
 * STBManager's device list. The harness stands up a box on loopback, and extra ServerSockets play
 * boxes on other ports. The tests drive the search through STBManager, DeviceRC and NetTool
 * directly, and feed SKDeviceAdapter hand-made devices. They then read back the shared device list
 * or NetTool's static address set. State held by the singletons is reset after each test.
 */
package com.elvatro.stbadapte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.sk.device.DeviceRC;
import com.elvatro.stbadapte.sk.tvengine.util.NetTool;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest;
import com.velrevel.transport.framework.enums.FFKDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import harness.Harness;

/** The box search over the Wi-Fi subnet (DeviceRC, the chained scans, NetTool), and how a box seen on several ports is kept. */
@RunWith(RobolectricTestRunner.class)
public class SKDeviceSearchTest {

    @After
    public void tearDown() {
        // STBManager and SKDeviceAdapter are singletons reached through getInstance, so their
        // state outlives a test; the reset kept in DeviceConnectActivityTest runs after each one.
        new DeviceConnectActivityTest().reset();
    }

    /**
     * Walks the shared device list and returns the first entry whose ip and port both match
     * exactly, or null when none does.
     */
    private static Device found(String ip, String port) {
        for (Device d : STBManager.getInstance().getDeviceList()) {
            if (d.getIp().equals(ip) && d.getPort().equals(port)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void theSearchScansTheSubnetThenTheChainedPorts() throws Exception {
        Harness.wifi(true);
        Harness.box();
        // A box answering only on a port of the second, chained scan (5001, 5555, 12345).
        ServerSocket qipo = new ServerSocket(12345, 5, InetAddress.getByName("127.0.0.6"));
        // The socket is closed when the harness stops, so the port is free for later tests.
        Harness.onStop(() -> {
            try {
                qipo.close();
            } catch (Exception ignored) {
            }
        });
        // Starts the full search, which runs its scans in the background while the waits below
        // poll the device list.
        STBManager.getInstance().searchDevice(30000);
        // The harness box on port 10080 is found by the first scan, so it should show up within 5
        // s.
        Harness.waitFor("the box", 5000, () -> found(Harness.BOX_HOST, "10080") != null);
        // Port 12345 is only probed by the chained scan that follows the first one, hence the
        // longer 15 s wait.
        Harness.waitFor("the chained scan", 15000, () -> found("127.0.0.6", "12345") != null);
        // The device type is set from the port that answered, so a box reached only on 12345 gets
        // that port's type string.
        assertEquals("qipo devtype", found("127.0.0.6", "12345").getSkDeviceType());
    }

    @Test
    public void deviceRcReportsTheOpenBoxPortsThenEndUnlessStopped() throws Exception {
        Harness.box();
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        DeviceRC.setList(null, null, null, false);
        // The callback gets each open host and port; the end of a scan is reported as the pair
        // "end" and 0.
        DeviceRC.reStart("127.0.0.1", (ip, port) -> got.add(ip + ":" + port));
        Harness.waitFor("the end of the scan", 10000, () -> got.contains("end:0"));
        assertTrue(got.toString(), got.contains(Harness.BOX_HOST + ":10080"));
        // The end marker must be the last report, after every open port.
        assertEquals("end:0", got.get(got.size() - 1));
        got.clear();
        DeviceRC.reStart("127.0.0.1", (ip, port) -> got.add(ip + ":" + port));
        // A second scan is stopped straight away; the 2 s run below shows that a stopped scan
        // never reports its end.
        STBManager.getInstance().stopSearchDevice();
        Harness.run(2000);
        assertFalse(got.toString(), got.contains("end:0"));
    }

    @Test
    public void netToolScanRecordsTheHostsWithAnOpenPort() throws Exception {
        Harness.box();
        // setIp is static and shared, so it is emptied first; otherwise an earlier test's hosts
        // would satisfy the wait.
        NetTool.setIp.clear();
        // The phone's address as its Wi-Fi interface would give it (kept on loopback here).
        new NetTool(Harness.app()) {
            @Override
            public String getLocAddress() {
                return "127.0.0.1";
            }
        }.scan();
        // The scan walks the subnet of the overridden local address and adds each host with an
        // open port to setIp.
        Harness.waitFor("the box recorded", 20000, () -> NetTool.setIp.contains(Harness.BOX_HOST));
        // An address with no listener must not be recorded.
        assertFalse(NetTool.setIp.contains("127.0.0.9"));
    }

    private static Device scanned(String port, String type) {
        Device d = new Device(null, "127.0.0.7", null, FFKDeviceType.SKBOX);
        d.setPort(port);
        d.setSkDeviceType(type);
        // Only the one type string compared here sets the isir flag.
        d.setIsir("Xiaomi".equals(type));
        SKDeviceAdapter.getInstance().addDevice(d);
        return d;
    }

    @Test
    public void aBoxSeenOnSeveralPortsKeepsItsHighestPriorityPort() {
        // The same host is reported on 5555, then 10080, then 5555 again; the later 5555 report
        // must not replace the 10080 entry.
        scanned("5555", "adb devtype");
        scanned("10080", "belnelia devtype");
        scanned("5555", "adb devtype");
        assertEquals("belnelia devtype", found("127.0.0.7", "10080").getSkDeviceType());
        // The 6095 report displaces 10080, and the later 10079 report does not displace 6095.
        scanned("6095", "Xiaomi");
        scanned("10079", "adb devtype");
        Device d = found("127.0.0.7", "6095");
        // The model is the type string in lower case.
        assertEquals("xiaomi", d.getModel());
        assertTrue(d.isir());
        // Every report shares one ip, so the list holds a single merged entry.
        assertEquals(1, STBManager.getInstance().getDeviceList().size());
    }
}
