/*
 * Exercises two VodUtils actions from a live VodActivity against AppServerStandIn. The first
 * deletes a comment, which needs a signed-in user who owns it. The second reports a broken source
 * through the feedback endpoint. setUp gets the server, turns Wi-Fi on and builds the screen.
 * tearDown pauses the screen, clears the Session user so the next test starts signed out, and
 * stops the hosts. The deletion test takes one comment through login, local refusals, success, a
 * repeat after it is gone and a forced HTTP 500, checking toasts, server state, the local user_msg
 * table and handler messages.
 */
package com.velrevel.ffk.vod.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.usercenter.activity.LoginActivity;
import com.velrevel.ffk.vod.activity.VodActivity;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.DeviceUUID;
import com.velrevel.util.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import harness.Harness;
import hosts.AppServerStandIn;

/** Deleting a comment and reporting a dead source from the VOD screen, against the user centre stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodUtilsUserCenterTest {

    private AppServerStandIn server;
    private ActivityController<VodActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = Harness.appServer();
        Harness.wifi(true);
        screen = Robolectric.buildActivity(VodActivity.class).setup();
    }

    @After
    public void tearDown() {
        screen.pause();
        Session.getInstance().setUserInfo(null);
        Harness.stopAll();
    }

    @Test
    public void delVodCommentSignsInThenDeletesOnlyOwnComments() throws Exception {
        VodActivity activity = screen.get();
        List<Integer> got = new ArrayList<>();
        // Records only msg.what, so the test can see which kind of message arrived and how many.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what));
        server.addComment("c1", "u1", "nice");
        // A matching user_msg row lets the test check that a successful deletion also removes the
        // local copy.
        SQLiteDatabase db = BaseApplication.mdba.mSQLiteDatabase;
        db.execSQL("INSERT INTO user_msg (id, title, time) VALUES ('c1', 'reply', ?)",
                new Object[]{System.currentTimeMillis()});

        // logged out: the login screen opens; signing in there stores the user
        VodUtils.getInstance().delVodComment(activity, "c1", "u1", handler);
        // Nothing is deleted on this first call. Its only effect is the login intent, which is
        // then used to build the LoginActivity.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup();
        ((EditText) loginScreen.get().findViewById(R.id.login_user_id)).setText("u1");
        loginScreen.get().findViewById(R.id.login_ok).performClick();
        // Pausing the login screen after the click lets the stored user be read back from Session.
        loginScreen.pause();
        assertEquals("u1", Session.getInstance().getUserInfo().getId());

        VodUtils.getInstance().delVodComment(activity, "", "u1", handler); // nothing at all
        assertEquals(0, ShadowToast.shownToastCount());
        // u2 is not the signed-in u1, so the call stops locally with a toast and sends no
        // resource_delete request.
        VodUtils.getInstance().delVodComment(activity, "c1", "u2", handler);
        assertEquals(activity.getString(R.string.vov_can_not_del_other_comment), Harness.nextToast());
        assertEquals(0, server.getRequests("resource_delete").size());

        // Only the owner's call goes through. It gives the success toast, one MSG_DEL_COMMENT to
        // the handler, the comment removed on the server, the ticket sent as u1 and the user_msg
        // row deleted.
        VodUtils.getInstance().delVodComment(activity, "c1", "u1", handler);
        assertEquals(activity.getString(R.string.delete_comment_success), Harness.nextToast());
        Harness.waitFor("the handler", 5000, () -> !got.isEmpty());
        assertEquals(VodUtils.MSG_DEL_COMMENT, (int) got.get(0));
        assertFalse(server.hasComment("c1"));
        assertEquals("u1", server.getRequests("resource_delete").get(0).params.get("ticket"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "user_msg", "id = 'c1'"));

        // The server no longer knows c1, and that refusal surfaces as the toast text.
        VodUtils.getInstance().delVodComment(activity, "c1", "u1", handler); // gone on the server
        assertEquals("no such comment", Harness.nextToast());
        // An HTTP failure gives the fixed network-error toast instead.
        server.setHttpError("resource_delete", 500);
        VodUtils.getInstance().delVodComment(activity, "c1", "u1", handler);
        assertEquals("网络异常,评论删除失败", Harness.nextToast());
        // Neither failure posts to the handler, so the count stays at the one message from the
        // success.
        assertEquals(1, got.size());
    }

    @Test
    public void reportVodSourceSendsEveryFieldAndShowsTheAnswer() throws Exception {
        VodActivity activity = screen.get();
        // The call passes type 2, resource R100 and detail X. The detail field that is sent is the
        // detail, two spaces, then the resource code.
        VodUtils.getInstance().reportVodSource(activity, 2, "R100", "X");
        assertEquals("Thanks, source reported", Harness.nextToast());
        // phoneMac and phoneSerialNumber both carry this device id, as the expected values below
        // show.
        String id = DeviceUUID.getDeviceId();
        // every field, by name: appVersion customType detail phoneAccess phoneBrand phoneIp phoneMac
        // phoneModel phoneSerialNumber romVersion terminalType type
        assertEquals(Arrays.asList("3.4.5.5", "" + ApplicationUtil.getVersionType().getValue(), "X  R100", "WIFI",
                Build.BRAND, "127.0.0.1", id, Build.MODEL, id, Build.VERSION.RELEASE, "PHONE", "2"),
                new ArrayList<>(new TreeMap<>(server.getFeedbacks().get(0)).values()));

        // A parsed refusal with ret 1 and an HTTP failure lead to different toasts. A null detail
        // is accepted in both cases.
        server.setRet("feedback", 1, "refused");
        VodUtils.getInstance().reportVodSource(activity, 2, "R100", null);
        assertEquals(activity.getString(R.string.help_tweet_submit_failure), Harness.nextToast());
        server.setHttpError("feedback", 500);
        VodUtils.getInstance().reportVodSource(activity, 2, "R100", null);
        assertEquals(activity.getString(R.string.vod_source_report_fail), Harness.nextToast());
    }
}
