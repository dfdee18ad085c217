/*
 * Checks DeviceUUID.getDeviceId's choice of id: a saved id first, then Wi-Fi MAC, IMEI, SIM serial
 * and finally a random UUID. The chosen id is saved both as a file name in the "uuid" folder on
 * external storage and under the "uuid" preference. sources() sets the three hardware values
 * through Robolectric shadows, and forget() clears both saved copies so the next call reads the
 * hardware again. The final steps show that a saved id wins over usable hardware, and that the
 * folder is rebuilt from the preference when deleted.
 */
package com.velrevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

import harness.Harness;

/** The device id: saved id, else Wi-Fi MAC, IMEI, SIM serial, random UUID; saved for next time. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUUIDTest {

    private static void sources(String mac, String imei, String sim) {
        Context ctx = Harness.app();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(imei);
        shadowOf(tm).setSimSerialNumber(sim);
    }

    private static File folder() {
        return new File(FileUtils.getExternalStoragePath() + "/uuid/");
    }

    private static void forget() {
        SKDirUtil.deleteAll(folder().getPath());
        SKSharePerfance.getInstance().remove("uuid");
    }

    @Test
    public void idComesFromFirstUsableSourceAndStaysTheSame() {
        // Storage and phone-state permissions let the id be read from telephony and saved to the
        // folder.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        sources("a4:5e:60:11:22:33", "861234567890123", "89860012345678901234");
        assertEquals("a4:5e:60:11:22:33", DeviceUUID.getDeviceId());
        // The id is the name of the file written in the folder.
        assertEquals("a4:5e:60:11:22:33", folder().listFiles()[0].getName());
        assertEquals("a4:5e:60:11:22:33", SKSharePerfance.getInstance().getString("uuid", ""));

        forget();
        // "0" is not a usable MAC, so the IMEI is taken.
        sources("0", "861234567890123", "89860012345678901234");
        assertEquals("861234567890123", DeviceUUID.getDeviceId());

        forget(); // seven zeros in a row and blanks are no id
        sources(" ", "860000000123456", "89860012345678901234");
        assertEquals("89860012345678901234", DeviceUUID.getDeviceId());

        forget();
        // No usable source remains, so a lowercase 8-4-4-4-12 hex UUID is generated.
        sources(null, "", "0");
        String random = DeviceUUID.getDeviceId();
        assertTrue(random.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));

        // The saved id wins over the hardware, from the folder or else the preference.
        sources("a4:5e:60:11:22:33", "861234567890123", null);
        assertEquals(random, DeviceUUID.getDeviceId());
        // With only the preference left, the same id is returned, and the last assertion shows it
        // is written back to the folder.
        SKDirUtil.deleteAll(folder().getPath());
        assertEquals(random, DeviceUUID.getDeviceId());
        assertEquals(random, folder().listFiles()[0].getName());
    }
}
