/*
 * Base for set-top-box adapters: subclasses supply search, connect, disconnect, key control and
 * clearing, and may override the eight-argument play, which returns false here. Two shared flows
 * query the IEPG agent asynchronously for a resource's sources, choose one and hand it to play.
 * On-demand playback prefers the package saved as the last choice. Live playback goes through
 * getPushVobPackName, which checks the cached box app list and the box app version. When the
 * server reports the resource as removed, both flows delete local bookmark and favorite data when
 * no user is logged in, show a toast and post event 8006.
 */
package com.elvatro.stbadapte;

import android.app.Activity;

import com.elvatro.STBManager;
import com.elvatro.been.APPInfo;
import com.elvatro.dlna.device.Device;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.utils.CommonUtils;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.transport.SKIepgAgent;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.util.SKError;
import com.velrevel.transport.iepg.dto.AssetInfo;
import com.velrevel.transport.iepg.dto.AssetSource;
import com.velrevel.transport.iepg.dto.ChannelSource;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.iepg.request.GetAssetSrcParameters;
import com.velrevel.transport.iepg.request.GetChannelSrcParameters;
import com.velrevel.transport.iepg.response.AssetSourceJson;
import com.velrevel.transport.iepg.response.ChannelSrcJson;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.Session;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.db.book.Book;
import com.velrevel.util.db.book.BookUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class DeviceAdapter {


    /**
     * 搜索电视
     */
    public abstract void searchDevice(String bindIp, int[] bindPorts);


    /**
     * 连接设备
     */
    public abstract boolean connectDevice(Device mDevice, boolean isLongCn);

    /**
     * 断开当前连接设备
     *
     * @return
     */
    public abstract boolean disconnectDevice();

    /**
     * 设备控制 发送按键指令
     *
     * @param what
     */
    public abstract boolean doControl(int what, boolean isDown);

    /**
     * 投屏
     *
     * @param packageName 播放应用包名
     * @param appName     播放应用名称
     * @param url         播放应用下载地址
     * @param cmd         播放指令
     * @param playType    影片类型
     */
    public boolean play(String packageName, String appName, String url, String cmd, PlayTypeEnum playType,
                        Activity context, PlayInfo playInfo, BookMarkAndFavorite bookMarkAndFavorite) {
        // This base version reports failure, so getVodSourceListToPush opens the remote screen
        // only when a subclass overrides this method and returns true.
        return false;
    }

    public abstract void clearDevice();


    /**
     * 获取点播源列表并投屏
     */
    public void getVodSourceListToPush(final Activity context, String resourceCode, BookMarkAndFavorite
            bookMarkAndFavorite) {
        GetAssetSrcParameters skGetAssetSrc = new GetAssetSrcParameters();
        skGetAssetSrc.setResourceCode(resourceCode);
        // The ticket is attached only for a logged-in session; otherwise the request goes without
        // one.
        if (Session.getInstance().isLogined())
            skGetAssetSrc.setTicket(Session.getInstance().getUserInfo().getTicket());
        // The request is asynchronous: this method returns at once and all further work happens in
        // the listener.
        SKIepgAgent.getInstance().getAssetSrc(skGetAssetSrc, new RequestListener() {
            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                super.onComplete(jsonBean);
                if (BaseJsonBean.checkResult(jsonBean)) {
                    AssetSourceJson json = (AssetSourceJson) jsonBean;
                    List<AssetSource> assetSourceLists = json.getSources();
                    if (!SKTextUtil.isNull(assetSourceLists)) {
                        // The default is the first source's package, so when nothing is saved the
                        // loop below matches the first source.
                        String lastpkgName = SKSharePerfance.getInstance().getString("CHOICED_ASSET_APP", assetSourceLists.get(0).getPkgName());
                        //遍历出上次存的播放源

                        AssetSource tempAssetSource = null;
                        for (AssetSource vodSourceTemp : assetSourceLists) {
                            if (vodSourceTemp.getPkgName().equals(lastpkgName)) {
                                tempAssetSource = vodSourceTemp;
                                break;//找到上次存的包名，就停止
                            }
                        }
                        //未找到上次存的播放源，则取第一个
                        if (tempAssetSource == null) {
                            // Reached when the saved package is not among the current sources.
                            tempAssetSource = assetSourceLists.get(0);
                        }
                        // VOD pushes pass no PlayInfo; the command comes from the source's data
                        // object.
                        boolean playStatus = play(tempAssetSource.getPkgName(), tempAssetSource.getName(),
                                tempAssetSource.getAndroidDownloadUrl(), tempAssetSource.getData().getCmd(),
                                PlayTypeEnum.VOD, context, null, bookMarkAndFavorite);
                        // 调用失败不轻周转
                        if (playStatus && context != null) {
                            // The remote screen opens only when play returned true and a context
                            // was supplied.
                            CommonUtils.startTvRemoteActivity(context, null, true);
                        }

                    } else {
                        ToastUtils.showLongToast(WKUtilConfig.mContext.getString(R.string.vod_no_recource));
                    }

                } else {
                    // Other failure codes are ignored here; only 2101 triggers cleanup.
                    if (jsonBean.getRet() == 2101)//资源下架或下线提示用户。
                    {
                        //如果没登录，本地的收藏和书签也应该将本资源的收藏、书签删除
                        if (!Session.getInstance().isLogined()) {

                            AssetInfo aInfo = new AssetInfo();
                            aInfo.setResourceCode(resourceCode);
                            // Two local records keyed by this resource code are removed, one with
                            // type "3" and one with type "2".
                            BookMarkAndFavorite favoriteBookMark = new BookMarkAndFavorite(aInfo, "",
                                "3");
                            BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(favoriteBookMark);


                            BookMarkAndFavorite bookMarkBookMark = new BookMarkAndFavorite(aInfo, "",
                                "2");

                            BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(bookMarkBookMark);
                        }
                        //清除缓存的播放信息
                        int savedVersionType = SKSharePerfance.getInstance().getInt("CurrentVersion", -1);
                        // The cached last-VOD entries are cleared only when they were saved under
                        // the current version type and name this resource. For example, saved type
                        // 1 with the current type 1 and a saved code that equals resourceCode
                        // ignoring case removes all four keys.
                        if (ApplicationUtil.getVersionType().getValue() == savedVersionType) {
                            String savedResourceCode = SKSharePerfance.getInstance().getString("resourceCode", "");
                            if (savedResourceCode.equalsIgnoreCase(resourceCode)) {
                                SKSharePerfance.getInstance().remove("LAST_VOD_NAME");
                                SKSharePerfance.getInstance().remove("LAST_VOD_SET");
                                SKSharePerfance.getInstance().remove("resourceCode");
                                SKSharePerfance.getInstance().remove("CurrentVersion");
                            }
                        }
                        ToastUtils.showLongToast(WKUtilConfig.mContext.getString(R.string.vod_offline_title));

                        // Event code 8006 lets subscribers on the default EventBus react to the
                        // removed resource.
                        EventBus.getDefault().post(new EventAction(8006));
                    }

                }
            }


            /**
             * 异常时调用
             * @param error 异常对像
             */
            @Override
            public void onError(SKError error) {
                // Request errors are passed to the base listener only; no toast is shown here.
                super.onError(error);
            }
        });
    }

    /**
     * 取直播可以投屏的数据源
     *
     * @param sourceList
     * @return 返回空串表示直播源列表为空
     */
    private String getPushVobPackName(List<ChannelSource> sourceList) {


        // An empty string means there is no source to push.
        if (SKTextUtil.isNull(sourceList)) //is null
        {
            return "";
        }

        // The app list reported by the box, cached by STBManager; it is compared by package name
        // below.
        List<APPInfo> appList = STBManager.getInstance().getCachStbAppList();


        String boxAppVersion = SKSharePerfance.getInstance().getString("boxAppVersion", "");
        //面板的版本号
        int remoteVersionName = 0;
        if (!SKTextUtil.isNull(boxAppVersion)) {
            // Turns a saved version such as "V1.1.8" into "V118", then into 118. The text may hold
            // only digits, dots and "V"; anything else makes parseInt throw NumberFormatException.
            remoteVersionName = Integer.parseInt(boxAppVersion.replaceAll("\\.", "").replace("V", ""));
        }
        String pkgName = "";
        if (!SKTextUtil.isNull(sourceList)) {

            // Each source is compared with each installed box app. Take sources [A.shikeremote, B]
            // with both installed: at version 118 or higher, A.shikeremote is returned at once; at
            // 117 it is skipped and B becomes the result. The first installed package that does
            // not qualify as a remote-control match is kept, because pkgName must still be empty
            // to be replaced.
            for (ChannelSource channelSource : sourceList) {
                if (!SKTextUtil.isNull(appList)) {
                    for (APPInfo appInfo : appList) {
                        // The test is true when the source package contains "shikeremote". A
                        // source that matches but sits on an older box is skipped. It is not
                        // kept as a fallback.
                        if (channelSource.getPkgName().contains("shikeremote")
                                && appInfo.getAppFilePackage().equals(channelSource.getPkgName())) {
                            //遥控器投屏
                            if (118 <= remoteVersionName) {
                                pkgName = channelSource.getPkgName();
                                return pkgName;

                            }
                        } else if (appInfo.getAppFilePackage().equals(channelSource.getPkgName()) &&
                                SKTextUtil.isNull(pkgName))//找未到遥控器版本的投屏包，最为最后的选择
                        {
                            pkgName = channelSource.getPkgName();
                        }
                    }
                }
            }
            if (SKTextUtil.isNull(pkgName)) {
                // When no source matches an installed app, or the app list is empty, the first
                // source is used whether or not it is installed.
                pkgName = sourceList.get(0).getPkgName();
            }
        }

        return pkgName;

    }

    /**
     * 获取直播源列表并投屏
     */
    public void getLiveSourceListToPush(final Activity context, String channelResourceCode, BookMarkAndFavorite
            bookMarkAndFavorite, final boolean isBoosLink) {
        GetChannelSrcParameters channelSrcParam = new GetChannelSrcParameters();
        channelSrcParam.setResourceCode(channelResourceCode);
        SKIepgAgent.getInstance().getChannelSrc(channelSrcParam, new RequestListener() {
            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                super.onComplete(jsonBean);
                if (BaseJsonBean.checkResult(jsonBean)) {
                    ChannelSrcJson json = (ChannelSrcJson) jsonBean;
                    List<ChannelSource> sourceLists = json.getSources();
                    if (!SKTextUtil.isNull(sourceLists)) {
                        // The list is not empty here, so the helper falls back to the first
                        // source's package; the else branch below runs only when that chosen name
                        // is itself treated as null by SKTextUtil.isNull.
                        String pkgName = getPushVobPackName(sourceLists);
                        if (!SKTextUtil.isNull(pkgName)) {
                            //找出投屏包名对应的直播源
                            // play's result is ignored here, and no remote screen is opened.
                            for (ChannelSource channelSource : sourceLists) {
                                // The first source whose package equals the chosen one is pushed
                                // as VOB. Its download URL comes from the source's data object,
                                // unlike the VOD flow.
                                if (channelSource.getPkgName().equals(pkgName)) {
                                    play(channelSource.getPkgName(), channelSource.getName(),
                                            channelSource.getData().getAndroidDownloadUrl(),
                                            channelSource.getData().getCmd(), PlayTypeEnum.VOB, context,
                                            null, bookMarkAndFavorite);
                                    break;//找到投屏包名，就停止
                                }
                            }
                        } else //直播源未找到tv桌面版可以接受 的投屏包
                        {
                            // Event 4010 is posted when no pushable live package is found.
                            EventBus.getDefault().post(new EventAction(4010));
                        }
                    } else {
                        // An empty source list gets a short toast.
                        ToastUtils.showShortToast(R.string.channel_can_not_pushtotv);
                    }

                } else {
                    if (jsonBean.getRet() == 2103)//资源下架或下线提示用户。
                    {
                        // If this channel is the one marked as pushed, the application's current
                        // on-TV object is cleared.
                        if (CommonUtils.isMMKPushedChannel(channelResourceCode)) {
                            BaseApplication.getInstance().setCurOpendOnTVObj(null);
                        }
                        Book book = new Book();
                        book.setResourceCode(channelResourceCode);
                        // The local Book record for this channel is deleted whether or not a user
                        // is logged in.
                        BookUtil.deleteBook(book);
                        //如果没登录，本地的收藏和书签也应该将本资源的收藏、书签删除
                        if (!Session.getInstance().isLogined()) {
                            BookMarkAndFavorite favoriteBookMark = new BookMarkAndFavorite();
                            favoriteBookMark.setObjId(channelResourceCode);
                            favoriteBookMark.setHistoryType("1");
                            favoriteBookMark.setType("channel");
                            BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(favoriteBookMark);
                            // The same object is reused, so the second delete differs from the
                            // first only in history type ("0" instead of "1").
                            favoriteBookMark.setHistoryType("0");
                            BaseApplication.bookMarkAndFavoriteDBHelper.deleteBookmarkOrFavorite(favoriteBookMark);

                        }
                        ToastUtils.showLongToast(WKUtilConfig.mContext.getString(R.string.channel_offline_title));
                        //这里应该发通知让直播详情页移除直播头展示区
                        EventBus.getDefault().post(new EventAction(8006));
                    }
                }
            }

            /**
             * 异常时调用
             *
             * @param error 异常对像
             */
            @Override
            public void onError(SKError error) {
                // As in the VOD flow, errors and start only delegate to the base listener.
                super.onError(error);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });

    }
}
