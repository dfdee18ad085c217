package com.velrevel.ffk.skmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.HpplayDeviceAdapter;
import com.elvatro.stbadapte.MMKDeviceAdapter;
import com.elvatro.stbadapte.SKDeviceAdapter;
import com.elvatro.stbadapte.XMPPDeviceAdapter;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.transport.SKIepgAgent;
import com.velrevel.transport.SKUmsAgent;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.framework.util.SKError;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.iepg.response.GetLivePlayUrlJson;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.log.SKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * App-side jobs around the connected device: local bookmarks, the live play address, binding an
 * XMPP box, reporting the box, replaying a push stashed while no device was connected, and the
 * help page's WebView.
 */
public class SKManager {
    private static final SKManager instance = new SKManager();

    private SKManager() {
    }

    public static SKManager getInstance() {
        return instance;
    }

    /**
     * Stores a play in the local bookmarks (history), to be uploaded by BookMarkAndFavoriteUtils.
     * A row without a history-type code gets the bookmark code of its type. Null is ignored.
     */
    public void addBookmark(BookMarkAndFavorite bookMarkAndFavorite) {
        if (bookMarkAndFavorite == null) {
            return;
        }
        if (SKTextUtil.isNull(bookMarkAndFavorite.getHistoryType())) {
            bookMarkAndFavorite.setHistoryType(getBookmarkCode(bookMarkAndFavorite.getType()));
        }
        BaseApplication.bookMarkAndFavoriteDBHelper.saveOrUpdateBookmarkOrFavorite(bookMarkAndFavorite);
    }

    private String getBookmarkCode(String type) {
        if ("channel".equals(type)) {
            return BookMarkAndFavorite.CHANNEL_BOOKMARK;
        } else if ("app".equals(type)) {
            return BookMarkAndFavorite.APP_BOOKMARK;
        } else if ("allVideo".equals(type)) {
            return BookMarkAndFavorite.ALLVIDEO_BOOKMARK;
        }
        return BookMarkAndFavorite.VOD_BOOKMARK;
    }

    /**
     * Asks the server for the live play addresses of a channel and hands its answer
     * (GetLivePlayUrlJson, or null when there is none) to the handler as msg.obj.
     */
    public void getLivePlayURL(final Handler handler, String resourceCode) {
        SKIepgAgent.getInstance().getLivePlayUrl(resourceCode, new RequestListener() {
            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                handler.sendMessage(handler.obtainMessage(0,
                        jsonBean instanceof GetLivePlayUrlJson ? jsonBean : null));
            }

            @Override
            public void onError(SKError error) {
                super.onError(error);
                handler.sendMessage(handler.obtainMessage(0, null));
            }
        });
    }

    /**
     * Plays or starts on the device just connected what was stashed in
     * BaseApplication.push2TVData while no device was connected, then forgets it.
     */
    public void connectPush2TV(Activity activity) {
        Map<String, Object> data = new HashMap<>(BaseApplication.push2TVData);
        if (data.isEmpty() || STBManager.getInstance().getCurrentDevice() == null) {
            return;
        }
        // Cleared first: a replay that finds no device again stashes it anew.
        BaseApplication.push2TVData.clear();
        PlayInfo playInfo = (PlayInfo) data.get("playInfo");
        if (playInfo != null) {
            STBManager.getInstance().play((String) data.get("packageName"), (String) data.get("appName"),
                    (String) data.get("url"), (String) data.get("cmd"), (PlayTypeEnum) data.get("playType"),
                    activity, playInfo, (BookMarkAndFavorite) data.get("bookMarkAndFavorite"));
        }
        AppDetail appDetail = (AppDetail) data.get("appDetail");
        if (appDetail != null) {
            startApp(activity, appDetail);
        }
    }

    /**
     * Starts the app through the adapter of the current device's type.
     */
    private void startApp(Activity activity, AppDetail appDetail) {
        FFKDeviceType type = STBManager.getInstance().getCurrentDevice().getDevType();
        if (type == FFKDeviceType.MMKBOX) {
            MMKDeviceAdapter.getInstance().startApp(activity, appDetail);
        } else if (type == FFKDeviceType.XMPPBOX) {
            XMPPDeviceAdapter.getInstance().startApp(activity, appDetail);
        } else if (type == FFKDeviceType.LEBOBOX) {
            HpplayDeviceAdapter.getInstance().startApp(appDetail);
        } else {
            SKDeviceAdapter.getInstance().startApp(appDetail);
        }
    }

    /**
     * Binds an XMPP box (its id and the short code it shows) to this phone on the server, then
     * reloads the bound boxes (event 7014).
     */
    public void bindingDevice(Activity activity, String deviceId, String shortCode) {
        SKUmsAgent.getInstance().bindDevice(deviceId, shortCode, new RequestListener() {
            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                if (BaseJsonBean.checkResult(jsonBean)) {
                    ToastUtils.showShortToast(R.string.bind_device_success);
                    XMPPDeviceAdapter.getInstance().queryBindingDeviceList(false, null);
                } else {
                    ToastUtils.showShortToast(jsonBean.getRetInfo());
                }
            }

            @Override
            public void onError(SKError error) {
                super.onError(error);
                ToastUtils.showShortToast(R.string.bind_device_fail);
            }
        });
    }

    /**
     * Reports the connected box's details to the server (the agent adds this phone's id).
     */
    public void boxInfo(String reason) {
        Device device = STBManager.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        Map<String, String> info = new HashMap<>();
        info.put("reason", reason);
        info.put("deviceName", device.getName());
        info.put("deviceIp", device.getIp());
        info.put("deviceModel", device.getModel());
        info.put("devType", String.valueOf(device.getDevType()));
        info.put("skDeviceType", device.getSkDeviceType());
        info.put("boxAppVersion", SKSharePerfance.getInstance().getString("boxAppVersion", ""));
        SKLog.d("boxInfo " + info);
        SKUmsAgent.getInstance().reportBoxInfo(info, new RequestListener());
    }

    /**
     * Settings of the connect-help WebView; the page is the connhelp_url setting, which
     * DeviceConnectActivity2 loads.
     */
    public void initWebView(Context context, WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }
}
