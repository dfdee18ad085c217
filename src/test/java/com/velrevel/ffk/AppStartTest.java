package com.velrevel.ffk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import harness.Harness;

/** The application starts and the launcher screen shows its title and its Wi-Fi line. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        STBManager.getInstance().stopSearchDevice();
        Harness.stopAll();
    }

    @Test
    public void applicationStartsAndLauncherShowsTitleAndWifi() throws Exception {
        assertTrue(Harness.app() instanceof BaseApplication);
        assertNotNull(BaseApplication.mdba.mSQLiteDatabase);
        Harness.appServer();
        Harness.wifi(true);
        DeviceConnectActivity activity = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.holder_com_tv_title);
        // Without a connected device the title tells so (showChoiceDevice).
        assertEquals(activity.getString(R.string.self_unlink_device), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        TextView wifi = activity.findViewById(R.id.tv_wifi_name);
        assertEquals(activity.getString(R.string.connect_device_link_wifi) + Harness.WIFI_SSID, wifi.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_device_loading).getVisibility());
    }
}
