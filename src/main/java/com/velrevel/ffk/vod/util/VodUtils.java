/*
 * Provides video-on-demand helpers through one lazily created shared instance: deleting a comment
 * the signed-in user wrote, reporting a source that failed to play along with device and network
 * details, and pushing a chosen episode source to a TV. The network calls run asynchronously, and
 * their RequestListener callbacks report each result with a short toast. A successful comment
 * deletion also posts MSG_DEL_COMMENT to the caller's Handler and removes the matching local
 * message entry. getPhoneAccess turns the numeric network status into the access label sent with a
 * source report.
 */
package com.velrevel.ffk.vod.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.elvatro.STBManager;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.ffk.base.BaseActivity;
import com.velrevel.ffk.skmanager.SKManager;
import com.velrevel.ffk.utils.CommonUtils;
import com.velrevel.transport.SKUserCenterAgent;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.SKServiceAgentConfig;
import com.velrevel.transport.framework.enums.TerminalType;
import com.velrevel.transport.framework.util.SKError;
import com.velrevel.transport.iepg.dto.AssetInfo;
import com.velrevel.transport.iepg.dto.AssetSource;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.iepg.request.FeedbackParameters;
import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.transport.usercenter.request.ResourceDelParameters;
import com.velrevel.transport.usercenter.response.FeedbackJson;
import com.velrevel.util.DeviceUUID;
import com.velrevel.util.PackageUtils;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.Session;
import com.velrevel.util.ToastUtils;

/**
 * 
 * <p>
 * Title：点播相关工具
 * </p>
 */
public class VodUtils {
	
	/**
	 * Shared instance returned by getInstance; it stays null until the first call.
	 */
	private static VodUtils mInstance;
	private VodUtils(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static VodUtils getInstance(){
		if (mInstance == null) {
			synchronized (VodUtils.class) {
				mInstance = new VodUtils();
			}
		}
		return mInstance;
	}

	/**
	 * Message "what" posted to the caller's Handler after the server confirms a deletion, so the
	 * screen can refresh its comment list.
	 */
	public static final int MSG_DEL_COMMENT = 1110;

	/**
	 * 删除点播评论
	 * 
	 * @param mActivity
	 * @param id
	 * @param uid
	 * @param handler
	 */
	public void delVodComment(final BaseActivity mActivity, final String id, final String uid, final Handler handler) {
		// A guest is sent to the login screen and no deletion is attempted.
		if (!Session.getInstance().isLogined()) {
			CommonUtils.startLoginActivity(mActivity);
			return;
		}
		// An empty comment id ends the call silently, with no toast.
		if (SKTextUtil.isNull(id)) {
			return;
		}
		// Only the author may delete: uid must equal the signed-in user's id. For example, uid
		// "u1" against a session id "u2" skips the request and shows the refusal toast instead.
		if (!SKTextUtil.isNull(uid) && uid.equals(Session.getInstance().getUserInfo().getId())) {
			ResourceDelParameters parameters = new ResourceDelParameters();
			// 设置id
			parameters.setId(id);
			// The request is asynchronous, so the callbacks use the captured final id and handler
			// after this method has returned.
			SKUserCenterAgent.getInstance().resource_delete(parameters, new RequestListener() {
				@Override
				public void onComplete(BaseJsonBean jsonBean) {
					super.onComplete(jsonBean);
					if (!SKTextUtil.isNull(jsonBean)) {
						// A ret of 0 means success, which leads to a toast, the Handler message,
						// and removal of the local user-message row with the same id. A null bean
						// shows nothing.
						if (jsonBean.getRet() == 0) {
							ToastUtils.showShortToast(R.string.delete_comment_success);
							// 发通知
							handler.sendEmptyMessage(MSG_DEL_COMMENT);
							// 删除一条通知
							BaseApplication.userMsgDBHelper.deletePart(id);
						} else {
							// Any nonzero ret shows the server's own message text.
							ToastUtils.showShortToast(jsonBean.getRetInfo());
						}
					}
				}

				@Override
				public void onError(SKError error) {
					super.onError(error);
					ToastUtils.showShortToast("网络异常,评论删除失败");
				}
			});
		} else {
			ToastUtils.showShortToast(R.string.vov_can_not_del_other_comment);
		}
	}

	/**
	 * 上报源失效
	 * @param type
	 * @param resourceCode
	 * @param resourceActor
	 */
	public void reportVodSource(final Context context, int type, String resourceCode, String resourceActor) {
		// The report is skipped with no request and no toast when type is 0, the resource code is
		// empty, or the app version name cannot be read.
		if (type == 0 || SKTextUtil.isNull(resourceCode) || SKTextUtil.isNull(PackageUtils.getVersionName(context))) {
			return;
		}
		FeedbackParameters parameters = new FeedbackParameters();
		parameters.setType(type);
		parameters.setTerminalType(TerminalType.PHONE);
		parameters.setRomVersion(PackageUtils.getSystemVersion());
		parameters.setPhoneAccess(getPhoneAccess(context));
		parameters.setPhoneBrand(PackageUtils.getDevBrand());
		parameters.setPhoneIp(PackageUtils.getLocalIpAddress());
		// The same device id fills both the MAC field and the serial-number field.
		parameters.setPhoneMac(DeviceUUID.getDeviceId());
		parameters.setPhoneSerialNumber(DeviceUUID.getDeviceId());
		parameters.setPhoneModel(PackageUtils.getDevModel());
		parameters.setCustomType(SKServiceAgentConfig.getInstance().getCustomType());
		parameters.setAppVersion(PackageUtils.getVersionName(context));
		// Detail is the code alone, or the actor, two spaces, then the code; actor "Tom" with code
		// "R1" gives "Tom  R1".
		if (SKTextUtil.isNull(resourceActor)) {
			parameters.setDetail(resourceCode);
		} else {
			parameters.setDetail(resourceActor + "  " + resourceCode);
		}
		
		SKUserCenterAgent.getInstance().feedback(parameters, new RequestListener() {
			@Override
			public void onComplete(BaseJsonBean jsonBean) {
				super.onComplete(jsonBean);
				if (!SKTextUtil.isNull(jsonBean)) {
					// A passing checkResult lets the bean be read as FeedbackJson and its message
					// shown. A failing result shows the submit-failure text, and a null bean shows
					// the report-failed text.
					if (BaseJsonBean.checkResult(jsonBean)) {
						FeedbackJson feedbackJson = (FeedbackJson) jsonBean;
						ToastUtils.showShortToast(feedbackJson.getMessage());
					} else {
						ToastUtils.showShortToast(context.getString(R.string.help_tweet_submit_failure));
					}
				} else {
					ToastUtils.showShortToast(context.getString(R.string.vod_source_report_fail));
				}
			}

			@Override
			public void onError(SKError error) {
				super.onError(error);
				ToastUtils.showShortToast(R.string.vod_source_report_fail);
			}
		});

	}

	/**
	 * 获取接入方式
	 * 
	 * @param context
	 * @return
	 */
	private String getPhoneAccess(Context context) {
		String phoneaccess = "";
		int type = PackageUtils.getNetStatus(context);
		// Codes come from PackageUtils.getNetStatus: 0 none, 1 Wi-Fi, 2 to 4 the mobile
		// generation, 5 generic mobile. Any other value falls back to "NONE", the same as 0.
		switch (type) {
			case 0: // 断网
				phoneaccess = "NONE";
				break;
			case 1: // Wifi
				phoneaccess = "WIFI";
				break;
			case 2: // "2G"
				phoneaccess = "2G";
				break;
			case 3: // 3G
				phoneaccess = "3G";
				break;
			case 4: // 4G
				phoneaccess = "4G";
				break;
			case 5:
				phoneaccess = "MOBILE";
				break;
			default:
				phoneaccess = "NONE";
				break;
		}
		return phoneaccess;
	}

	/**
	 * 推送电视剧的集资源源到电视
	 * @param mActivity
	 * @param assetInfo
	 * @param selAssetSource
	 * @param cmdData
	 */
	public void sendTvSourceToTv(Activity mActivity, AssetInfo assetInfo, AssetSource selAssetSource, String cmdData) {
		// Returns silently if the asset, the selected source or the command data is null or empty.
		if (SKTextUtil.isNull(assetInfo) || SKTextUtil.isNull(selAssetSource) || SKTextUtil.isNull(cmdData)) {
			return;
		}
		// The PlayInfo sent with the push carries only the asset's resource code.
		PlayInfo playInfo = new PlayInfo();
		playInfo.setResourceCode(assetInfo.getResourceCode());
		if (!SKTextUtil.isNull(selAssetSource) && !SKTextUtil.isNull(cmdData)) {
			// Hands the source's package name, name, download URL and command data to STBManager
			// as a VOD play; the boolean reports whether the push started.
			boolean play = STBManager.getInstance().play(selAssetSource.getPkgName(), selAssetSource.getName(), selAssetSource
					.getAndroidDownloadUrl(), cmdData, PlayTypeEnum.VOD, mActivity, playInfo, null);
			// Only a started push opens the TV remote screen and records a bookmark for the asset,
			// built with an empty string and "2".
			if (play) {
				CommonUtils.startTvRemoteActivity(mActivity, null, false);
				if (assetInfo != null) {
					BookMarkAndFavorite bookMarkAndFavorite = new BookMarkAndFavorite(assetInfo, "", "2");
					SKManager.getInstance().addBookmark(bookMarkAndFavorite);
				}
			}
		}
	}
	

}
