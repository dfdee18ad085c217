/*
 * Shows the TVs and boxes found on the local network and connects the user to the one they pick.
 * When there is a network, onResume calls refresh(), which loads the push-TV list from STBManager,
 * shows the searching state, starts an 8-second search and queues a delayed 291 timeout message.
 * Search results arrive as EventBus actions in onDataSynEvent; these reload the LAN list, remove
 * duplicates and drop any IP already in the push-TV list before filling the install adapter.
 * Clicking an item connects through STBManager. In non-FFK builds, connectTime and the shared
 * BaseApplication.boxConnectState block repeated clicks for 30 seconds. showSearchStatus switches
 * the loading, empty and list containers according to a status code from 1 to 5.
 */
package com.velrevel.ffk.connectdevice.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.dlna.devicelist.DeviceUtils;
import com.velrevel.enums.ActivityTypeEnum;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.base.BaseActivity;
import com.velrevel.ffk.connectdevice.adapter.DeviceConnAdapter;
import com.velrevel.ffk.connectdevice.adapter.DeviceGaiBanAdapter;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.ffk.view.NoScrollListView;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.DataReportManager;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.log.SKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备连接界面
 */
public class DeviceConnectActivity extends BaseActivity implements
		View.OnClickListener {
	/** 投屏电视listview **/
	private NoScrollListView mPushListView;
	/** 需要安装的电视listview **/
	private NoScrollListView mInstallListView;
	/** 空页面 **/
	private LinearLayout mLlNull;
	/** 设备列表容器 **/
	private LinearLayout mLlDeviceListContainer;
	/** 设备加载占位容器 **/
	private LinearLayout mLlDeviceListLoading;
	/** 加载中page start **/
	private LinearLayout mLlLoading;
	/** 展示的电视列表容器 **/
	private LinearLayout mPushContainer, mInstallContainer;
	/** 当前wifi名称展示、刷新按钮、 点击重试按钮、 去找方法按钮 **/
	private TextView mTvWIFIName, mTvRefresh, mTvRetry, mTvGo2Method;
	/** 步骤图 **/
	private ImageView mImgCourse;
	/** WiFi设置 **/
	private TextView mTVWIFISet;
	/** 投屏电视设备适配器 **/
	private DeviceConnAdapter mPushAdapter;
	/** 需要安装的电视设备适配器 **/
	private DeviceGaiBanAdapter mInstallAdapter;
	/** 是否是开启DLNA进入的设备连接页面 **/
	private boolean isDlna = false;
	/** 连接盒子使用*/
	private long connectTime = 0;
	/** 当前搜索状态值 **/
	private int mCurrStatus;
	/** 局域网设备列表 **/
	private List<Device> mInstallDeviceList = new CopyOnWriteArrayList<Device>();
	/** DLNA设备列表 **/
	private List<Device> mPushDeviceList = new CopyOnWriteArrayList<Device>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate is called, so the content view already exists
		// while the base class's creation runs.
		setContentView(R.layout.activity_device_connect);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pauseAutoConnect stays true while this screen is in front, and onPause sets it back to
		// false; the connect state is reset to UNKNOWN so the click throttle and the title logic
		// start fresh on each resume.
		BaseApplication.pauseAutoConnect = true;
		BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
		// A search starts only when a network is found; otherwise isNetStatus has already switched
		// to the no-network status.
		if (isNetStatus()) {
			refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.pauseAutoConnect = false;
		// The reported page name depends on whether STBManager holds a connected device at the
		// moment the user leaves this screen.
		String resultPage;
		if (STBManager.getInstance().getCurrentDevice() == null) {
			resultPage = "ConnectDeviceFail";
		} else {
			resultPage = "ConnectDeviceSuccess";
		}
		DataReportManager.getmInstance().pageStart(this,
				BaseApplication.lastPageName, resultPage);
		DataReportManager.getmInstance().pageEnd(this, resultPage,
				System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		// Searching is stopped when the screen is destroyed, so no search keeps running after the
		// screen is gone.
		super.onDestroy();
		// 页面销毁，设备销毁时停止搜索
		STBManager.getInstance().stopSearchDevice();
	}

	@Override
	protected void initView() throws Exception {
		// 设备列表、需要安装设备列表、投屏电视按钮容器、需要安装设备按钮容器
		mPushListView = (NoScrollListView) findViewById(R.id.tv_listview);
		mInstallListView = (NoScrollListView) findViewById(R.id.tv_need_listview);
		mLlNull = (LinearLayout) findViewById(R.id.ll_device_null_container);
		mLlDeviceListLoading = (LinearLayout) findViewById(R.id.ll_device_loading_container);
		mLlDeviceListContainer = (LinearLayout) findViewById(R.id.ll_device_list_container);

		// 控制显示隐藏
		mLlLoading = (LinearLayout) findViewById(R.id.tv_device_loading);
		mPushContainer = (LinearLayout) findViewById(R.id.tv_listview_container);
		mInstallContainer = (LinearLayout) findViewById(R.id.tv_install_listview_container);

		// 排查无法连接
		mTvRefresh = (TextView) findViewById(R.id.tv_refresh);
		mTvRetry = (TextView) findViewById(R.id.click_retry);
		mTvGo2Method = (TextView) findViewById(R.id.tv_help_method);
		mTvWIFIName = (TextView) findViewById(R.id.tv_wifi_name);
		mImgCourse = (ImageView) findViewById(R.id.img_course);
		mTVWIFISet = (TextView) findViewById(R.id.tv_wifi_set);

		// 加下划线
		mTVWIFISet.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvGo2Method.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 设置适配器
		mPushAdapter = new DeviceConnAdapter(this);
		mPushListView.setAdapter(mPushAdapter);

		mInstallAdapter = new DeviceGaiBanAdapter(this);
		mInstallListView.setAdapter(mInstallAdapter);

		// The extra defaults to false; besides choosing the step image here, its negation is the
		// argument passed to getPushTVDeviceList in refresh and setAdapterDatas.
		isDlna = this.getIntent().getBooleanExtra("isDlna", false);
		if (isDlna) {
			mImgCourse.setImageResource(R.mipmap.push_tv_course_1);
		} else {
			mImgCourse.setImageResource(R.mipmap.push_tv_course_2);
		}
	}

	@Override
	protected void initTitleBar() throws Exception {
		mTitleBar.setActivityType(ActivityTypeEnum.SECOND);
		mTitleBar.setLineVisible(View.GONE);
		mTitleBar.setTitleBarBackgroud(R.color.rc_device_connect_bg);
		mTitleBar.setHelpFeedBackVisible(View.VISIBLE);

		mTitleBar.setTvTitleText(getString(R.string.send_tv));
	}

	@Override
	protected void initData() throws Exception {
	}

	@Override
	protected void setListener() throws Exception {
		// The position indexes straight into the adapter's own device list. A click on the device
		// that is already connected, matched by both device type and IP, only resets the connect
		// state; any other click starts a connection.
		mPushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Object item = mPushAdapter.getDeviceList().get(position);
				if (item != null) {
					Device selectDevice = (Device) item;
					if (selectDevice != null) {
						SKLog.d("【设备搜索】 点击设备列表 index=" + position
								+ " 开始连接设备...");
						/** 判断是否点击的是已连接的设备,如果是直接返回 */
						Device curDevice = STBManager.getInstance()
								.getCurrentDevice();
						if (curDevice != null
								&& curDevice.getDevType() == selectDevice
								.getDevType()
								&& curDevice.getIp().equals(
								selectDevice.getIp())) {
							SKLog.d("【设备搜索】 点击的是已连接的设备，直接返回");
							BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
						} else {
							// Status 5 removes the pending 291 timeout, so the timeout's
							// disconnect logic cannot run after a connection attempt has started.
							showSearchStatus(5);
							// FFK builds connect at once with no throttle, and they refresh the
							// list and the title only when connectDevice returns true.
							if (VersionTypeEnum.FFK
									.equals(ApplicationUtil.getVersionType())) {
								if (STBManager.getInstance().connectDevice(
										mActivity, selectDevice, false)) {
									// 刷新列表
									mPushAdapter.notifyDataSetChanged();
									showChoiceDevice(selectDevice);
								}
							} else {
								// A connectTime of 0 means no attempt is pending, so the state is
								// forced to UNKNOWN and the click below goes through.
								if (connectTime == 0) {
									BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
								}
								//显示连接状态
								if (BaseApplication.boxConnectState != ConnectStateEnum.UNKNOWN
										&& System.currentTimeMillis() - connectTime< 30 * 1000) {
									String state = getString(R.string.device_on_connection_toast);
									String tvstate = mTitleBar.getTvTitleText();
									// The toast is prefixed with the current title, unless the
									// title still reads as unlinked; in that case the
									// on_connecting text is used as the prefix.
									if (!getString(R.string.self_unlink_device).equals(tvstate)){
										state = tvstate + "," + state;
									}else {
										state = getString(R.string.on_connecting) + state;
									}
									SKLog.d("【设备连接】", "过滤30秒内的连续点击操作：" + state);
									ToastUtils.showShortToast(state);
								} else {
									connectTime = System.currentTimeMillis();
									// Message 565 makes the handler set the title and show a long
									// toast saying the connection is in progress.
									handler.sendEmptyMessage(565);
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// BOX_CONNECTING is set before connectDevice is called, so any
									// click within the next 30 seconds hits the throttle above.
									BaseApplication.boxConnectState = ConnectStateEnum.BOX_CONNECTING;
									if (STBManager.getInstance().connectDevice(mActivity, selectDevice, false)){
										Device device = STBManager.getInstance().getCurrentDevice();
										if (device != null) {
											showChoiceDevice(device);
										}
									}else{
										// On failure the state and connectTime are both cleared,
										// so the next click connects immediately; because the
										// state is UNKNOWN, showChoiceDevice(null) sets the title
										// back to unlinked.
										BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
										connectTime = 0;
										showChoiceDevice(null);
									}
								}
							}
						}
					}
				}
			}
		});

		// Same flow as the push-list listener, but it reads the device from the install adapter
		// and refreshes that adapter after an FFK connect.
		mInstallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Object item = mInstallAdapter.getDeviceList().get(position);
				if (item != null) {
					Device selectDevice = (Device) item;
					if (selectDevice != null) {
						SKLog.d("【设备搜索】 点击设备列表 index=" + position
								+ " 开始连接设备...");
						/** 判断是否点击的是已连接的设备,如果是直接返回 */
						Device curDevice = STBManager.getInstance()
								.getCurrentDevice();
						if (curDevice != null
								&& curDevice.getDevType() == selectDevice
								.getDevType()
								&& curDevice.getIp().equals(
								selectDevice.getIp())) {
							SKLog.d("【设备搜索】 点击的是已连接的设备，直接返回");
							BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
						} else {
							showSearchStatus(5);
							if (VersionTypeEnum.FFK
									.equals(ApplicationUtil.getVersionType())) {
								if (STBManager.getInstance().connectDevice(
										mActivity, selectDevice, false)) {
									// 刷新列表
									mInstallAdapter.notifyDataSetChanged();
									showChoiceDevice(selectDevice);
								}
							} else {
								if (connectTime == 0) {
									BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
								}
								//显示连接状态
								if (BaseApplication.boxConnectState != ConnectStateEnum.UNKNOWN
										&& System.currentTimeMillis() - connectTime< 30 * 1000) {
									String state = getString(R.string.device_on_connection_toast);
									String tvstate = mTitleBar.getTvTitleText();
									if (!getString(R.string.self_unlink_device).equals(tvstate)){
										state = tvstate + "," + state;
									}else {
										state = getString(R.string.on_connecting) + state;
									}
									SKLog.d("【设备连接】", "过滤30秒内的连续点击操作：" + state);
									ToastUtils.showShortToast(state);
								} else {
									connectTime = System.currentTimeMillis();
									handler.sendEmptyMessage(565);
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									BaseApplication.boxConnectState = ConnectStateEnum.BOX_CONNECTING;
									if (STBManager.getInstance().connectDevice(mActivity, selectDevice, false)){
										Device device = STBManager.getInstance().getCurrentDevice();
										if (device != null) {
											showChoiceDevice(device);
										}
									}else{
										BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
										connectTime = 0;
										showChoiceDevice(null);
									}
								}
							}
						}
					}
				}
			}
		});

		// 添加设置的点击方法
		mTVWIFISet.setOnClickListener(this);
		mTvRefresh.setOnClickListener(this);
		mTvRetry.setOnClickListener(this);
		mTvGo2Method.setOnClickListener(this);
	}

	// 抽取的公共的方法
	@Override
	public void onClick(View v) {
		// Retry and refresh share one branch; both re-check the network before starting a new
		// search.
		switch (v.getId()) {
			case R.id.tv_wifi_set:
				// 设置
				NetworkUtil.toWifiSet(mActivity);
				break;
			case R.id.click_retry:
			case R.id.tv_refresh:
				// 刷新页面
				if (isNetStatus()) {
					refresh();
				} else {
					ToastUtils.showShortToast(getString(R.string.net_wrong));
				}
				break;
			case R.id.tv_help_method:
				startActivity(new Intent(this, DeviceHelpMethodActivity.class));
				break;

			default:
				break;
		}
	}

	private void refresh() {
		SKLog.d("【设备搜索】 开始设备搜索...");
		// 在搜索之前将界面变成搜索等待的样子
		if (!SKTextUtil.isNull(mInstallDeviceList)) {
			mInstallDeviceList.clear();
		}
		if (!SKTextUtil.isNull(mPushDeviceList)) {
			mPushDeviceList.clear();
		}

		if (mPushAdapter != null) {
			// The push list field is replaced with STBManager's list, and its container is shown
			// only when that list is non-empty.
			mPushDeviceList = STBManager.getInstance().getPushTVDeviceList(
					!isDlna);
			if (!SKTextUtil.isNull(mPushDeviceList)) {
				mPushContainer.setVisibility(View.VISIBLE);
				mPushAdapter.setDeviceList(mPushDeviceList);
			} else {
				mPushContainer.setVisibility(View.GONE);
			}
		}
		// A visible loading view means a search is already running, so only a toast is shown and
		// no second search or timeout is queued; the push list above is still reloaded.
		if (mLlLoading.getVisibility() == View.VISIBLE) {
			ToastUtils.showShortToast(getString(R.string.connect_device_is_searching));
		} else {
			if (SKTextUtil.isNull(mPushDeviceList)
					&& SKTextUtil.isNull(mInstallDeviceList)) {
				// 如果设备列表为空，显示占位图
				mLlDeviceListContainer.setVisibility(View.GONE);
				mLlDeviceListLoading.setVisibility(View.VISIBLE);
			} else {
				mLlDeviceListContainer.setVisibility(View.VISIBLE);
				mLlDeviceListLoading.setVisibility(View.GONE);
			}
			mLlNull.setVisibility(View.GONE);
			// The install list has just been emptied, so this call hides the install container
			// until new results arrive.
			setAdapterDatas(mInstallDeviceList);
			// 显示搜索状态
			showSearchStatus(1);
			// connectTime is cleared so the first click after a new search is never throttled.
			connectTime = 0;
			// 开启新的搜索
			STBManager.getInstance().initDeviceManager(FFKDeviceType.SKBOX);
			STBManager.getInstance().searchDevice(8000);
			// Schedules the 291 timeout for when the 8000 ms given to searchDevice are over.
			handler.sendEmptyMessageDelayed(291, 8000);
		}
	}

	/**
	 * 判断网络状态 Wifi 移动
	 *
	 */
	private boolean isNetStatus() {
		boolean isNet = false;
		Integer type = NetworkUtil.getNetworkType(this);
		SKLog.d("【设备搜索】 网络状态：" + type);
		if (type != null) {
			// A network type of 1 is treated as WiFi and shows the WiFi name; any other non-null
			// type gets the mobile-network texts. The title is updated from the current device in
			// both cases.
			if (type == 1) {
				String wifiName = DeviceUtils.getConnectWifi(this);
				mTvWIFIName.setText(getString(R.string.connect_device_link_wifi)
						+ wifiName);
				mTVWIFISet.setText(getString(R.string.connect_device_wifi_change));
			} else {
				mTvWIFIName.setText(getString(R.string.connect_device_net_mobile));
				mTVWIFISet.setText(getString(R.string.connect_device_net_set));
			}
			isNet = true;
			showChoiceDevice(STBManager.getInstance().getCurrentDevice());
		} else {
			// With no network, the screen switches to status 4 and the pending 291 timeout is
			// removed, so the timeout cannot overwrite the no-network view.
			isNet = false;
			showSearchStatus(4);
			handler.removeMessages(291);
		}
		return isNet;
	}

	/**
	 * The handler receives three messages: 565 from a click, 1929 when action 2007 arrives, and
	 * 291 posted 8000 ms after refresh starts a search.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 565:
					mTitleBar.setTvTitleText(getString(R.string.on_connecting));
					ToastUtils.showLongToast(getString(R.string.on_connecting));
					break;
				case 1929:
					// 搜索停止
					if (SKTextUtil.isNull(mInstallDeviceList)) {
						SKLog.d("【设备搜索】未搜索到设备信息。");
						showSearchStatus(3);
					} else {
						showSearchStatus(2);
					}
					break;
				case 291:
					// 搜索设备的定时到了
					SKLog.d("【设备搜索】已经搜索了8秒了" + mInstallDeviceList.size());
					// On timeout with an empty install list, the connected device is kept only if
					// its IP appears in STBManager's device list. Example: connected to .5 and the
					// list holds .5 and .7, so it stays; the list holds only .7, so it is
					// disconnected. When there is no current device or the list is empty,
					// disconnectDevice is called anyway.
					if (SKTextUtil.isNull(mInstallDeviceList)) {
						//如果没有搜索到设备，则显示未搜索到设备的状态
						showSearchStatus(3);
						Device curDevice = STBManager.getInstance()
								.getCurrentDevice();
						List<Device> deviceList = STBManager.getInstance()
								.getDeviceList();
						if (curDevice != null && !SKTextUtil.isNull(deviceList)) {
							boolean disconnectDevice = true;
							// The loop does not stop at the first match; any entry with the same
							// IP keeps the connection.
							for (Device device : deviceList) {
								if (curDevice.getIp().equals(device.getIp())) {
									disconnectDevice = false;
								}
							}
							//如果没有搜索到已连接的盒子设备，则断开已连接的设备
							if (disconnectDevice){
								STBManager.getInstance().disconnectDevice();
							}
						} else {
							//如果没有搜索到，也没有已连接的设备，则断开也没事
							STBManager.getInstance().disconnectDevice();
						}
					} else {
						showSearchStatus(2);
					}
					break;
			}
		}
	};

	/**
	 * 显示当前连接的设备状态
	 *
	 */
	private void showChoiceDevice(Device device) {
		//判断已选择了连接设备,显示已经连接或者nolink
		boolean hasChoice = hasChoiceDevice(device);
		// A match shows the device name as already linked. Without a match, the title changes only
		// when the state is UNKNOWN, so a connecting-status title is not replaced during an
		// attempt.
		if (hasChoice) {
			mTitleBar.setTvTitleText(getString(R.string.self_already_link,
					device.getName()));
		} else {
			if (BaseApplication.boxConnectState == ConnectStateEnum.UNKNOWN) {
				mTitleBar.setTvTitleText(getString(R.string.self_unlink_device));
				System.out.println("=====------=======" +getString(R.string.self_unlink_device));
			}
		}
	}

	/**
	 * 判断在点击设备显示连接设备相关信息时判断当前连接的设备是否为同一个设备
	 */
	private boolean hasChoiceDevice(Device device) {
		// Matches by IP only, unlike the click handlers, which also compare device type. The
		// result is false when either device is null or the current device has no IP.
		boolean hasChoice = false;
		Device choiceDevice = STBManager.getInstance().getCurrentDevice();
		if (choiceDevice != null && device != null) {
			String ip = choiceDevice.getIp();
			if (ip != null && ip.equals(device.getIp())) {
				hasChoice = true;
			}
		}
		return hasChoice;
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDataSynEvent(EventAction eventAction) {
		// Null events are dropped before the base class sees them. Action 7001 rebuilds the list
		// views, 4001 reloads LAN devices, 4005 reports a connect result, 3021 a network change,
		// 8002 forces a refresh, 2007 ends a search, 9001 updates the status title and 9002 checks
		// the TV install.
		if (eventAction == null)
			return;
		super.onDataSynEvent(eventAction);
		int action = eventAction.getAction();
		if (7001 == action) {
			refreshDeviceListView();
		} else if (action == 4001) {
			mInstallDeviceList = STBManager.getInstance().getDeviceList(); // 搜到新的局域网设备
			setDeviceList();
		} else if (action == 4005) {
			// 连接设备
			Device device = STBManager.getInstance().getCurrentDevice();
			showChoiceDevice(device);
			// 连接成功，就直接关闭这个页面
			if (!SKTextUtil.isNull(device)) {
				// Result code 4608 tells the calling screen that a device was connected, and then
				// this screen closes.
				setResult(4608);
				BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
				// 弹出：连接成功
				ToastUtils.showShortToast(getString(R.string.connectdevice_success));
				finish();
			} else { // 连接失败，刷新局域网列表
				mInstallDeviceList = STBManager.getInstance().getDeviceList();
				setDeviceList();
			}
		} else if (action == 3021) {
			int curNetState = (Integer) eventAction.getObject();
			// The last network state is stored under net_state with a default of -1. The new value
			// is saved before the refresh, so repeated events with the same value do not restart
			// the search. The state is reset whether or not a refresh happens.
			int lastNet = SKSharePerfance.getInstance().getInt(
					"net_state", -1);
			if (curNetState != lastNet) {
				SKSharePerfance.getInstance().putInt(
						"net_state", curNetState);
				if (isNetStatus()) {
					refresh();
				}
			}
			BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
		} else if (action == 8002) {
			BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
			if (isNetStatus()) {
				refresh();
			}
		} else if (action == 2007) {
			// Any queued 1929 message is removed first, so only one search-stopped message is
			// pending at a time.
			handler.removeMessages(1929);
			handler.sendEmptyMessage(1929);
		} else if (action == 9001) {
			// 显示当前连接的设备状态
			Device device = STBManager.getInstance().getCurrentDevice();
			// With a connected device the title shows its name; otherwise the title follows the
			// shared connect state. BOX_SUCCEED also resets the state to UNKNOWN and closes the
			// screen.
			if (device != null) {
				mTitleBar.setTvTitleText(getString(R.string.self_already_link,
						device.getName()));
			} else {
				ConnectStateEnum connectState = BaseApplication.boxConnectState;
				switch (connectState) {
					case UNKNOWN:
						mTitleBar.setTvTitleText(getString(R.string.self_unlink_device));
						break;
					case BOX_CONNECTING:
						mTitleBar.setTvTitleText(getString(R.string.box_connecting));
						break;
					case BOX_START:
						mTitleBar.setTvTitleText(getString(R.string.box_start));
						break;
					case BOX_DOWNLOAD:
						mTitleBar.setTvTitleText(getString(R.string.box_download));
						break;
					case BOX_UPDATE:
						mTitleBar.setTvTitleText(getString(R.string.box_update));
						break;
					case BOX_INSTALL:
						mTitleBar.setTvTitleText(getString(R.string.box_install));
						break;
					case BOX_INSTALL_START:
						mTitleBar.setTvTitleText(getString(R.string.box_install_start));
						break;
					case BOX_SUCCEED:
						mTitleBar.setTvTitleText(getString(R.string.box_succeed));
						BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
						finish();
						break;
					case BOX_XM_REQUESTSESSIONID:
						mTitleBar.setTvTitleText(getString(R.string.box_xm_requestsessionid));
						break;
					case BOX_XM_SETSESSIONID:
						mTitleBar.setTvTitleText(getString(R.string.box_xm_setsessionid));
						break;
					case BOX_XM_REQUESTSESSIONIDFAILT:
						mTitleBar.setTvTitleText(getString(R.string.box_xm_requestsessionidfailt));
						break;
					default:
						break;
				}
			}
		} else if (action == 9002) {
			// Closes the screen when the connected device reports that the TV app is not
			// installed; nothing happens when no device is connected.
			Device device = STBManager.getInstance().getCurrentDevice();
			//判断设备是否未安装TV
			if (device != null && !device.isTVInstalled()) {
				//结束此页面
				finish();
			}
		}
	}

	/**
	 * 根据搜索到的设备来显示或者隐藏设备列表容器
	 */
	private void refreshDeviceListView() {
		// 第一次搜到设备，先做一次是否显示设备列表容器的判断
		mInstallDeviceList.clear();
		// The field is replaced with STBManager's current list. It is de-duplicated and shown only
		// when non-empty, and the title is updated only when a device is connected.
		mInstallDeviceList = STBManager.getInstance().getDeviceList();
		if (!SKTextUtil.isNull(mInstallDeviceList)) {
			setDeviceList();
			Device device = STBManager.getInstance().getCurrentDevice();
			if (device != null) {
				showChoiceDevice(device);
			}
		}
		if (SKTextUtil.isNull(mPushDeviceList)
				&& SKTextUtil.isNull(mInstallDeviceList)) {
			// 如果设备列表为空，显示占位图
			mLlDeviceListContainer.setVisibility(View.GONE);
			mLlDeviceListLoading.setVisibility(View.VISIBLE);
		} else {
			mLlDeviceListContainer.setVisibility(View.VISIBLE);
			mLlDeviceListLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * 去重设备相关信息
	 *
	 */
	private void setDeviceList() {
		// The devices are copied into a new ArrayList, duplicates are removed, and the field then
		// points at that copy. setAdapterDatas removes push-TV IPs from this same list, so the
		// field ends up without them too.
		ArrayList<Device> list = new ArrayList<Device>();
		list.addAll(mInstallDeviceList);
		Device.removeDuplicate(list);
		this.mInstallDeviceList = list;
		setAdapterDatas(list);
	}

	private void setAdapterDatas(List<Device> list) {
		List<Device> pushTVDeviceList = STBManager.getInstance()
				.getPushTVDeviceList(!isDlna);
		if (!SKTextUtil.isNull(pushTVDeviceList) && !SKTextUtil.isNull(list)) {
			// Removes, from the given list itself, each entry whose IP matches a push-TV device.
			// Example: push [.5] and list [.5, .7] leave [.7], and the install container is shown.
			for (int i = 0; i < pushTVDeviceList.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (pushTVDeviceList.get(i).getIp()
							.equals(list.get(j).getIp())) {
						list.remove(j);
					}
				}
			}
		}
		if (!SKTextUtil.isNull(list)) {
			mInstallContainer.setVisibility(View.VISIBLE);
			mInstallAdapter.setDeviceList(list);
		} else {
			mInstallContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 1：正在搜索(第一步) 2：搜索到设备 3：未搜索到设备 4:没有网络 5：正在连接到设备 根据不同的值显示不同的状态
	 */
	private void showSearchStatus(int status) {
		// Case 2 also shows the install list view, which case 4 hides. Case 5 cancels the 291
		// timeout, and mCurrStatus records the last code applied.
		switch (status) {
			case 1:
				// 正在搜索，显示搜索中状态
				mLlLoading.setVisibility(View.VISIBLE);
				mTvRefresh.setVisibility(View.GONE);
				break;
			case 2:
				// 搜索到设备，根据设备列表容器是否显示来决定隐藏还是显示设备container
				if (SKTextUtil.isNull(mPushDeviceList)
						&& SKTextUtil.isNull(mInstallDeviceList)) {
					mLlDeviceListContainer.setVisibility(View.GONE);
					mLlNull.setVisibility(View.VISIBLE);
				} else {
					mLlDeviceListContainer.setVisibility(View.VISIBLE);
					mLlNull.setVisibility(View.GONE);
				}
				mLlDeviceListLoading.setVisibility(View.GONE);
				mLlLoading.setVisibility(View.GONE);
				mInstallListView.setVisibility(View.VISIBLE);
				mTvRefresh.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 没有搜索到设备
				if (SKTextUtil.isNull(mPushDeviceList)
						&& SKTextUtil.isNull(mInstallDeviceList)) {
					mLlDeviceListContainer.setVisibility(View.GONE);
					mLlNull.setVisibility(View.VISIBLE);
				} else {
					mLlDeviceListContainer.setVisibility(View.VISIBLE);
					mLlNull.setVisibility(View.GONE);
				}
				mLlDeviceListLoading.setVisibility(View.GONE);
				mLlLoading.setVisibility(View.GONE);
				mTvRefresh.setVisibility(View.VISIBLE);
				break;
			case 4:
				// 没有网络
				mLlDeviceListContainer.setVisibility(View.GONE);
				mLlNull.setVisibility(View.VISIBLE);
				mLlDeviceListLoading.setVisibility(View.GONE);
				mLlLoading.setVisibility(View.GONE);
				mTvRefresh.setVisibility(View.VISIBLE);
				mTvWIFIName.setText(getString(R.string.connect_device_unlink_wifi));
				mInstallListView.setVisibility(View.GONE);
				break;
			case 5:
				// 正在连接到设备
				handler.removeMessages(291);
				mLlLoading.setVisibility(View.GONE);
				mTvRefresh.setVisibility(View.VISIBLE);
				break;
		}
		mCurrStatus = status;
	}

	/** 安装TV到设备成功之后调用 **/
	public void installing2TV() {
		// Switches to the connecting status, which also cancels any pending search timeout.
		showSearchStatus(5);
	}
}
