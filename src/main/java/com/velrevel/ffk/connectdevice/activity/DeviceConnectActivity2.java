/*
 * Lets the user find and connect to a TV box, either through a timed local network search or
 * through boxes bound by device id and short code, and shows the search and connect state on
 * screen. Each resume reads the network type and schedules a check of the result lists, while the
 * refresh button starts an 18 second search that ends in the same check. Search results and
 * connect outcomes arrive as EventBus events, which merge the local and bound-box lists into one
 * adapter or close the page once a device is current. A tap on an item connects to it, and a long
 * press on a bound box renames it or unbinds it through server requests. The lists, the status
 * code, the time of the last connect attempt and static flags on BaseApplication are shared
 * between the handler, the event callback and the click handlers, all of which run on the main
 * thread.
 */
package com.velrevel.ffk.connectdevice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.dlna.devicelist.DeviceUtils;
import com.elvatro.stbadapte.xmpp.XMPPConfig;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.base.BaseActivity;
import com.velrevel.ffk.connectdevice.adapter.DeviceConnAdapter;
import com.velrevel.ffk.skmanager.SKManager;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.ffk.view.NoScrollListView;
import com.velrevel.ffk.view.WaveView;
import com.velrevel.module.qrcode.activity.CaptureUtils;
import com.velrevel.transport.SKUmsAgent;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.transport.framework.util.SKError;
import com.velrevel.transport.ums.request.ModifyNickParameters;
import com.velrevel.transport.ums.request.UnbindDeviceParameters;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.CustormImageView;
import com.velrevel.util.DataReportManager;
import com.velrevel.util.DeviceUUID;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.UIUtils;
import com.velrevel.util.dialog.OnDialogClickListener;
import com.velrevel.util.dialog.SKDialogUtil;
import com.velrevel.util.log.SKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class:设备连接
 */
public class DeviceConnectActivity2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the merged list that the screen shows; other methods use it to set the list, mark a
     * device as failed, rename an entry or delete a bound box.
     */
    private DeviceConnAdapter mAdapter;

    /**
     * Shows the link or box progress text; onItemClick reads this text back to build the toast it
     * shows when a click is throttled.
     */
    public TextView mTvConnectState;
    private NoScrollListView mListView;
    private CustormImageView mIvSearchStatus;
    private TextView mTvWIFIName, mTVWIFISet;
    private TextView mTvConnectType, mTvTypeTvScan, mTvTypeTvCode, mTvRefresh, mTvCheckOnline;
    private TextView mTvTip;
    private ImageView mIvHelp;
    private ImageView mIvBack;
    private LinearLayout mLayoutConnetType;
    /**
     * Rotated to 180 when the connect-type options are expanded and back to 360 when they are
     * collapsed.
     */
    private ImageView mIvArrow;
    // 扫描动画控件
    private WaveView mWaveView;
    private RelativeLayout tvTypeLayout;
    private ScrollView scrollView;

    // 当前状态  1 搜索中   2 搜索成功  3 未搜索到设备   4 未连接WIFI  5 连接中
    private int mCurrStatus;
    /**
     * Time of the last connect attempt in the non-FFK path; 0 means no attempt is counted, and
     * onItemClick uses it to ignore repeat clicks that come within 30000 ms.
     */
    private long connectTime = 0L;
    /**
     * Starts as the local search results, but setDeviceList replaces it with the merged list, so
     * after a merge it also holds the bound boxes.
     */
    private List<Device> mDeviceList = new CopyOnWriteArrayList<>();
    /**
     * Replaced as a whole by the object carried in event 7014; it is never added to one item at a
     * time.
     */
    private List<Device> mXmppDeviceList = new CopyOnWriteArrayList<>();

    /**
     * Created on the activity's thread, so all three messages run on the main thread and can touch
     * views; onDestroy clears every pending message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 搜索开始后的结果检查
                case 291:
                    SKLog.d("【设备搜索】已经搜索了18秒了" + mDeviceList.size());
                    // This check runs when startSearch's 18 s are over, or 1000 ms after
                    // showNetStatus(false). It only disconnects when both result lists are empty.
                    if (SKTextUtil.isNull(mDeviceList) && SKTextUtil.isNull(mXmppDeviceList)) {
                        showSearchStatus(3);

                        // 若之前连接的设备不在当前的设备列表中，则断开
                        Device device = STBManager.getInstance().getCurrentDevice();
                        // The manager's list and the bound boxes are checked together, so a bound
                        // box that is current is not disconnected by an empty local search.
                        List<Device> allDeviceList = STBManager.getInstance().getDeviceList();
                        allDeviceList.addAll(mXmppDeviceList);
                        // If no device is current, or the combined list is empty, nothing is
                        // disconnected and only the "not found" state is shown.
                        if (device != null && !SKTextUtil.isNull(allDeviceList)) {
                            boolean isUnconnectDevice = true;
                            for (Device checkDevice : allDeviceList) {
                                // Matching is by IP alone; if no entry has the current device's
                                // IP, the current device is disconnected.
                                if (device.getIp().equals(checkDevice.getIp())) {
                                    isUnconnectDevice = false;
                                }
                            }
                            if (isUnconnectDevice) {
                                STBManager.getInstance().disconnectDevice();
                            }
                        }
                    } else {
                        showSearchStatus(2);
                    }
                    break;
                // 提示正在连接
                case 565:
                    mTvConnectState.setText(getString(R.string.on_connecting));
                    ToastUtils.showLongToast(getString(R.string.on_connecting));
                    break;
                // 设备搜索结束
                case 1929:
                    if (SKTextUtil.isNull(mDeviceList) && SKTextUtil.isNull(mXmppDeviceList)) {
                        SKLog.d("【设备搜索】未搜索到设备信息。");
                        showSearchStatus(3);
                    } else {
                        showSearchStatus(2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() throws Exception {
        // Runs first, so the help page starts loading before the other views are bound.
        initWebView();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        mWaveView = (WaveView) findViewById(R.id.wave_view);
        mIvBack = (ImageView) findViewById(R.id.connect_iv_back);
        mIvHelp = (ImageView) findViewById(R.id.im_help);
        mTvConnectState = (TextView) findViewById(R.id.connect_device_state);
        mListView = (NoScrollListView) findViewById(R.id.device_listview);
        mIvSearchStatus = (CustormImageView) findViewById(R.id.im_search_status);
        mTvWIFIName = (TextView) findViewById(R.id.tv_wifi_name);
        mTVWIFISet = (TextView) findViewById(R.id.tv_wifi_set);
        tvTypeLayout = (RelativeLayout) findViewById(R.id.tv_typelayout);
        // When XMPP is off, the connect-type row is hidden from the start, and showSearchStatus
        // keeps it hidden later.
        if (!new XMPPConfig().getXmppEnabled()) {
            tvTypeLayout.setVisibility(View.GONE);
        }
        mTvConnectType = (TextView) findViewById(R.id.tv_type);
        mIvArrow = (ImageView) findViewById(R.id.im_arrow);
        mLayoutConnetType = (LinearLayout) findViewById(R.id.layout_type);
        mTvTypeTvScan = (TextView) findViewById(R.id.tv_connect_type_tv_scan);
        mTvTypeTvCode = (TextView) findViewById(R.id.tv_connect_type_tv_code);
        mTvRefresh = (TextView) findViewById(R.id.tv_refresh);
        mTvTip = (TextView) findViewById(R.id.tv_search_tip);
        mTvCheckOnline = (TextView) findViewById(R.id.tv_check_online);
    }

    @Override
    protected void initTitleBar() throws Exception {
    }

    @Override
    protected void setListener() throws Exception {
        mIvHelp.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
        mTvTypeTvScan.setOnClickListener(this);
        mTvTypeTvCode.setOnClickListener(this);
        mTvCheckOnline.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mTvConnectType.setOnClickListener(this);
        mTVWIFISet.setOnClickListener(this);
        mIvSearchStatus.setOnClickListener(this);

        // Always returns true, so a long press never also fires the normal item click, even for
        // devices that are not bound boxes.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Device device = (Device) mAdapter.getItem(position);
                // Only bound boxes get the edit and delete menu; option 0 renames and any other
                // index unbinds, and in both cases the device's getIp() is sent as its id.
                if(device.getDevType().getValue() == FFKDeviceType.XMPPBOX.getValue()){
                    String[] strings = {"编辑", "删除"};
                    SKDialogUtil.getInstance().editDialog(DeviceConnectActivity2.this, strings, new OnDialogClickListener() {
                        @Override
                        public void onOkClick(Object object) {
                            if ((int)object == 0) {
                                showAlterDialog(device.getIp(), device.getName());
                            } else {
                                unBindXMPPDevice(device.getIp());
                            }
                        }
                    });
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() throws Exception {
        // 设备适配器
        mAdapter = new DeviceConnAdapter(this);
        mListView.setAdapter(mAdapter);
        // The wave's first radius is raised to at least half of 105 dp in pixels; a larger radius
        // that is already set is kept.
        int initRadius = UIUtils.dip2px(this, 105) / 2;
        if (mWaveView.getInitialRadius() < initRadius) {
            mWaveView.setInitialRadius(initRadius);
        }
        // Three filled white waves, started 500 ms apart, drawn while showSearchStatus keeps the
        // wave running; startSearch treats a running wave as a search in progress.
        mWaveView.setDuration(1000L);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setSpeed(300);
        mWaveView.setInterval(500);
        mWaveView.setCount(3);
        mWaveView.setColor(Color.parseColor("#ffffff"));
        mTVWIFISet.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The connect-type options start collapsed; only the tv_type toggle or the "not found"
        // state opens them.
        mLayoutConnetType.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_connect2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These static flags stay set while this page is in front and are cleared in onPause;
        // showNetStatus(false) only schedules the result check and does not start a new search.
        BaseApplication.pauseAutoConnect = true;
        BaseApplication.isThinkChange = true;
        BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
        showNetStatus(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.pauseAutoConnect = false;
        BaseApplication.isThinkChange = false;
        // The reported page name depends only on whether a device is current when the page leaves
        // the front.
        String page;
        if (STBManager.getInstance().getCurrentDevice() == null) {
            page = "ConnectDeviceFail";
        } else {
            page = "ConnectDeviceSuccess";
        }
        DataReportManager.getmInstance().pageStart(this,BaseApplication.lastPageName,page);
        DataReportManager.getmInstance().pageEnd(this, page,System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Stopping the search and clearing all handler messages keeps a pending 291 check or the
        // 6000 ms connect check from touching views after destroy.
        super.onDestroy();
        mWaveView.stop();
        STBManager.getInstance().stopSearchDevice();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wifi_set:
                NetworkUtil.toWifiSet(this);
                break;
            case R.id.tv_refresh:
                startSearch();
                break;
            case R.id.connect_iv_back:
                // Returns 4608 with the launching intent, the same code that event 4005 sets after
                // a successful connect.
                setResult(4608, getIntent());
                finish();
                break;
            case R.id.im_help:
                Intent intent = new Intent(this, DeviceHelpMethodActivity.class);
                startActivity(intent);
                break;
            case R.id.im_search_status:
                // A tap on the status image starts a new search only after a search has finished
                // (status 2 or 3); it does nothing while searching, with no network or while
                // connecting.
                if (mCurrStatus == 3 || mCurrStatus == 2) {
                    startSearch();
                }
                break;
            case R.id.tv_check_online:
                Intent help = new Intent(this, DeviceHelpMethodActivity.class);
                startActivity(help);
                break;
            case R.id.tv_type:
                // Scrolls to the top first so the expanded options show under the row.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                if (mLayoutConnetType.getVisibility() == View.VISIBLE) {
                    mIvArrow.setRotation(360);
                    mLayoutConnetType.setVisibility(View.GONE);
                } else {
                    mIvArrow.setRotation(180);
                    mLayoutConnetType.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_connect_type_tv_scan:
                // Opens the QR scanner; any data it returns makes onActivityResult close this
                // page.
                CaptureUtils.goToCaptureActivity(this, false, true, false);
                break;
            case R.id.tv_connect_type_tv_code:
                showAddXmppDialog();
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(EventAction eventAction) {
        if (eventAction != null) {
            super.onDataSynEvent(eventAction);
            int action = eventAction.getAction();
            if (7001 == action) {
                refreshDeviceListView();
            } else if (action == 7014) {
                // Event 7014 carries the full bound-box list, which replaces the old one and is
                // merged with the local list.
                mXmppDeviceList = (List<Device>) eventAction.getObject();
                setDeviceList();
            } else if (action == 4001) {
                mDeviceList = STBManager.getInstance().getDeviceList();
                setDeviceList();
            } else if (action == 4005) {
                Device currentDevice = STBManager.getInstance().getCurrentDevice();
                showChoiceDevice(currentDevice);
                if (!SKTextUtil.isNull(currentDevice)) {
                    setResult(4608);
                    BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                    ToastUtils.showShortToast(getString(R.string.connectdevice_success));
                    SKManager.getInstance().connectPush2TV(mActivity);
                    finish();
                } else {
                    mDeviceList = STBManager.getInstance().getDeviceList();
                    setDeviceList();
                }
            } else if (action == 3021) {
                // The network state is kept in preferences as "net_state" with -1 as default, so
                // the first event always starts a new search, and later events search again only
                // when the value changes.
                int state = (int) eventAction.getObject();
                int lastState = SKSharePerfance.getInstance().getInt("net_state", -1);
                if (state != lastState) {
                    SKSharePerfance.getInstance().putInt("net_state", state);
                    showNetStatus(true);
                }
                BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
            } else if (action == 8002) {
                // Event 8002 always reads the network type again and starts a new search.
                BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                showNetStatus(true);
            } else if (action == 2007) {
                //刷新机盒
                handler.removeMessages(1929);
                handler.sendEmptyMessage(1929);
            } else if (action == 9001) {
                //                刷新机盒安装状态
                Device device = STBManager.getInstance().getCurrentDevice();
                if (device != null) {
                    mTvConnectState.setText(getString(R.string.self_already_link, device.getName()));
                } else {
                    ConnectStateEnum state = BaseApplication.boxConnectState;
                    switch (state) {
                        case UNKNOWN:
                            mTvConnectState.setText(getString(R.string.self_unlink_device));
                            break;
                        case BOX_CONNECTING:
                            mTvConnectState.setText(getString(R.string.box_connecting));
                            break;
                        case BOX_START:
                            mTvConnectState.setText(getString(R.string.box_start));
                            break;
                        case BOX_DOWNLOAD:
                            mTvConnectState.setText(getString(R.string.box_download));
                            break;
                        case BOX_UPDATE:
                            mTvConnectState.setText(getString(R.string.box_update));
                            break;
                        case BOX_INSTALL:
                            mTvConnectState.setText(getString(R.string.box_install));
                            break;
                        case BOX_INSTALL_START:
                            mTvConnectState.setText(getString(R.string.box_install_start));
                            break;
                        case BOX_SUCCEED:
                            mTvConnectState.setText(getString(R.string.box_succeed));
                            // The state is reset to UNKNOWN before the page closes, so a later
                            // visit doesn't start from the succeeded state.
                            BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                            SKManager.getInstance().connectPush2TV(mActivity);
                            finish();
                            break;
                        case BOX_XM_REQUESTSESSIONID:
                            mTvConnectState.setText(getString(R.string.box_xm_requestsessionid));
                            break;
                        case BOX_XM_SETSESSIONID:
                            mTvConnectState.setText(getString(R.string.box_xm_setsessionid));
                            break;
                        case BOX_XM_REQUESTSESSIONIDFAILT:
                            mTvConnectState.setText(getString(R.string.box_xm_requestsessionidfailt));
                            break;
                        default:
                            break;
                    }
                }
            } else if (action == 9002) {
                //                刷新非机盒安装状态
                Device currentDevice = STBManager.getInstance().getCurrentDevice();
                if (currentDevice != null) {
                    if (!currentDevice.isTVInstalled()) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the device from the adapter's list by position, so that list must match what is on
        // screen.
        final Device selectDevice = mAdapter.getDeviceList().get(position);
        if (selectDevice != null) {
            SKLog.d("【设备搜索】 点击设备列表 index=" + position + " 开始连接设备...");
            Device currentDevice = STBManager.getInstance().getCurrentDevice();
            // Tapping the device that is already current (same type and IP) starts no new connect;
            // it only resets the box state.
            if (currentDevice != null && currentDevice.getDevType() == selectDevice.getDevType() && currentDevice.getIp().equals(selectDevice.getIp())) {
                SKLog.d("【设备搜索】 点击的是已连接的设备，直接返回");
                BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
            } else {
                showSearchStatus(5);
                // FFK builds connect at once with no 30 second limit and refresh the list only
                // when connectDevice returns true.
                if (VersionTypeEnum.FFK.equals(ApplicationUtil.getVersionType())) {
                    if (STBManager.getInstance().connectDevice(mActivity, selectDevice, false)) {
                        mAdapter.notifyDataSetChanged();
                        showChoiceDevice(selectDevice);
                    }
                } else {
                    // With no recorded attempt, the state is forced to UNKNOWN so the first click
                    // always passes the check below.
                    if (connectTime == 0L) {
                        BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                    }
                    // A click passes when the state is UNKNOWN or 30000 ms have passed; for
                    // example, after a click at time t, a second click at t+10000 while the state
                    // is BOX_CONNECTING only shows a toast, and one at t+30000 connects again.
                    if (BaseApplication.boxConnectState == ConnectStateEnum.UNKNOWN || System.currentTimeMillis() - connectTime >= 30000L) {
                        connectTime = System.currentTimeMillis();
                        handler.sendEmptyMessage(565);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //提前改变wk当前连接状态
                        BaseApplication.boxConnectState = ConnectStateEnum.BOX_CONNECTING;
                        if (STBManager.getInstance().connectDevice(mActivity, selectDevice, false)) {
                            Device tempCurrentDevice = STBManager.getInstance().getCurrentDevice();
                            if (tempCurrentDevice != null) {
                                showChoiceDevice(tempCurrentDevice);
                            }
                        } else {
                            // On a failed call, both the state and connectTime are reset, so the
                            // next click is not throttled.
                            BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
                            connectTime = 0L;
                            showChoiceDevice(null);
                        }
                        // 6000 ms later, the clicked device is marked as failed if no device is
                        // current or the current one has another IP.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Device tempCurrentDevice = STBManager.getInstance().getCurrentDevice();
                                if (SKTextUtil.isNull(tempCurrentDevice)) {
                                    mAdapter.setDeviceConnectFail(selectDevice);
                                } else {
                                    if (!tempCurrentDevice.getIp().equals(selectDevice.getIp())) {
                                        mAdapter.setDeviceConnectFail(selectDevice);
                                    }
                                }
                            }
                        }, 6000);
                    } else {
                        // The throttle toast starts with the current state text, or with the
                        // connecting text when the label still reads unlinked.
                        String msg = getString(R.string.device_on_connection_toast);
                        if (mTvConnectState != null) {
                            String state = mTvConnectState.getText().toString();
                            if (!getString(R.string.self_unlink_device).equals(state)) {
                                msg = state + "," + msg;
                            } else {
                                msg = getString(R.string.on_connecting) + msg;
                            }
                        }

                        SKLog.d("【设备连接】", "过滤30秒内的连续点击操作：" + msg);
                        ToastUtils.showShortToast(msg);
                    }

                }
            }
        }
    }

    /**
     * 显示当前选择设备的连接状态
     */
    private void showChoiceDevice(Device choiceDevice) {
        // When the device is not current, the unlinked text is written only in the UNKNOWN state,
        // so box progress text set by 9001 stays.
        if (hasChoiceDevice(choiceDevice)) {
            mTvConnectState.setText(getString(R.string.self_already_link, choiceDevice.getName()));
        } else if (BaseApplication.boxConnectState == ConnectStateEnum.UNKNOWN) {
            mTvConnectState.setText(getString(R.string.self_unlink_device));
            System.out.println("=====------=======" + getString(R.string.self_unlink_device));
        }
    }


    /**
     * 判断是否连接了设备
     *
     * @return false 未连接设备
     */
    private boolean hasChoiceDevice(Device device) {
        // Returns true only when both devices are non-null and their IPs match; a null IP on the
        // current device gives false.
        boolean isConnect = false;
        Device currentDevice = STBManager.getInstance().getCurrentDevice();
        if (currentDevice != null && device != null) {
            String ip = currentDevice.getIp();
            if (ip != null && ip.equals(device.getIp())) {
                isConnect = true;
            }
        }
        return isConnect;
    }

    /**
     * 安装应用中，显示连接状态
     */
    public void installing2TV() {
        // Reuses the connecting state (5), which also cancels the pending result check.
        showSearchStatus(5);
    }

    /**
     * 刷新设备列表
     */
    private void refreshDeviceListView() {
        // If the manager's list is empty, the adapter is not updated and the state text is left as
        // it was.
        mDeviceList.clear();
        mDeviceList = STBManager.getInstance().getDeviceList();
        if (!SKTextUtil.isNull(mDeviceList)) {
            setDeviceList();

            Device currentDevice = STBManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                showChoiceDevice(currentDevice);
            }
        }
    }

    private void setDeviceList() {

        // Bound boxes go first, then local results; the merged list is passed through
        // Device.removeDuplicate, then stored in mDeviceList and given to the adapter.
        List<Device> list = new ArrayList<>();
        if (!SKTextUtil.isNull(mXmppDeviceList)) {
            list.addAll(mXmppDeviceList);
        }
        list.addAll(mDeviceList);
        Device.removeDuplicate(list);
        mDeviceList = list;
        mAdapter.setDeviceList(list);
    }

    /**
     * 设备扫描状态
     */
    private void showSearchStatus(int status) {
        // Each case sets the wave, the status image and which buttons show; mCurrStatus takes the
        // new value at the end, even for values with no case.
        switch (status) {
            // 搜索中
            case 1:
                mWaveView.start();
                mIvSearchStatus.setGif(this, R.mipmap.speed);
                mTvRefresh.setVisibility(View.GONE);
                mTvCheckOnline.setVisibility(View.GONE);
                mTvTip.setVisibility(View.VISIBLE);
                // The connect-type row stays hidden when XMPP is disabled, as initView left it.
                tvTypeLayout.setVisibility(new XMPPConfig().getXmppEnabled() ? View.VISIBLE : View.GONE);
                mLayoutConnetType.setVisibility(View.GONE);
                mIvArrow.setRotation(360);
                break;
            // 搜索成功
            case 2:
                mWaveView.stop();
                mListView.setVisibility(View.VISIBLE);
                mIvSearchStatus.setImageResource(R.mipmap.search_success);
                mTvRefresh.setVisibility(View.VISIBLE);
                mTvCheckOnline.setVisibility(View.GONE);
                mTvTip.setVisibility(View.GONE);
                break;
            // 未搜索到设备
            case 3:
                mWaveView.stop();
                mIvSearchStatus.setImageResource(R.mipmap.device_search_no);
                mTvRefresh.setVisibility(View.VISIBLE);
                mTvCheckOnline.setVisibility(View.GONE);
                mTvTip.setVisibility(View.GONE);
                mIvArrow.setRotation(180);
                // A failed search opens the connect-type options, when XMPP is on, so a box can be
                // added by scan or by code.
                mLayoutConnetType.setVisibility(new XMPPConfig().getXmppEnabled() ? View.VISIBLE : View.GONE);
                break;
            // 未连接wifi
            case 4:
                mWaveView.stop();
                mIvSearchStatus.setGif(this, R.mipmap.nowifi_gif);
                mTvRefresh.setVisibility(View.GONE);
                mTvCheckOnline.setVisibility(View.GONE);
                mTvWIFIName.setText(getString(R.string.connect_device_unlink_wifi));
                mTvTip.setVisibility(View.GONE);
                tvTypeLayout.setVisibility(View.GONE);
                mLayoutConnetType.setVisibility(View.GONE);
                break;
            // 连接中
            case 5:
                // Connecting cancels the pending 291 check; the speed animation is set again only
                // if the page was not already showing it for searching.
                handler.removeMessages(291);
                mWaveView.stop();
                // Status 1 already shows the same speed animation, so it is not reloaded then.
                if (mCurrStatus != 1) {
                    mIvSearchStatus.setGif(this, R.mipmap.speed);
                }
                mTvTip.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        mCurrStatus = status;
    }

    /**
     * 显示外网具体状态
     */
    private void showNetStatus(boolean isSearch) {
        // A null type means no network (status 4, list hidden); 1 shows the Wi-Fi name, and any
        // other value is shown as mobile data.
        Integer state = NetworkUtil.getNetworkType(this);
        SKLog.d("【设备搜索】 网络状态：" + state);
        if (state != null) {
            if (state == 1) {
                String wifi = DeviceUtils.getConnectWifi(this);
                mTvWIFIName.setText(getString(R.string.connect_device_link_wifi) + wifi);
                mTVWIFISet.setText(getString(R.string.connect_device_wifi_change));
            } else {
                mTvWIFIName.setText(getString(R.string.connect_device_net_mobile));
                mTVWIFISet.setText(getString(R.string.connect_device_net_set));
            }

            Device currentDevice = STBManager.getInstance().getCurrentDevice();
            showChoiceDevice(currentDevice);
            // With true, a new search starts; with false, only the 291 check runs after 1000 ms on
            // the lists already held.
            if (isSearch) {
                startSearch();
            } else {
                handler.sendEmptyMessageDelayed(291, 1000);
            }
        } else {
            showSearchStatus(4);
            mWaveView.stop();
            handler.removeMessages(291);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 开始搜索设备
     */
    private void startSearch() {
        // A running wave counts as a search in progress, so a second refresh only shows a toast.
        if (mWaveView.getIsRunning()) {
            ToastUtils.showShortToast(getString(R.string.connect_device_is_searching));
        } else {
            SKLog.d("【设备搜索】 开始设备搜索...");
            // Both lists are cleared and the empty list is handed to the adapter, so old devices
            // vanish before new results arrive.
            if (!SKTextUtil.isNull(mDeviceList)) {
                mDeviceList.clear();
            }
            if (!SKTextUtil.isNull(mXmppDeviceList)) {
                mXmppDeviceList.clear();
            }
            mAdapter.setDeviceList(mDeviceList);
            showSearchStatus(1);
            connectTime = 0L;
            // The device manager is set up for SKBOX before every search.
            STBManager.getInstance().initDeviceManager(FFKDeviceType.SKBOX);
            // The search runs for 18 * 1000 = 18000 ms. The empty-list check is sent when it is
            // over.
            STBManager.getInstance().searchDevice(18 * 1000);
            handler.sendEmptyMessageDelayed(291, 18 * 1000);

        }
    }

    // 添加XMPP盒子
    private void showAddXmppDialog() {
        // The dialog returns a String array; index 0 is used as the device id and index 1 as the
        // short code, and a null or shorter array is ignored.
        SKDialogUtil.getInstance().addDeviceDialog(this, new OnDialogClickListener() {
            @Override
            public void onOkClick(Object object) {
                String[] infoStr = (String[]) object;
                if (!SKTextUtil.isNull(infoStr) && infoStr.length > 1) {
                    String deviceId = infoStr[0];
                    String shortCode = infoStr[1];
                    SKManager.getInstance().bindingDevice(mActivity, deviceId, shortCode);

                }
            }
        });
    }

    //修改xmpp机盒名称
    private void showAlterDialog(final String deviceID, String deviceName) {
        SKDialogUtil.getInstance().showAlterDialog(this, R.string.titlebar_edit, R.string.self_confirm, deviceName, new OnDialogClickListener() {
            @Override
            public void onOkClick(Object object) {
                // An empty name does not reach the server.
                if (!SKTextUtil.isNull(object)) {
                    alterXMPPNick(deviceID, (String) object);
                }
            }
        });
    }

    /**
     * Sends this phone's id, the box id and the new name; on ret 0, it updates the adapter entry
     * and the state label.
     */
    private void alterXMPPNick(final String id, final String nickStr) {

        SKLog.d("【设备搜索】 开始修改XMPP设备昵称：" + nickStr + "  deviceId:" + id);
        ModifyNickParameters parameters = new ModifyNickParameters();
        parameters.setId(DeviceUUID.getDeviceId());
        parameters.setNickName(nickStr);
        parameters.setDeviceId(id);
        SKUmsAgent.getInstance().modifyNick(parameters, new RequestListener() {
            @Override
            public void onComplete(BaseJsonBean o) {
                // A failed result check gives a general failure toast, and a nonzero ret shows the
                // server's own message.
                if (BaseJsonBean.checkResult(null, o)) {
                    if (o.getRet() == 0) {
                        Device cur = STBManager.getInstance().getCurrentDevice();
                        // The local name is changed and saved only when the current device is the
                        // edited XMPP box (an XMPP box's id is its getIp()).
                        if(cur != null && FFKDeviceType.XMPPBOX == cur.getDevType() && id.equals(cur.getIp())){
                            cur.setName(nickStr);
                            cur.saveHistoryDevice();
                        }
                        SKLog.d("【设备搜索】 修改XMPP设备昵称成功");
                        mAdapter.alterDeviceName(id, nickStr);
                        showChoiceDevice(STBManager.getInstance().getCurrentDevice());
                        ToastUtils.showShortToast(R.string.edit_xmpp_name_success);
                    } else {
                        ToastUtils.showShortToast(o.getRetInfo());
                    }
                } else {
                    ToastUtils.showShortToast(getString(R.string.edit_xmpp_name_fail));
                }
            }

            @Override
            public void onError(SKError skError) {
                SKLog.d("【设备搜索】 修改XMPP设备昵称失败");
                ToastUtils.showShortToast(DeviceConnectActivity2.this.getString(R.string.edit_xmpp_name_fail));
                SKLog.e(skError.getRet() + skError.getRetInfo());
                super.onError(skError);

            }
        });
    }

    /**
     * The request is sent only for a non-empty id; the adapter entry is removed only when the
     * server returns ret 0.
     */
    public void unBindXMPPDevice(final String deviceID) {
        if (!SKTextUtil.isNull(deviceID)) {
            SKLog.d("【设备搜索】", "解绑XMPP设备  deviceId:" + deviceID);
            UnbindDeviceParameters parameters = new UnbindDeviceParameters();
            parameters.setId(DeviceUUID.getDeviceId());
            parameters.setDeviceId(deviceID);
            SKUmsAgent.getInstance().unbindDevice(parameters, new RequestListener() {
                @Override
                public void onComplete(BaseJsonBean resultData) {
                    if (BaseJsonBean.checkResult(null, resultData)) {
                        // The local disconnect and history removal happen only when the server
                        // unbound it (ret 0).
                        Device cur = STBManager.getInstance().getCurrentDevice();
                        // The local disconnect and history removal happen only when the unbound
                        // box is the current device.
                        if(resultData.getRet() == 0 && cur != null && (cur.getDevType()).equals(FFKDeviceType.XMPPBOX) && cur.getIp().equals(deviceID)){
                            STBManager.getInstance().disconnectDevice();
                            cur.removeHistoryDevice();
                        }

                        if (resultData.getRet() == 0) {
                            SKLog.d("【设备搜索】", "解绑XMPP设备成功");
                            mAdapter.delXmppDevice(deviceID);
                        } else {
                            ToastUtils.showShortToast(resultData.getRetInfo());
                        }
                    } else {
                        // A result that fails the check shows the remote-not-working toast, the
                        // same as onError.
                        ToastUtils.showShortToast(getString(R.string.mmk_remote_not_work));
                    }
                }

                @Override
                public void onError(SKError error) {
                    ToastUtils.showShortToast(DeviceConnectActivity2.this.getString(R.string.mmk_remote_not_work));
                    SKLog.e(error.getRet() + error.getRetInfo());
                    super.onError(error);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        SKLog.d(TAG, "resultCode=" + resultCode);
        if (data != null) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the help page whose address is kept in preferences.
     */
    WebView mWebView;

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        // The page starts at a 5 percent scale with zoom support, and its cache is cleared so the
        // help content is fetched again.
        mWebView.setInitialScale(5);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        SKManager.getInstance().initWebView(this, webSettings);

        webSettings.setSupportZoom(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.clearCache(true);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        
        mWebView.getSettings().setDomStorageEnabled(true);
        //load url
        String url = SKSharePerfance.getInstance().getString(ServiceType.connhelp_url.getValue(), "");
        SKLog.d(TAG, "get url:" + url);
        loadUrl(url);

    }

    /**
     * Calls reload right after loadUrl, so the same address is requested a second time.
     */
    private void loadUrl(String url) {
        mWebView.loadUrl(url);
        mWebView.reload();
    }
}
