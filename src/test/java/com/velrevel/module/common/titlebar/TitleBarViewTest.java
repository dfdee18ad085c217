/*
 * Checks the shared TitleBarView as hosted by SelfActivity. Each button must start its screen,
 * back must finish the activity, and the network bar must follow Wi-Fi state on resume.
 * setActivityType must switch which controls show, and the connect-device text must pick its icon.
 * assertOpens clicks a view and compares the next intent recorded by the ShadowActivity, so each
 * check uses up one started intent and must directly follow its own click.
 */
package com.velrevel.module.common.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velrevel.enums.ActivityTypeEnum;
import com.velrevel.ffk.R;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity2;
import com.velrevel.ffk.connectdevice.activity.DeviceHelpMethodActivity;
import com.velrevel.ffk.discover.activity.DiscoveryActivity;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.search.activity.SearchMainActivity;
import com.velrevel.ffk.usercenter.activity.SelfActivity;
import com.velrevel.ffk.usercenter.activity.SelfMsgActivity;
import com.velrevel.module.qrcode.activity.CaptureActivity;
import com.velrevel.module.qrcode.activity.CaptureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import harness.Harness;

/** The common title bar on a plain screen: its buttons, the network bar and its layouts. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarViewTest {

    /**
     * If the click started nothing, getNextStartedActivity yields null and this fails with a
     * NullPointerException rather than an assertion message.
     */
    private static void assertOpens(ShadowActivity shadow, View button, Class<?> screen) {
        button.performClick();
        Intent started = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreensAndBackCloses() {
        SelfActivity activity = Robolectric.buildActivity(SelfActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The hosting screen supplies its own title, title_self, to the bar.
        assertEquals(activity.getString(R.string.title_self),
                ((TextView) activity.findViewById(R.id.holder_com_tv_title)).getText().toString());

        assertOpens(shadow, activity.findViewById(R.id.common_title_connect_device), DeviceConnectActivity2.class);
        // Scan is the one button started for a result. It is read with
        // getNextStartedActivityForResult, and its request code is checked against
        // CaptureUtils.REQUEST_CODE.
        activity.findViewById(R.id.holder_com_iv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(CaptureUtils.REQUEST_CODE, scan.requestCode);
        assertOpens(shadow, activity.findViewById(R.id.holder_com_iv_search), SearchMainActivity.class);
        // The self button starts SelfActivity even when the host is already SelfActivity.
        assertOpens(shadow, activity.findViewById(R.id.holder_com_iv_self), SelfActivity.class);
        assertOpens(shadow, activity.findViewById(R.id.holder_com_iv_discovery), DiscoveryActivity.class);
        assertOpens(shadow, activity.findViewById(R.id.holder_com_iv_msg), SelfMsgActivity.class);
        assertOpens(shadow, activity.findViewById(R.id.holder_com_iv_help_feedback), DeviceHelpMethodActivity.class);
        assertOpens(shadow, activity.findViewById(R.id.holder_com_iv_remote), TvRemoteBrowserActivity.class);

        assertFalse(activity.isFinishing());
        // Back finishes the host activity, and isFinishing turns true without any further
        // lifecycle step.
        activity.findViewById(R.id.holder_com_img_back).performClick();
        assertTrue(activity.isFinishing());
        activity.mActivityManage.popActivity(activity); // a second pop is harmless
    }

    @Test
    public void networkBarFollowsTheNetworkOnResume_typesAndConnectIcon() throws Exception {
        // Wi-Fi is switched off before the screen is built, so the network bar is shown from
        // creation.
        Harness.wifi(false);
        ActivityController<SelfActivity> screen = Robolectric.buildActivity(SelfActivity.class).setup();
        SelfActivity activity = screen.get();
        TitleBarView bar = activity.findViewById(R.id.common_titlebar);
        View networkBar = activity.findViewById(R.id.rv_network_bar);

        assertEquals(View.VISIBLE, networkBar.getVisibility());
        assertEquals(activity.getString(R.string.net_state_disable),
                ((TextView) activity.findViewById(R.id.tv_connect_tip)).getText().toString());
        // While offline the close icon stays hidden, so the warning cannot be dismissed.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_connect_tip_close).getVisibility());
        activity.findViewById(R.id.tv_connect_tip_setting).performClick();
        // The setting link opens the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Harness.wifi(true);
        // The bar is re-evaluated on resume, so a pause and resume after Wi-Fi returns hides it.
        screen.pause().resume();
        assertEquals(View.GONE, networkBar.getVisibility());

        // SECOND (set by the screen): back, title, divider.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.holder_com_img_back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.holder_com_iv_search).getVisibility());
        // Discovery is made visible by hand first, so the FIRST check proves setActivityType
        // actively hides it.
        activity.findViewById(R.id.holder_com_iv_discovery).setVisibility(View.VISIBLE);
        // Switching to FIRST shows the connect text, search and scan, whereas SECOND left search
        // hidden.
        bar.setActivityType(ActivityTypeEnum.FIRST);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_title_connect_device).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.holder_com_iv_search).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.holder_com_iv_scan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.holder_com_iv_discovery).getVisibility());

        TextView connect = activity.findViewById(R.id.common_title_connect_device);
        // Any device name gets a bitmap icon on the left.
        bar.setTvConnectDeviceText("Living room box");
        assertEquals("Living room box", connect.getText().toString());
        assertTrue(connect.getCompoundDrawables()[0] instanceof BitmapDrawable);
        // The upper-cased connect prompt still gets the state-list icon, so the match against the
        // prompt ignores case.
        bar.setTvConnectDeviceText(activity.getString(R.string.click_connect_device).toUpperCase());
        assertTrue(connect.getCompoundDrawables()[0] instanceof StateListDrawable);
    }
}
