/*
 * Pushes locally stored bookmarks and favorites to the user-center service and then clears them
 * from the local database. updateLocalData reads every pending row from the shared
 * bookMarkAndFavoriteDBHelper and hands each one to the upload method matching its
 * channelHistoryType code. Each upload fills UserAddFavoriteParameters with the user's ticket and
 * the row's fields, then issues an asynchronous bookmark_create or favorite_create GET call. On a
 * successful response the callback deletes the matching local row, except for VOD favorites, which
 * are rewritten with a vodUploading flag instead. Failed requests leave their rows in place, so a
 * later updateLocalData call sends them again.
 */
package com.velrevel.util;

import com.velrevel.ffk.BaseApplication;
import com.velrevel.transport.SKUserCenterAgent;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.enums.HttpMethod;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.transport.usercenter.dto.User;
import com.velrevel.transport.usercenter.request.UserAddFavoriteParameters;

import java.util.List;

public class BookMarkAndFavoriteUtils {



    /**
     * 遍历本地数据去调用接口上传
     *
     * @param user void
     */
    public void updateLocalData(User user) {

        // Without a login or any network type, nothing is read or sent, and the local rows are
        // kept for the next attempt.
        if (!Session.getInstance().isLogined() || NetworkUtil.getNetworkType(WKUtilConfig.mContext) == null) {
            return;
        }

        // Rows are read once here, and the loop only starts requests without waiting for
        // responses, so the callbacks can come back in any order.
        List<BookMarkAndFavorite> bookmarkOrFavorites = BaseApplication.bookMarkAndFavoriteDBHelper.findAllBookmarkOrFavorites();
        for (final BookMarkAndFavorite bookMarkAndFavorite : bookmarkOrFavorites) {

            // Codes map to uploads: 0 channel bookmark, 1 channel favorite, 2 VOD bookmark, 3 VOD
            // favorite, 4 app bookmark, 5 app favorite, 6 whole-network video bookmark; a row with
            // any other code is left untouched.
            if ("3".equals(bookMarkAndFavorite.getChannelHistoryType())) {
                uploadVodFavorites(bookMarkAndFavorite, user);

            } else if ("2".equals(bookMarkAndFavorite.getChannelHistoryType())) {
                uploadVodBookmarks(bookMarkAndFavorite, user);

            } else if ("1".equals(bookMarkAndFavorite.getChannelHistoryType())) {
                uploadChannelFavorites(bookMarkAndFavorite, user);

            } else if ("0".equals(bookMarkAndFavorite.getChannelHistoryType())) {
                uploadChannelBookmarks(bookMarkAndFavorite, user);

            } else if ("5".equals(bookMarkAndFavorite.getChannelHistoryType())) {
                uploadAppFavorites(bookMarkAndFavorite, user);

            } else if ("4".equals(bookMarkAndFavorite.getChannelHistoryType())) {
                uploadAppBookMarks(bookMarkAndFavorite, user);

            } else if ("6".equals(bookMarkAndFavorite.getChannelHistoryType())) {
                uploadNetVideoBookmarks(bookMarkAndFavorite, user);
            }
        }
    }


    /**
     * Sends an app bookmark as type "app" with its name, object id, logo and custom types; on
     * success it deletes the local row tagged with code "4".
     */
    private void uploadAppBookMarks(final BookMarkAndFavorite bookMark, User user) {
        if (bookMark == null || user == null) {
            return;
        }

        UserAddFavoriteParameters params = new UserAddFavoriteParameters();
        params.setName(bookMark.getName());
        params.setObjId(bookMark.getObjId());
        params.setLogoUrl(bookMark.getLogoUrl());
        params.setTicket(user.getTicket());
        params.setType("app");
        params.setCustomTypes(bookMark.getCustomTypes());
        SKUserCenterAgent.getInstance().bookmark_create(null, params, HttpMethod.GET, new RequestListener() {

            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                // Only a response accepted by checkResult clears the row; a failed or rejected
                // call keeps it, so the next sync sends it again.
                if (BaseJsonBean.checkResult(jsonBean)) {
                    // The object handed to delete is built from the captured bookmark and carries
                    // the same code "4" and type "app" that the dispatch in updateLocalData used.
                    BookMarkAndFavorite bookMarkAndFavorite = new BookMarkAndFavorite(bookMark, "4", "app");
                    BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(bookMarkAndFavorite);
                }

            }
        });
    }


    /**
     * Follows the same steps as the app bookmark path but goes through favorite_create, and clears
     * the row tagged with code "5".
     */
    private void uploadAppFavorites(final BookMarkAndFavorite favorite, User user) {
        if (favorite == null || user == null) {
            return;
        }

        UserAddFavoriteParameters params = new UserAddFavoriteParameters();
        params.setName(favorite.getName());
        params.setObjId(favorite.getObjId());
        params.setLogoUrl(favorite.getLogoUrl());
        params.setTicket(user.getTicket());
        params.setType("app");
        params.setCustomTypes(favorite.getCustomTypes());
        SKUserCenterAgent.getInstance().favorite_create(null, params, HttpMethod.GET, new RequestListener() {

            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                if (BaseJsonBean.checkResult(jsonBean)) {
                    BookMarkAndFavorite bookMarkAndFavorite = new BookMarkAndFavorite(favorite, "5", "app");
                    BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(bookMarkAndFavorite);
                }

            }
        });
    }


    /**
     * Unlike favorites, VOD bookmarks also carry the tuning fields (network, transport stream and
     * service ids) and the current chapters.
     */
    private void uploadVodBookmarks(final BookMarkAndFavorite bookMark, User user) {
        if (bookMark == null || user == null) {
            return;
        }
        UserAddFavoriteParameters params = new UserAddFavoriteParameters();
        params.setTicket(user.getTicket());
        params.setType("vod");
        params.setName(bookMark.getName());
        params.setObjId(bookMark.getObjId());
        params.setLogoUrl(bookMark.getLogoUrl());
        // data holds the service id as text; for example, a service id of 101 is sent as "101".
        params.setData(bookMark.getServiceID() + "");
        params.setNetworkID(bookMark.getNetworkID());
        params.setTsID(bookMark.getTsID());
        params.setServiceID(bookMark.getServiceID());
        params.setChapters(bookMark.getCurrentChapters());
        params.setCustomTypes(bookMark.getCustomTypes());
        SKUserCenterAgent.getInstance().bookmark_create(null, params, HttpMethod.GET, new RequestListener() {

            @Override
            public void onComplete(BaseJsonBean jsonBean) {

                if (BaseJsonBean.checkResult(jsonBean)) {
                    BookMarkAndFavorite bookMarkAndFavorite = new BookMarkAndFavorite(bookMark, "2", "vod");
                    BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(bookMarkAndFavorite);
                }
            }
        });
    }

    private void uploadVodFavorites(final BookMarkAndFavorite favorite, User user) {
        // A row whose vodUploading is not 0 is skipped; this method sets the flag to 1 after a
        // successful upload, so an accepted favorite is not sent again.
        if (favorite == null || user == null || favorite.getVodUploading() != 0) {
            return;
        }

        UserAddFavoriteParameters params = new UserAddFavoriteParameters();
        params.setName(favorite.getName());
        params.setObjId(favorite.getObjId());
        params.setLogoUrl(favorite.getLogoUrl());
        params.setTicket(user.getTicket());
        params.setType("vod");
        params.setCustomTypes(favorite.getCustomTypes());
        SKUserCenterAgent.getInstance().favorite_create(null, params, HttpMethod.GET, new RequestListener() {

            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                if (BaseJsonBean.checkResult(jsonBean)) {
                    BookMarkAndFavorite bookMarkAndFavorite = new BookMarkAndFavorite(favorite, "3", "vod");
                    // Unlike every other upload, this row is kept and saved back with the flag set
                    // to 1 instead of being deleted, and the guard at the top of this method
                    // depends on that flag.
                    bookMarkAndFavorite.setVodUploading(1);
                    BaseApplication.bookMarkAndFavoriteDBHelper.saveOrUpdateBookmarkOrFavorite(bookMarkAndFavorite);
                }

            }
        });
    }

    /**
     * 上传频道书签
     *
     * @return void
     */
    private void uploadChannelBookmarks(final BookMarkAndFavorite bookMark, User user) {
        // Channel bookmarks send the same tuning fields as VOD bookmarks but no chapters, and on
        // success they clear the row tagged with code "0".
        if (bookMark == null || user == null) {
            return;
        }
        UserAddFavoriteParameters params = new UserAddFavoriteParameters();
        params.setTicket(user.getTicket());
        params.setType("channel");
        params.setName(bookMark.getName());
        params.setObjId(bookMark.getObjId());
        params.setLogoUrl(bookMark.getLogoUrl());
        params.setData(bookMark.getServiceID() + "");
        params.setNetworkID(bookMark.getNetworkID());
        params.setTsID(bookMark.getTsID());
        params.setServiceID(bookMark.getServiceID());
        params.setCustomTypes(bookMark.getCustomTypes());
        SKUserCenterAgent.getInstance().bookmark_create(null, params, HttpMethod.GET, new RequestListener() {

            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                if (BaseJsonBean.checkResult(jsonBean)) {
                    BookMarkAndFavorite bookMarkAndFavorite = new BookMarkAndFavorite(bookMark, "0", "channel");
                    BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(bookMarkAndFavorite);
                }
            }
        });
    }


    /**
     * 上传频道收藏
     *
     * @return void
     */
    private void uploadChannelFavorites(final BookMarkAndFavorite favorite, User user) {
        // Channel favorites send only the name, object id, logo, ticket and custom types, and on
        // success they clear the row tagged with code "1".
        if (favorite == null || user == null) {
            return;
        }

        UserAddFavoriteParameters params = new UserAddFavoriteParameters();
        params.setName(favorite.getName());
        params.setObjId(favorite.getObjId());
        params.setLogoUrl(favorite.getLogoUrl());
        params.setTicket(user.getTicket());
        params.setType("channel");
        params.setCustomTypes(favorite.getCustomTypes());
        SKUserCenterAgent.getInstance().favorite_create(null, params, HttpMethod.GET, new RequestListener() {

            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                if (BaseJsonBean.checkResult(jsonBean)) {
                    BookMarkAndFavorite bookMarkAndFavorite = new BookMarkAndFavorite(favorite, "1", "channel");
                    BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(bookMarkAndFavorite);
                }

            }
        });
    }

    /**
     * 上传全网视频书签
     *
     * @return void
     */
    private void uploadNetVideoBookmarks(final BookMarkAndFavorite bookMark, User user){
        // Whole-network video bookmarks use type "allVideo" and send the web address and web name
        // in place of tuning fields; success clears the row tagged with code "6".
        if (bookMark == null || user == null) {
            return;
        }
        UserAddFavoriteParameters params = new UserAddFavoriteParameters();
        params.setTicket(user.getTicket());
        params.setType("allVideo");
        params.setName(bookMark.getName());
        params.setObjId(bookMark.getObjId());
        params.setLogoUrl(bookMark.getLogoUrl());
        params.setWebAddress(bookMark.getWebAddress());
        params.setWebName(bookMark.getWebName());
        params.setCustomTypes(bookMark.getCustomTypes());
        SKUserCenterAgent.getInstance().bookmark_create(null, params, HttpMethod.GET, new RequestListener() {

            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                if (BaseJsonBean.checkResult(jsonBean)) {
                    BookMarkAndFavorite bookMarkAndFavorite = new BookMarkAndFavorite(bookMark, "6", "allVideo");
                    BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(bookMarkAndFavorite);
                }
            }
        });
    }
}
