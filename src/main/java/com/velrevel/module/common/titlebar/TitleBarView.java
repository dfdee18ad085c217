/*
 * Provides a reusable title bar that inflates common_holder_titlebar into itself, caches its child
 * views, and routes their clicks to other screens. The constructors run initView and then
 * setListener. Host screens configure the bar with the setActivityType presets and with setters
 * for each view's visibility, text and image. mActivity keeps the constructing context, which is
 * cast to BaseActivity for back navigation and for the opened-on-TV banner. The banner shows what
 * is currently pushed to the TV and returns to the matching screen when tapped. A separate network
 * bar appears when connectivity is lost.
 */
package com.velrevel.module.common.titlebar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatro.STBManager;
import com.elvatro.dlna.DLNAStatusManager;
import com.elvatro.easybus.util.StringUtil;
import com.velrevel.enums.ActivityTypeEnum;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.base.BaseActivity;
import com.velrevel.ffk.connectdevice.activity.DeviceHelpMethodActivity;
import com.velrevel.ffk.discover.activity.DiscoveryActivity;
import com.velrevel.ffk.live.util.LiveUtils;
import com.velrevel.ffk.search.activity.SearchMainActivity;
import com.velrevel.ffk.usercenter.activity.LocalVideoPlayActivity;
import com.velrevel.ffk.usercenter.activity.SelfActivity;
import com.velrevel.ffk.usercenter.activity.SelfMsgActivity;
import com.velrevel.ffk.utils.CommonUtils;
import com.velrevel.module.qrcode.activity.CaptureUtils;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.transport.iepg.dto.ChannelInfo;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.UIUtils;
import com.velrevel.util.log.SKLog;

public class TitleBarView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Context from the constructor, used to start activities and read strings and drawables. The
	 * back button and showOpendOnTV cast it to BaseActivity.
	 */
	public Context mActivity;
	private RelativeLayout tittleBarLayout;
	public ImageView mImgBack;
	public TextView mConnectDevice;
	public LinearLayout mLlTitle;
	public TextView mTvTitle;
	public TextView mTvEdit;
	public ImageView mIvArrow;
	private ImageView mIvSearch;
	public ImageView mIvScan;
	private ImageView mIvSelf;
	public ImageView mIvSelectRemote;
	private ImageView mIvDiscovery;
	public ImageView mIvShare;
	private ImageView mIvHelpFeedBack;
	public ImageView mIvRemote;
	private ImageView mIvMsg;
	public ImageView mIvCare;
	
	/**
	 * Banner showing what is opened on the TV; showOpendOnTV sets its text and setMMKHaseOpendOnTv
	 * its visibility.
	 */
	private LinearLayout mmkHasOpendOntv;
	/**
	 * Label inside the banner, holding the truncated "playing" text.
	 */
	private TextView mmkState;

	private View mLine;

	/**
	 * Offline bar; networkDisabled fills and shows it, and changeNetworkStateBar hides it.
	 */
	private RelativeLayout mNetworkBar;

	/**
	 * Settings link inside the network bar; a click opens Wi-Fi settings.
	 */
	private TextView mNetworkText;
	
	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initView must run before setListener, because the listeners attach to views that
	 * findViewById only finds after inflation.
	 */
	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mActivity = context;
		initView();
		setListener();
	}
	
	public void setTitleBarBackgroud(int rid) {
		tittleBarLayout.setBackgroundResource(rid);
	}

	public void setLineVisible(int visibility) {
		mLine.setVisibility(visibility);
	}

	public void setHelpFeedBackVisible(int visibility) {
		mIvHelpFeedBack.setVisibility(visibility);
	}

	public void setMsgVisible(int visibility) {
		mIvMsg.setVisibility(visibility);
	}
	
	public void setRemoteVisible(int visibility) {
		mIvRemote.setVisibility(visibility);
	}
	
	public void setSelectRemoteVisible(int visibility) {
		mIvSelectRemote.setVisibility(visibility);
	}
	
	public void setArrowVisible(int visibility){
		mIvArrow.setVisibility(visibility);
	}
	
	public void setShareVisible(int visibility){
		mIvShare.setVisibility(visibility);
	}
	
	public void setIvCareVisible(int visibility) {
		mIvCare.setVisibility(visibility);
	}
	public void setSearchVisible(int visibility){
		mIvSearch.setVisibility(visibility);
	}
	
	public void setIvCareResId(int id) {
		mIvCare.setImageResource(id);
	}
	
	public void setIvSelfResId(int resId) {
		mIvSelf.setImageResource(resId);
	}
	
	public void setIvMsgResId(int resId) {
		mIvMsg.setImageResource(resId);
	}

	/**
	 * Fills the caller's array (length at least 2) with the icon's screen x and y. The values are
	 * only meaningful after layout, and the sizes below are 0 until then.
	 */
	public void getIvSelfLocationOnScreen(int[] location) {
		mIvSelf.getLocationOnScreen(location);
	}

	public void getTvScanLocationOnScreen(int[] location) {
		mIvScan.getLocationOnScreen(location);
	}
	
	public int getTvScanWidth() {
		return mIvScan.getWidth();
	}
	
	public int getTvScanHeight() {
		return mIvScan.getHeight();
	}
	
	
	public void getTvTitleLocationOnScreen(int[] location) {
		mTvTitle.getLocationOnScreen(location);
	}
	
	public int getTvTitleWidth() {
		return mTvTitle.getWidth();
	}
	
	public int getTvTitleHeight() {
		return mTvTitle.getHeight();
	}



	public void setTvConnectDeviceText(String textConnectDevice) {
		// Text equal to the click-to-connect prompt, ignoring case, gets the prompt drawable; any
		// other text gets the connected-link icon. The text is set after the icon.
		if (mActivity.getString(R.string.click_connect_device).equalsIgnoreCase(textConnectDevice)) {
			mConnectDevice.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.title_bar_device_connect_click), null, null, null);
		} else {
			mConnectDevice.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.mipmap.title_bar_link_icon_connect), null, null, null);
		}
		
		this.mConnectDevice.setText(textConnectDevice);
	}
	
	public void setTvTitleText(String textTitle) {
		this.mTvTitle.setText(textTitle);
	}
	
	public void setTvTitleTextColor(int color) {
		this.mTvTitle.setTextColor(color);
	}
	/**
	 * Returns the title with leading and trailing whitespace removed, as getTvEditText does for
	 * the edit text.
	 */
	public String getTvTitleText() {
		return this.mTvTitle.getText().toString().trim();
	}
	
	public void setTvTitleVisible(int visibility){
		this.mTvTitle.setVisibility(visibility);
	}

	public void setTvEditText(String textEdit) {
		this.mTvEdit.setText(textEdit);
	}
	
	public String getTvEditText() {
		return mTvEdit.getText().toString().trim();
	}
	
	public void setTvEditTextColor(int color){
		this.mTvEdit.setTextColor(color);
	}
	public void setIvArrowResId(int id) {
		this.mIvArrow.setImageResource(id);
	}

	public void setIvArrowVisible(int visibility) {
		this.mIvArrow.setVisibility(visibility);
	}

	public void setTvEditVisible(int visibility) {
		this.mTvEdit.setVisibility(visibility);
	}

	public void setImgBackResId(int id) {
		mImgBack.setImageResource(id);
	}
	
	public void setMmkHasOpendOntvVisible(int visibility){
		this.mmkHasOpendOntv.setVisibility(visibility);
	}

	private void initView() {
		// Inflates with this view as the parent, so the findViewById calls below search the new
		// children.
		View.inflate(mActivity, R.layout.common_holder_titlebar, TitleBarView.this);
		mConnectDevice = (TextView) findViewById(R.id.common_title_connect_device);
		tittleBarLayout = (RelativeLayout) findViewById(R.id.tittle_layout);
		mLine = findViewById(R.id.line);
		mImgBack = (ImageView) findViewById(R.id.holder_com_img_back);
		mLlTitle = (LinearLayout) findViewById(R.id.holder_com_ll_title);
		mTvTitle = (TextView) findViewById(R.id.holder_com_tv_title);
		mIvArrow = (ImageView) findViewById(R.id.holder_com_iv_arrow);
		mIvSearch = (ImageView) findViewById(R.id.holder_com_iv_search);
		mIvScan = (ImageView) findViewById(R.id.holder_com_iv_scan);
		mIvSelf = (ImageView) findViewById(R.id.holder_com_iv_self);
		mIvDiscovery = (ImageView) findViewById(R.id.holder_com_iv_discovery);
		mIvShare = (ImageView) findViewById(R.id.holder_com_iv_share);
		mIvRemote = (ImageView) findViewById(R.id.holder_com_iv_remote);
		mIvMsg = (ImageView) findViewById(R.id.holder_com_iv_msg);
		mIvCare = (ImageView) findViewById(R.id.holder_com_iv_care);
		mIvSelectRemote = (ImageView) findViewById(R.id.holder_com_iv_select_remote);
		mIvHelpFeedBack = (ImageView) findViewById(R.id.holder_com_iv_help_feedback);
		mTvEdit = (TextView) findViewById(R.id.holder_com_tv_edit);
		mmkHasOpendOntv = (LinearLayout) findViewById(R.id.mmk_has_opend_ontv);
		mmkState = (TextView) findViewById(R.id.mmk_state);
		
		mNetworkBar = (RelativeLayout) findViewById(R.id.rv_network_bar);
		mNetworkText = (TextView) findViewById(R.id.tv_connect_tip_setting);
	}

	public void setActivityType(ActivityTypeEnum type) {
		// FIRST shows connect-device (capped at 300dp wide), search and scan, and hides discovery.
		// SECOND shows back, title and the divider. Other values change nothing, and views a
		// preset leaves alone keep their layout visibility. A null type throws
		// NullPointerException at the switch.
		switch (type) {
			case FIRST:// 带连接设备、搜索、扫码
				mConnectDevice.setVisibility(View.VISIBLE);
				mConnectDevice.setMaxWidth(UIUtils.dip2px(300));
				mIvSearch.setVisibility(View.VISIBLE);
				mIvScan.setVisibility(View.VISIBLE);
				mIvDiscovery.setVisibility(View.GONE);
				break;

			case SECOND:// 带返回键,标题
				mImgBack.setVisibility(View.VISIBLE);
				mTvTitle.setVisibility(View.VISIBLE);
				mLine.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}


	private void setListener() {
		// Most children share this view's onClick; the banner and the network-settings link get
		// their own listeners below.
		mImgBack.setOnClickListener(this);
		mTvEdit.setOnClickListener(this);
		mLlTitle.setOnClickListener(this);
		mIvSearch.setOnClickListener(this);
		mIvScan.setOnClickListener(this);
		mIvSelf.setOnClickListener(this);
		mIvDiscovery.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		mIvRemote.setOnClickListener(this);
		mIvMsg.setOnClickListener(this);
		mIvCare.setOnClickListener(this);
		mIvSelectRemote.setOnClickListener(this);
		mIvHelpFeedBack.setOnClickListener(this);
		
		mConnectDevice.setOnClickListener(this);
		
		mmkHasOpendOntv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the FFK version and a recorded opened-on-TV object, the tap routes by push
				// kind: a channel push does nothing, an app push opens the remote with that
				// AppDetail, and a VOD push opens it with no app. Otherwise DLNA state decides: a
				// pushed play info opens the TV detail screen, and if there is none, a video bean
				// opens local playback. If neither exists, the tap does nothing.
				if (VersionTypeEnum.FFK.equals(ApplicationUtil.getVersionType()) 
						&& BaseApplication.getInstance().getCurOpendOnTVObj() != null) {
					// 推送直播时不跳转
					if (!CommonUtils.isMMKPushedChannel()) {
						if (CommonUtils.isMMKPushedApp()) {// 推送应用
							// The cast relies on an app push having stored an AppDetail as the
							// opened-on-TV object.
							AppDetail appDetail = (AppDetail) BaseApplication.getInstance().getCurOpendOnTVObj();
							CommonUtils.startTvRemoteActivity(mActivity, appDetail, true);
						} else if (CommonUtils.isMMKPushedVOD()) {// 推送点播
							CommonUtils.startTvRemoteActivity(mActivity, null, true);
						}
					}
				} else {
					if (DLNAStatusManager.getInstance().getCurPushedPlayInfo() != null) {
						LiveUtils.goToTvDetailActivity(mActivity);
					} else {
						if (DLNAStatusManager.getInstance().getVideoBean() != null) {
							gotoLocalVideoShow();
						}
					}
					
				}
			}
		});
		
		mNetworkText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetworkUtil.toWifiSet(mActivity);				
			}
		});
	}
	
	public void networkDisabled() {
		((TextView) mNetworkBar.findViewById(R.id.tv_connect_tip)).setText(R.string.net_state_disable);
		mNetworkBar.findViewById(R.id.tv_connect_tip_setting).setVisibility(VISIBLE);
		mNetworkBar.findViewById(R.id.iv_connect_tip_close).setVisibility(GONE);
		mNetworkBar.setVisibility(VISIBLE);
	}

	
	//-----------network------------
	public void changeNetworkStateBar(Integer type) {
		// Null means no network and shows the offline bar; any non-null value hides the bar
		// whatever its number.
		if (type != null) {
			mNetworkBar.setVisibility(View.GONE);
		} else {
			networkDisabled();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id. Edit, title area, share, care and select-remote also use this
		// listener but have no case here, so they do nothing in this method.
		switch (v.getId()) {
			case R.id.holder_com_img_back:// 返回键
				((BaseActivity) mActivity).mActivityManage.popActivity(((BaseActivity) mActivity));
				break;

			case R.id.common_title_connect_device: //连接设备
				STBManager.getInstance().startConnectDeviceActivity(mActivity);
				break;
				
			case R.id.holder_com_iv_scan://扫码
				CaptureUtils.goToCaptureActivity(mActivity, false, true, true);
				break;

			case R.id.holder_com_iv_search:// 搜索
				SearchMainActivity.startAction(mActivity);
				break;
			case R.id.holder_com_iv_self://我的
				mActivity.startActivity(new Intent(mActivity, SelfActivity.class));
				break;
			case R.id.holder_com_iv_discovery://发现
				mActivity.startActivity(new Intent(mActivity, DiscoveryActivity.class));
				break;
				
			case R.id.holder_com_iv_remote://遥控器
				CommonUtils.startTvRemoteActivity(mActivity, null, true);
				break;
				
			case R.id.holder_com_iv_msg://消息中心
				mActivity.startActivity(new Intent(mActivity, SelfMsgActivity.class));
				break;
			case R.id.holder_com_iv_help_feedback://帮助与反馈
				mActivity.startActivity(new Intent(mActivity, DeviceHelpMethodActivity.class));
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * 显示mmk打开的是什么
	 */
	public void showOpendOnTV() {
		if (mmkHasOpendOntv != null) {
			try {
				// The same FFK-and-object condition as the banner tap. When it holds, the host
				// activity's setMMKHaseOpendOnTv is asked to show the banner, and the label is
				// filled from the channel name, the app name or the VOD text. When it fails, the
				// host is asked to hide the banner.
				if (VersionTypeEnum.FFK.equals(ApplicationUtil.getVersionType()) 
						&& BaseApplication.getInstance().getCurOpendOnTVObj() != null) {
					((BaseActivity) mActivity).setMMKHaseOpendOnTv(View.VISIBLE);
					if (CommonUtils.isMMKPushedChannel()) {// 推送直播
						String mmkStateStr = mActivity.getString(R.string.tv_playing, ((ChannelInfo) BaseApplication.getInstance().getCurOpendOnTVObj()).getChannelName());
						// When StringUtil.stringLength reports more than 20, the label keeps its
						// first 17 characters and gets "..." appended. For example, a reported
						// length of 24 yields 17 characters plus the ellipsis.
						int leng = StringUtil.stringLength(mmkStateStr);
						if (leng > 20) {
							mmkStateStr = mmkStateStr.substring(0, 17) + "...";
						}
						mmkState.setText(mmkStateStr);
					} else if (CommonUtils.isMMKPushedApp()) {// 推送应用
						String mmkStateStr = mActivity.getString(R.string.tv_playing, ((AppDetail) BaseApplication.getInstance().getCurOpendOnTVObj()).getName());
						int leng = StringUtil.stringLength(mmkStateStr);
						if (leng > 20) {
							mmkStateStr = mmkStateStr.substring(0, 17) + "...";
						}
						mmkState.setText(mmkStateStr);
					} else if (CommonUtils.isMMKPushedVOD()) {// 推送点播
						String mmkStateStr = mActivity.getString(R.string.tv_playing, mActivity.getString(R.string.tv_vod));
						int leng = StringUtil.stringLength(mmkStateStr);
						if (leng > 20) {
							mmkStateStr = mmkStateStr.substring(0, 17) + "...";
						}
						mmkState.setText(mmkStateStr);
					}
				} else {
					((BaseActivity) mActivity).setMMKHaseOpendOnTv(View.GONE);
				}
			} catch (Exception e) {
				// Any exception, such as a cast that does not match the stored object, is logged,
				// and the banner keeps whatever state it had reached.
				SKLog.e(e);
			}
		}
	}
	
	/**
	 * Sets the banner's visibility on this view directly, without the host activity.
	 */
	public void setMMKHaseOpendOnTv(int visibility){
		mmkHasOpendOntv.setVisibility(visibility);
	}
	
	private void gotoLocalVideoShow() {
		Intent intent = new Intent(mActivity, LocalVideoPlayActivity.class);
		// Passes the DLNA manager's current video bean to local playback under the
		// "local_selected_video" extra.
		intent.putExtra("local_selected_video", DLNAStatusManager.getInstance().getVideoBean());
		mActivity.startActivity(intent);
	}

}
