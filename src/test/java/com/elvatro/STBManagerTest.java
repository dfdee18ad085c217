package com.elvatro;

import static com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest.open;
import static com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest.remember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivityTest;
import com.velrevel.ffk.connectdevice.dialog.InstallRemoteTVDialog;
import com.velrevel.ffk.vod.activity.VodActivity;
import com.velrevel.transport.iepg.dto.PlayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import harness.Harness;
import hosts.SetTopBoxStandIn;

/** A top-level screen reconnects the last box; its install dialog (4010) installs the TV client and pairs. */
@RunWith(RobolectricTestRunner.class)
public class STBManagerTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        new DeviceConnectActivityTest().reset();
    }

    /** The TextView in the tree showing this text, or the EditText for null. */
    private static TextView find(View v, String text) {
        // With null text, any EditText matches whatever it shows; otherwise a TextView, a button
        // included, must show exactly this text.
        if (v instanceof TextView && (text == null ? v instanceof EditText : text.equals(((TextView) v).getText().toString()))) {
            return (TextView) v;
        }
        // Searches depth-first in child order, so the first match in layout order wins; a view
        // that is no ViewGroup skips the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aResumedScreenReconnectsTheLastBoxWhoseInstallDialogInstallsAndPairs() throws Exception {
        Harness.appServer();
        Harness.wifi(true);
        SetTopBoxStandIn box = Harness.box();
        box.setTvClientInstalled(false);
        box.setPairingCode("4321");
        remember("Living room");
        BaseApplication.pauseAutoConnect = true; // a connect screen is showing
        STBManager.getInstance().autoConnectDevice();
        Harness.run(1000);
        // After one second of the paused auto-connect, still no device.
        assertNull(STBManager.getInstance().getCurrentDevice());
        BaseApplication.pauseAutoConnect = false;

        // Opening this screen starts the reconnect that the pause held back.
        VodActivity a = open(VodActivity.class, null);
        Harness.waitFor("the weak connection", 10000, () -> STBManager.getInstance().getCurrentDevice() != null);
        PlayInfo playInfo = new PlayInfo();
        playInfo.setResourceCode("vod-1");
        // play returns false here and the install dialog appears instead of playback.
        assertFalse(STBManager.getInstance().play("com.demo.vod", "Demo", "u", "c", PlayTypeEnum.VOD, a, playInfo, null));
        Harness.waitFor("the install dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof InstallRemoteTVDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, a.getString(R.string.install_tv_ok)).performClick();
        // The first EditText in the dialog tree is the pairing-code field.
        EditText code = (EditText) find(dialog, null);
        // The field's parent becomes visible only after the client is installed; this waits up to
        // 15 seconds.
        Harness.waitFor("the code entry", 15000, () -> ((View) code.getParent()).getVisibility() == View.VISIBLE);
        assertTrue(box.isTvClientInstalled());
        assertTrue(find(dialog, a.getString(R.string.box_xm_requestsessionid)) != null);

        // A wrong code must show the help_box_error text and keep the dialog open for another try.
        code.setText("0000");
        find(dialog, a.getString(R.string.self_confirm)).performClick();
        Harness.waitFor("the wrong code", 5000, () -> find(dialog, a.getString(R.string.help_box_error)) != null);
        code.setText("4321");
        find(dialog, a.getString(R.string.self_confirm)).performClick();
        // With the right code the device ends up paired and keeps the remembered name.
        Harness.waitFor("the connection", 10000, () -> STBManager.getInstance().isTVInstalled());
        assertTrue(box.isPaired());
        assertEquals("Living room", STBManager.getInstance().getCurrentDevice().getName());
    }
}
