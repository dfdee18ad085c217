/*
 * Checks that BookMarkAndFavoriteUtils.updateLocalData uploads the rows that SKManager.addBookmark
 * stored only when a user is logged in and the phone is online, then deletes, keeps or flags each
 * row according to the server's answer. Seven rows with codes 0 to 6 are stored: codes 1, 3 and 5
 * go to favorite_create and the rest go to bookmark_create. Three upload rounds run against the
 * local app server, first with forced errors, then with refusals, then with plain success. The
 * full request log is checked at the end.
 */
package com.velrevel.util;

import static org.junit.Assert.assertEquals;

import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.skmanager.SKManager;
import com.velrevel.transport.iepg.db.BookMarkAndFavoriteDBHelper;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.transport.usercenter.dto.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import harness.Harness;
import hosts.AppServerStandIn;

/** Local bookmarks and favorites: stored by SKManager.addBookmark, uploaded by updateLocalData. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkAndFavoriteUtilsTest {

    /**
     * Indexed by row code, so code 3 has type "vod"; each upload must carry the type at its own
     * code.
     */
    private static final List<String> TYPES = Arrays.asList("channel", "channel", "vod", "vod", "app", "app", "allVideo");
    private AppServerStandIn server;
    private BookMarkAndFavoriteDBHelper rows;

    @Before
    public void setUp() throws Exception {
        // Starts the local app server and points the app's service URLs at it, so the create
        // requests land in its request log.
        server = Harness.appServer();
        Harness.wifi(true);
        rows = BaseApplication.bookMarkAndFavoriteDBHelper;
    }

    @After
    public void tearDown() {
        // Clears the logged-in user so the next test starts logged out, like the first call here.
        Session.getInstance().setUserInfo(null);
        Harness.stopAll();
    }

    @Test
    public void updateLocalDataUploadsEachCodeThenDeletesKeepsOrFlags() throws Exception {
        SKManager.getInstance().addBookmark(null); // accepted, stores nothing
        for (int code = 0; code <= 6; code++) {
            BookMarkAndFavorite b = new BookMarkAndFavorite();
            b.setObjId("obj" + code);
            b.setHistoryType(code == 0 ? null : String.valueOf(code)); // none: the bookmark code of its type
            b.setType(TYPES.get(code));
            SKManager.getInstance().addBookmark(b);
        }
        User user = new User("u1", "t1");
        // No user is in the Session yet, so nothing may be sent even though Wi-Fi is on.
        new BookMarkAndFavoriteUtils().updateLocalData(user); // logged out
        Session.getInstance().setUserInfo(user);
        Harness.wifi(false);
        new BookMarkAndFavoriteUtils().updateLocalData(user); // offline
        Harness.run(200);
        // Run lets any stray worker finish before the count; both the logged-out call and the
        // offline call must leave the request log empty.
        assertEquals(0, server.getRequests("bookmark_create").size() + server.getRequests("favorite_create").size());

        // failed bookmark uploads and refused favorites keep every row
        Harness.wifi(true);
        server.setHttpError("bookmark_create", 500);
        server.setRet("favorite_create", 1, "refused");
        new BookMarkAndFavoriteUtils().updateLocalData(user);
        // Four bookmarks (codes 0, 2, 4, 6) and three favorites (codes 1, 3, 5) make the seven
        // uploads.
        Harness.waitFor("7 uploads", 10000, () -> server.getRequests("bookmark_create").size() == 4
                && server.getRequests("favorite_create").size() == 3);
        Harness.run(300);
        assertEquals(Arrays.asList("obj0", "obj1", "obj2", "obj3", "obj4", "obj5", "obj6"), objIds());

        // refused bookmarks stay; favorites 1, 5 go, 3 is flagged
        server.setRet("bookmark_create", 1, "refused");
        server.clearForcedAnswer("favorite_create");
        new BookMarkAndFavoriteUtils().updateLocalData(user);
        // Favorites 1 and 5 are accepted and deleted; the VOD favorite 3 stays with vodUploading
        // set to 1; the refused bookmarks 0, 2, 4 and 6 all remain.
        Harness.waitFor("bookmarks and 3 left, 3 flagged", 10000, () -> objIds().equals(Arrays.asList("obj0", "obj2", "obj3", "obj4", "obj6"))
                && rows.findBookmarkOrFavorites("3").get(0).getVodUploading() == 1);

        server.clearForcedAnswers(); // bookmarks taken go; the flagged VOD favorite is not sent again
        new BookMarkAndFavoriteUtils().updateLocalData(user);
        Harness.waitFor("row 3 left", 10000, () -> objIds().equals(Arrays.asList("obj3")));
        // Twelve bookmark uploads are 4 rows times the three online rounds; six favorite uploads
        // are 3 in each of the first two rounds and none in the last, because flagged row 3 is
        // skipped.
        assertEquals(12, server.getRequests("bookmark_create").size());
        assertEquals(6, server.getRequests("favorite_create").size());
        for (AppServerStandIn.Received r : server.getRequests()) {
            if (r.endpoint.endsWith("_create")) { // favorites: codes 1, 3, 5
                // substring(3) strips the "obj" prefix to recover the row code.
                int code = Integer.parseInt(r.params.get("objId").substring(3));
                assertEquals(code % 2 == 1 && code < 6, r.endpoint.equals("favorite_create"));
                assertEquals("GET t1 " + TYPES.get(code), r.method + " " + r.params.get("ticket") + " " + r.params.get("type"));
            }
        }
    }

    /**
     * Sorted so the comparisons do not depend on the order the database returns rows.
     */
    private List<String> objIds() {
        List<String> ids = new ArrayList<>();
        for (BookMarkAndFavorite b : rows.findAllBookmarkOrFavorites()) {
            ids.add(b.getObjId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }
}
