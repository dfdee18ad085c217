/*
 * Checks that removeDuplicate thins Device lists by IP, and that remembered boxes are saved,
 * looked up by IP and removed.
 */
package com.elvatro.dlna.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.velrevel.transport.framework.enums.FFKDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Remembered boxes and the de-duplication of device lists. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void removeDuplicateKeepsTheFirstDeviceOfEachIp() {
        Device a = new Device("a", "127.0.0.5", null, null);
        Device b = new Device("b", "127.0.0.6", null, null);
        // The list holds a, b, c (same IP as a) and b again; both c and the second b go, leaving a
        // then b as the same instances.
        List<Device> list = new ArrayList<>(Arrays.asList(a, b, new Device("c", "127.0.0.5", null, null), b));
        Device.removeDuplicate(list);
        assertEquals(2, list.size());
        assertSame(a, list.get(0));
        assertSame(b, list.get(1));
    }

    @Test
    public void aSavedBoxRoundTripsAndTheLastSavedIsTheHistoryDevice() {
        Device d = new Device("Living room", "127.0.0.5", null, FFKDeviceType.SKBOX);
        d.setPort("10080");
        d.setSkDeviceType("belnelia devtype");
        d.setIrType("adb devtype");
        d.setIsir(true);
        d.setModel("m1");
        d.setBoosLink(true);
        d.setTVInstalled(true);
        // The later save, Bedroom, becomes the history device, for getSaveHistoryDevice and for
        // getMainSaveHistoryDevice alike.
        d.saveHistoryDevice();
        new Device("Bedroom", "127.0.0.6", null, FFKDeviceType.SKBOX).saveHistoryDevice();

        // The box read back by IP must print like the one saved, as far as toString shows the
        // fields set above.
        assertEquals(d.toString(), new Device().getSaveDevice("127.0.0.5").toString());
        assertEquals("Bedroom", new Device().getSaveHistoryDevice().getName());
        assertEquals("Bedroom", new Device().getMainSaveHistoryDevice().getName());
        // Removing the history device deletes Bedroom from history and from lookup by IP, while
        // the earlier Living room entry stays.
        new Device().getSaveHistoryDevice().removeHistoryDevice();
        assertNull(new Device().getSaveHistoryDevice());
        assertNull(new Device().getSaveDevice("127.0.0.6"));
        assertEquals(d.toString(), new Device().getSaveDevice("127.0.0.5").toString());
    }
}
