/*
 * A lazily created singleton adapter that holds the connected device in a static field shared by
 * all callers. Search, clear, connect, install and uninstall do no device work: connect, install
 * and uninstall return false, and the three-argument startApp returns true. Key control is
 * forwarded to RemoteControlUtil while a current device is set. Its five-argument play is an
 * overload, not an override of the base eight-argument play, so the base class's source-list flows
 * get false from this adapter. For VOB, play looks up a live URL through SKManager and calls
 * itself again with that URL as NETWORK_VIDEO.
 */
package com.elvatro.stbadapte;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.sk.tvengine.protocol.RemoteControlUtil;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.R;
import com.velrevel.ffk.skmanager.SKManager;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.iepg.dto.PlayUrlList;
import com.velrevel.transport.iepg.response.GetLivePlayUrlJson;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.log.SKLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton adapter. Only LEBOBOX devices are reported as current; connectDevice accepts none.
 */
public class HpplayDeviceAdapter extends DeviceAdapter {

    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built instance.
     */
    private static volatile HpplayDeviceAdapter instance = null;
    private static final String mKey = "YOUR_HPPLAY_APP_KEY";
    /**
     * getDeviceList hands out this list itself; the copy-on-write list lets callers iterate while
     * it changes.
     */
    private List<Device> mListDevice = new CopyOnWriteArrayList<Device>();
    /**
     * Static and public, so the connected device is shared across the process; disconnectDevice
     * clears it and doControl checks it.
     */
    public static Device currentDevice;
    private boolean isBack;
    private int connectDeviceNum = 0;

    private HpplayDeviceAdapter() {

    }

    public static HpplayDeviceAdapter getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (HpplayDeviceAdapter.class) {
                if (instance == null) {
                    instance = new HpplayDeviceAdapter();
                }
            }
        }
        return instance;
    }

    private void init() {

    }

    private Context context;

    {
        // Runs before the constructor body, so the context is captured once, when the singleton is
        // built; later changes to WKUtilConfig.mContext are not seen.
        context = WKUtilConfig.mContext;
    }

    /**
     * 搜索可用机顶盒的入口方法
     */
    public void searchDevice(String ip, int[] ports) {

    }

    /**
     * 获取搜索到的可用设备列表
     */
    public List<Device> getDeviceList() {
        return mListDevice;
    }

    /**
     * 在搜索页面 内部调用connectDevice该方法
     */
    public boolean connectDevice(Device device, boolean autoConnect) {
        if (device == null || device.getDevType() != FFKDeviceType.LEBOBOX)
            return false;
        // A LEBOBOX device gets the same false as an invalid one.
        return false;

    }

    /**
     * 断开当前连接设备
     *
     * @return
     */
    public boolean disconnectDevice() {
        // Only the shared reference is cleared; nothing is sent to the device, and the call always
        // reports success.
        currentDevice = null;
        return true;
    }

    public void clearDevice() {
    }

    /**
     * 启动应用
     *
     * @return
     */
    public boolean startApp(String packageName, String appName, String cmd) {
        return true;
    }

    public boolean startApp(AppDetail appDetail) {
        return false;
    }

    /**
     * 安装应用
     *
     * @param apkFileUrl  应用下载地址
     * @param packageName 应用包名
     * @param cmd         指令
     */
    public boolean installApp(String apkFileUrl, String packageName, String cmd) {
        return false;
    }

    /**
     * 安装应用
     *
     * @param apkFileUrl  应用下载地址
     * @param packageName 应用包名
     * @param appName     应用名称
     * @param versionCode 应用版本号
     */
    public boolean installApp(String apkFileUrl, String packageName, String appName, int versionCode) {
        if (SKTextUtil.isNull(packageName)) {
            // An empty package name is only logged; the result is false either way.
            SKLog.d("installApp 安装应用包名不能为空");
        }

        return false;
    }

    /**
     * 卸载应用
     *
     * @param packageName
     * @param cmd
     */
    public  boolean unInstallApp(String packageName, String cmd) {
        return false;
    }

    /**
     * 设备控制
     *
     * @param keyCode
     */
    public boolean doControl(int keyCode, boolean isLong) {
        if (currentDevice == null) {
            return false;
        }
        // Forwards the key code with the device's type and the long-press flag.
        RemoteControlUtil.getInstance().doControl(keyCode, getCurrentDevice().getSkDeviceType(),isLong);

        return true;
    }

    /**
     * 播放url
     */
    public boolean play(String packageName, final String path, PlayTypeEnum playType, Activity context, final PlayInfo playInfo) {
        // Only VOB may come without a path, because its URL is looked up from playInfo. An IMAGE
        // request with an empty path, or any null playType, returns false.
        if (playType == null || (SKTextUtil.isNull(path) && playType != PlayTypeEnum.VOB)) {
            SKLog.e("乐播投屏数据不能为空 path=" + path + ", playType =" + playType);
            return false;
        }

        if (PlayTypeEnum.IMAGE == playType) {

        } else if (PlayTypeEnum.NETWORK_VIDEO == playType) {


        } else if (PlayTypeEnum.VOB == playType) {
            // playInfo must be non-null here, since its resource code is read; true is returned
            // before the URL lookup has finished.
            getLivePlayUrlToPushTv(context, playInfo);
        }

        return true;
    }

    /**
     * 获取直播节目 播放地址用于投屏tv
     */
    private void getLivePlayUrlToPushTv(final Context context, final PlayInfo playInfo) {


        // The no-argument Handler is bound to the calling thread's Looper, so the reply is handled
        // on that thread.
        SKManager.getInstance().getLivePlayURL(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                GetLivePlayUrlJson json = (GetLivePlayUrlJson) msg.obj;
                // A null reply ends silently.
                if (json != null) {
                    List<PlayUrlList> playUrlLists = json.getPlayURLList();
                    if (!SKTextUtil.isNull(playUrlLists)) {
                        String playUrl = playUrlLists.get(0).getPlayURL();
                        // Only the first URL is used, and it is pushed again with no context or
                        // playInfo.
                        play(null, playUrl, PlayTypeEnum.NETWORK_VIDEO, null, null);


                    } else if (context != null) {
                        // The toast appears only when the caller passed a context.
                        ToastUtils.showLongToast(context.getString(R.string.video_no_playurl));
                    }


                }

            }
        }, playInfo.getResourceCode());

    }


    public Device getCurrentDevice() {
        // A device of any other type is treated as no device.
        if (currentDevice != null && currentDevice.getDevType() == FFKDeviceType.LEBOBOX) {
            return currentDevice;
        }
        return null;
    }

}
