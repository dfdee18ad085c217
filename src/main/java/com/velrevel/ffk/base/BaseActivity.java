/*
 * Serves as the common base for the app's screens: onCreate registers each screen with the shared
 * BaseActivityManager and runs the subclass init hooks, and onResume and onPause tie the screen to
 * analytics, page reporting, device auto-connect and EventBus. onDataSynEvent turns bus events
 * about the set-top box, remote installs and app updates into title bar changes, toasts and
 * dialogs. The EventBus subscription lasts only from onResume to onPause, so bus events reach a
 * screen only while it is in the foreground. mActivity, mTitleBar and the two dialog fields are
 * per-instance state shared by the lifecycle methods, the event handler and the dialog helpers.
 */
package com.velrevel.ffk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elvatro.STBManager;
import com.elvatro.been.ResourceInfo;
import com.elvatro.stbadapte.MMKDeviceAdapter;
import com.umeng.analytics.MobclickAgent;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.app.activity.AppDetailActivity;
import com.velrevel.ffk.app.activity.AppMainActivity;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity;
import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity2;
import com.velrevel.ffk.connectdevice.activity.DeviceHelpMethodActivity;
import com.velrevel.ffk.connectdevice.dialog.InstallRemoteTVDialog;
import com.velrevel.ffk.discover.activity.DiscoveryActivity;
import com.velrevel.ffk.live.activity.LiveActivity;
import com.velrevel.ffk.remotecontrol.activity.TvRemoteBrowserActivity;
import com.velrevel.ffk.usercenter.util.UpdateAgent;
import com.velrevel.ffk.utils.CommonUtils;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.ffk.utils.ManifestUtil;
import com.velrevel.ffk.vod.activity.VodActivity;
import com.velrevel.module.common.titlebar.TitleBarView;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.DataReportManager;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.dialog.SKDialogUtil;
import com.velrevel.util.log.SKLog;
import com.velrevel.wk.UMengEventEnum;
import com.velrevel.wk.UMengEventUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses implement initTitleBar, initView, setListener and initData, and onCreate calls them
 * in a fixed order; a subclass that overrides onResume or onPause should call through to keep the
 * bus subscription and page reporting.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final int MMK_ACTIVITY_RESULT = 16;

    /**
     * Holds this same instance once onCreate has run; the handler, the event code and the dialogs
     * use it as their Context and for instanceof checks on the concrete screen type.
     */
    public BaseActivity mActivity = null;
    protected String TAG;
    public BaseActivityManager mActivityManage = BaseActivityManager.getScreenManager();
    /**
     * Gates the init hook sequence in onCreate; while it is true, every hook runs on creation.
     */
    private boolean defExeOrder = true;

    protected TitleBarView mTitleBar;
    public Long startTime;
    private Dialog mDialog;
    /**
     * At most one install dialog per screen: the 4010 branch dismisses any showing instance before
     * creating a new one, and the 4006 and 9001 branches update the current one.
     */
    private InstallRemoteTVDialog installRemoteTVDialog;
    private final int MSG_CLOSE_DIALOG = 123;
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the activity; on a MSG_CLOSE_DIALOG message it dismisses the install
     * dialog if it is showing, then reads the current device type.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CLOSE_DIALOG) {
                if (installRemoteTVDialog != null && installRemoteTVDialog.isShowing()) {
                    installRemoteTVDialog.dismiss();
                    // The device type is read only while a device is connected, because
                    // getCurrentDevice returns null otherwise.
                    if (STBManager.getInstance().getCurrentDevice() != null) {
                        String typeString = STBManager.getInstance().getCurrentDevice().getSkDeviceType();
                        Intent intent = new Intent();
                        if (typeString.equals("safa devtype")) {
                            intent.setClass(mActivity, DeviceHelpMethodActivity.class);
                        }
                        else if (typeString.equals("safa devtype") || typeString.equals("dangbei devtype")) {

                        }
                        else if (typeString.equals("qipo devtype")) {

                        }
                    }

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG takes the concrete subclass name, for example "VodActivity", and never
        // "BaseActivity".
        TAG = getClass().getSimpleName();
        Log.i("BaseActivity", TAG);
        mActivity = this;
        mActivityManage.pushActivity(this);
        // The lookup runs before initView, so it finds the title bar only if the layout holding
        // common_titlebar is already set at this point; when it is not found, mTitleBar stays null
        // and every later use is null-guarded.
        mTitleBar = (TitleBarView) findViewById(R.id.common_titlebar);
        // The hooks run in the order view, title, data, listeners, so listeners are attached only
        // after views and data exist; an exception in any hook skips the hooks after it, and the
        // catch logs it so onCreate still completes.
        try {
            if (defExeOrder) {
                initView();
                initTitle();
                initData();
                setListener();
            }
        } catch (Exception e) {
            e.getStackTrace();
            SKLog.e(e.getStackTrace());
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is popped from the manager here and again in onDestroy, so popActivity is
        // reached twice for a screen closed with Back.
        super.onBackPressed();
        changeViewOutAnim(this);
        mActivityManage.popActivity(this);
    }

    public static void changeViewInAnim(Activity context) {
    }

    public static void changeViewOutAnim(Activity context) {
    }

    @Override
    protected void onResume() {
        changeViewInAnim(this);
        // Only these five top-level screens start an automatic device connection, and only when no
        // device is connected yet; other screens leave the connection state as it is.
        if (mActivity instanceof VodActivity
                || mActivity instanceof LiveActivity
                || mActivity instanceof DiscoveryActivity
                || mActivity instanceof AppMainActivity
                || mActivity instanceof TvRemoteBrowserActivity) {
            if (STBManager.getInstance().getCurrentDevice() == null) {
                STBManager.getInstance().autoConnectDevice();
            }
        }
        // Refreshes the opened-on-TV marker and the network indicator on each resume, because both
        // may have changed while the screen was hidden.
        if (mTitleBar != null) {
            mTitleBar.showOpendOnTV();
            mTitleBar.changeNetworkStateBar(NetworkUtil.getNetworkType(this));
        }
        MobclickAgent.onResume(this);
        // The check avoids registering twice, since onResume can run again without a matching
        // onPause having unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        UMengEventUtil.registerEvent(mActivity, this.getClass().getSimpleName(), null);

        // startTime is the resume timestamp that onPause hands to pageEnd to measure how long the
        // page was visible.
        startTime = System.currentTimeMillis();
        // pageStart is reported only when the last recorded page name differs from this screen's
        // name, so a repeated resume of the same page does not log a new start.
        if (!BaseApplication.lastPageName.equals(this.getClass().getSimpleName())) {
            DataReportManager.getmInstance().pageStart(this, BaseApplication.lastPageName, this.getClass().getSimpleName());
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops bus delivery while the screen is paused; onDataSynEvent
        // therefore never runs for a background screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MobclickAgent.onPause(this);
        DataReportManager.getmInstance().pageEnd(this, this.getClass().getSimpleName(), startTime);
    }

    public void setMMKHaseOpendOnTv(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setMMKHaseOpendOnTv(visibility);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityManage.popActivity(this);
    }

    /**
     * 初始化tittle
     */
    protected abstract void initTitleBar() throws Exception;

    /**
     * 初始化组件
     */
    protected abstract void initView() throws Exception;

    /**
     * 初始化监听
     */
    protected abstract void setListener() throws Exception;

    /**
     * 初始化数据
     */
    protected abstract void initData() throws Exception;

    /**
     * Wraps initTitleBar so onCreate reaches the subclass title setup through one step; subclasses
     * can override it to add work around that call.
     */
    protected void initTitle() throws Exception {

        initTitleBar();

    }


    /**
     * The appId extra is added only for the FFK version type when the pushed app check passes, and
     * the current opened-on-TV object is then cast to AppDetail; otherwise AppDetailActivity
     * starts with no extras.
     */
    private void gotoAppDetail() {
        Intent intent = new Intent(mActivity, AppDetailActivity.class);
        if (VersionTypeEnum.FFK.equals(ApplicationUtil.getVersionType())
                && CommonUtils.isMMKPushedApp()) {
            intent.putExtra("appId",
                    ((AppDetail) BaseApplication.getInstance().getCurOpendOnTVObj()).getAppId());
        }
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, meaning no child view consumed it, hides the soft
        // keyboard before normal handling continues.
        InputMethodManager imeManager = (InputMethodManager) this
                .getSystemService(Service.INPUT_METHOD_SERVICE);
        imeManager.hideSoftInputFromWindow(this.getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    /**
     * 在主线程处理EventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(EventAction eventAction) {
        // A null event is ignored, and each branch reads a differently typed payload; a cast or
        // unboxing failure in any branch is caught by the outer catch and only logged.
        if (eventAction != null) {
            try {
                int action = eventAction.getAction();
                if (action == 5001) {
                    if (mTitleBar != null) {
                        mTitleBar.showOpendOnTV();
                    }
                } else if (action == 4006) {// 察看盒子是否安装驱动
                    Map<String, Object> map = (Map<String, Object>) eventAction.getObject();
                    Boolean isInstalled = (Boolean) map.get("status");
                    // Unboxing the status throws if the map has no "status" entry, which the outer
                    // catch logs.
                    if (isInstalled) {
                        SKLog.d("XKF Install status  code ");
                        // A showing install dialog switches to its code view; with no dialog
                        // showing, a standalone code dialog opens for the SKBOX device type
                        // instead.
                        if (installRemoteTVDialog != null && installRemoteTVDialog.isShowing()) {
                            installRemoteTVDialog.showCodeView(true);
                        }
                        else {
                            SKDialogUtil.getInstance().showCodeDialog(mActivity, FFKDeviceType.SKBOX);
                        }
                    }
                    else {
                        // The failure toast appears only on the two device-connect screens, while
                        // a showing install dialog reports the same failure on any screen.
                        if (mActivity instanceof DeviceConnectActivity
                                || mActivity instanceof DeviceConnectActivity2) {
                            ToastUtils.showLongToast(R.string.help_box_error);
                        }
                        if (installRemoteTVDialog != null && installRemoteTVDialog.isShowing()) {
                            installRemoteTVDialog.showResult(false, R.string.help_box_error);
                        }
                    }
                }
                else if (action == 4004) {
                    Map<String, Object> map = (Map<String, Object>) eventAction.getObject();
                    Double progressDouble = (Double) map.get("progress");// 这个progress是Double类型
                    // The double progress is truncated toward zero: 99.9 becomes 99 and does not
                    // trigger, and only values from 100.0 up to below 101.0 give 100.
                    int progress = (int) progressDouble.doubleValue();
                    Integer status = (Integer) map.get("status");
                    String packageName = (String) map.get("packageName");
                    if (packageName != null) {
                        // Only status 0 with progress 100 for a named package opens the TV remote
                        // screen and records the install event; every other progress update is
                        // dropped.
                        if (status == 0 && progress == 100) {
                            SKLog.d("onEvent : progress:" + progressDouble + ":" + progress + "packageName" + packageName
                                    + "status:" + status);
                            CommonUtils.startTvRemoteActivity(mActivity, null, false);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("appName:", packageName);
                            UMengEventUtil.registerEvent(mActivity, UMengEventEnum.GAME_FRAGMENT_INSTALL_APP.getValue(), hashMap);
                        }
                    }
                }
                else if (action == 4003) {
                    Map<String, Object> map = (Map<String, Object>) eventAction.getObject();
                    Boolean status = (Boolean) map.get("status");
                    String methodName = (String) map.get("methodName");
                    String packageName = (String) map.get("packageName");
                    SKLog.d("onEvent :status:" + status + "methodName:" + methodName
                            + "packageName:" + packageName);
                    if ("startUpdate".equals(methodName)) {
                        // Unboxing the status throws if the map has no "status" entry, which the
                        // outer catch logs.
                        if (status) {
                            ToastUtils.showLongToast(R.string.startUpdate);
                        }
                    }
                    else if ("startInstall".equals(methodName)) {
                        if (status) {
                        }
                    }
                    else if ("autoInstall".equals(methodName)) {
                        // Install feedback goes to a different view per screen: the title bar text
                        // on DeviceConnectActivity and the connect-state text on
                        // DeviceConnectActivity2; other screens show nothing.
                        if (status) {
                            if (mActivity instanceof DeviceConnectActivity) {
                                mTitleBar.setTvTitleText(getString(R.string.autoInstall));
                            }
                            else if (mActivity instanceof DeviceConnectActivity2) {
                                ((DeviceConnectActivity2) mActivity).mTvConnectState.setText(getString(R.string.autoInstall));
                            }
                        }
                        else {
                            if (mActivity instanceof DeviceConnectActivity) {
                                mTitleBar.setTvTitleText(getString(R.string.autoInstall_failure));
                            }
                            else if (mActivity instanceof DeviceConnectActivity2) {
                                ((DeviceConnectActivity2) mActivity).mTvConnectState.setText(getString(R.string.autoInstall_failure));
                            }
                        }
                    }
                }
                else if (action == 7004) {
                    // Hides the opened-on-TV marker and disconnects the device first, then shows
                    // the message for the change type and reposts the current resource info as
                    // event 7010.
                    if (mTitleBar != null) {
                        mTitleBar.setMmkHasOpendOntvVisible(View.GONE);
                    }
                    MMKDeviceAdapter.getInstance().disconnectDevice();
                    // The payload is unboxed to int, so a null payload throws before the 7010
                    // event is posted.
                    showChangAlertDialog((Integer) eventAction.getObject());
                    ResourceInfo resourceInfo = STBManager.getInstance().getmResourceInfo();
                    EventBus.getDefault().post(
                            new EventAction(7010,
                                    resourceInfo));

                }
                else if (action == 7005) {
                    if (mTitleBar != null) {
                        mTitleBar.setMmkHasOpendOntvVisible(View.GONE);
                    }
                }
                else if (action == 7006) {
                    if (mTitleBar != null) {
                        mTitleBar.showOpendOnTV();
                    }
                }
                else if (action == 4007) {
                    // 版本升级弹框
                    String channel = ManifestUtil.getAppMetaData(this, "UMENG_CHANNEL");
                    // The channel passed to the update check is read from the UMENG_CHANNEL
                    // manifest metadata.
                    new UpdateAgent(this).checkVersionUpdate(true, channel);
                }
                else if (action == 4008) {
                    if (mActivity instanceof DeviceConnectActivity
                            || mActivity instanceof DeviceConnectActivity2) {
                        ToastUtils.showLongToast(R.string.device_in_preparation);
                    }
                }
                else if (action == 8005) {
                    CommonUtils.startTvRemoteActivity(mActivity, null, false);
                } else if (action == 4009) {// 弹出电视版本低安装的提示框
                    // Only builds whose version type is not FFK show the TV remote update dialog.
                    if (ApplicationUtil.getVersionType() != VersionTypeEnum.FFK) {
                        SKDialogUtil.getInstance().showTvremoteUpdateDialog(mActivity, getString(R.string.connect_pushupdate));
                    }
                } else if (action == 4010) {// 弹出电视版开遥控对话框
                    // The dialog opens only when the TV side is not installed and the build is not
                    // FFK; any showing instance is dismissed and replaced, so only one is visible.
                    if (!STBManager.getInstance().isTVInstalled() && ApplicationUtil.getVersionType() != VersionTypeEnum.FFK) {
                        SKLog.d("show   dialog  install");
                        if (installRemoteTVDialog != null && installRemoteTVDialog.isShowing()) {
                            installRemoteTVDialog.dismiss();
                            installRemoteTVDialog = null;
                        }
                        installRemoteTVDialog = new InstallRemoteTVDialog(this);
                        installRemoteTVDialog.show();
                    }
                } else if (action == 9001) {// 更新安装进度
                    // Reads the shared connect state, so a null boxConnectState throws at getValue
                    // and is logged by the outer catch; the state is applied only if this screen
                    // created an install dialog.
                    ConnectStateEnum connectStateEnum = BaseApplication.boxConnectState;
                    SKLog.d("Install status =" + connectStateEnum.getValue());
                    if (installRemoteTVDialog != null) {
                        installRemoteTVDialog.updateStatus(connectStateEnum);
                    }
                }
            } catch (Exception e) {
                SKLog.e(e);
            }
        }
    }

    private void showChangAlertDialog(int changeType) {
        // Only change type 1 shows a dialog; any other value shows nothing.
        switch (changeType) {
            case 1:// 下载被打断，需要确定用户显示的处理
                showCustomDialog(getString(R.string.mmk_interrupted_tips));
                break;
        }
    }

    private void showCustomDialog(String message) {
        // A second request while the dialog is showing only logs, so the message of the first call
        // stays on screen.
        if (mDialog != null && mDialog.isShowing()) {
            Log.d("", "[showSimDialog] dialog has showing");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.mmk_exit_title);
            builder.setMessage(message);
            builder.setNegativeButton(R.string.exit_sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button both closes the dialog and calls pullBack on the
                            // STB manager.
                            if (which == Dialog.BUTTON_NEGATIVE) {
                                Log.d("", "dismiss()");
                                mDialog.dismiss();
                                STBManager.getInstance().pullBack();
                            }
                        }
                    });
            mDialog = builder.create();
            mDialog.show();
            Log.d("", "[showSimDialog]");
        }
    }

    /**
     * Builds the event id as the class name plus sid, for example "VodActivity3"; if the enum has
     * no entry for that id and returns UNKNOWN, the id falls back to the bare number "3", while
     * the "Name:" map value keeps the combined form.
     */
    public void registerUMeng(int sid) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Name:", this.getClass().getSimpleName() + sid);
        String umengId = this.getClass().getSimpleName() + sid;
        if (UMengEventEnum.getCmdByObject(this.getClass().getSimpleName() + sid)==UMengEventEnum.UNKNOWN){// 判断umengId是否配置了
            // 否则给纯数字
            umengId = ""+sid;
        }
        UMengEventUtil.registerEvent(mActivity, umengId, hashMap);
    }

    /**
     * Unregisters and closes analytics before finishing; System.exit ends the process only while
     * no update is running, so an update can continue with the screen finished.
     */
    public void exitApp() {
        EventBus.getDefault().unregister(this);
        MobclickAgent.onKillProcess(this);
        finish();
        if (!BaseApplication.isUpdating) {
            System.exit(0);
        }
    }
}
