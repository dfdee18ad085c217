/*
 * Tests that a connectivity broadcast rebuilds the phone's TV server on the current address: it
 * records the server's address, turns Wi-Fi on in the harness and sends CONNECTIVITY_ACTION. It
 * then waits for the address to change and opens a socket to the new port.
 */
package com.elvatro.stbadapte.sk.tvengine.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.elvatro.stbadapte.sk.tvengine.STBHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import harness.Harness;

/** A Wi-Fi change rebuilds the phone's TV server (where the box reports installs) on the new address. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void wifiChangeRebuildsTheTvServer() throws Exception {
        // The same TVServer object is kept, and its address is read again after the broadcast.
        STBHelperManager.TVServer server = STBHelperManager.getInstance().getTVServer();
        String before = server.getAddress();
        Harness.wifi(true);
        Harness.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.waitFor("rebuilt", 5000, () -> !before.equals(server.getAddress()));
        String address = server.getAddress();
        assertTrue(address, address.startsWith("127.0.0.1:"));
        new Socket("127.0.0.1", Integer.parseInt(address.substring(10))).close();
    }
}
