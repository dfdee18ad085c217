/*
 * Keeps a single manager bound to one device and runs a background thread that sends a heartbeat
 * message through STBManager once a second. Each tick also raises heartReceiveCounter, and the
 * manager gives the connection up when the counter passes HEART_MAX_COUNTER. On that timeout it
 * clears the current on-TV object, stops status sync, posts EventAction 7004 carrying
 * heartbeatDisconnectType, and calls release. release stops the thread, releases the device and
 * clears the static instance, so the next getInstance builds a new manager and thread.
 */
package com.elvatro.multiscreen.momokan;

import com.elvatro.STBManager;
import com.elvatro.been.IDFProtocolData;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.MMKDeviceAdapter;
import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.log.SKLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Function:心跳控制管理器
 * 
 */
public class HeartbeatManager {
	private static final String FORCE_INTERRUPTED = "force_interrupted";// 被强制退出
	private static final String HEARTBEAT_TEARDOWN = "teardown";
	public static final String HEARTBEAT_CONNECT_YAHA = "connect";
	public static final String FORCE_DISCONNECT = "disconnect";
	/**
	 * Heartbeat ticks (one a second) since the TV was last heard from. Reset to 0 when a
	 * HeartSendThread starts and by every packet DataSendAndReceive's receive thread takes in;
	 * each reset restarts the timeout window.
	 */
	public static int heartReceiveCounter = 0;// 心跳计数器
	/**
	 * The check compares the counter's value before the increment. After a reset to 0, ticks 1 to
	 * 11 see 0 to 10 and pass; tick 12 sees 11 > 10, so the timeout fires after about 12 silent
	 * seconds.
	 */
	public static final int HEART_MAX_COUNTER = 10;
	public static final int MSG_SENSOR_STATUS = 1007;

	private Device mCurrentDevice = null;// 当前连接的设备
	/**
	 * volatile lets the unlocked first check in getInstance see a fully built instance that
	 * another thread has published.
	 */
	private static volatile HeartbeatManager mHeartbeatManager = null;
	private boolean isRun;// 线程循环标记
	private HeartSendThread heartSendThread = null;// 心跳发送线程
	private String mTVCurrentPackageName = "";
	/**
	 * Its current value is the payload of the 7004 event posted on heartbeat timeout.
	 */
	public static int heartbeatDisconnectType = 0;

	private HeartbeatManager(Device pDevice) {
		// With no device or IP, no thread is started, and the next getInstance replaces this instance.
		if (null == pDevice || SKTextUtil.isNull(pDevice.getIp())) {
			MMKDeviceAdapter.getInstance().disconnectDevice();
			return;
		}
		SKLog.d("HeartbeatManager...");
		if (null != heartSendThread) {
			SKLog.e("HeartbeatManager, heartSendThread exist");
			isRun = false;
			heartSendThread.interrupt();
			heartSendThread = null;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mCurrentDevice = pDevice;
		SKLog.d("HeartbeatManager mCurrentDevice ---> "
				+ mCurrentDevice.getIp());
		isRun = true;
		SKLog.d("HeartbeatManager heartSendThread = " + heartSendThread);
		if (null == heartSendThread) {
			heartSendThread = new HeartSendThread();
			heartSendThread.start();
		} else {
			SKLog.e("HeartbeatManager heartSendThread no null ");
		}
	}

	/**
	 * 心跳管理器
	 */
	public static HeartbeatManager getInstance(Device pDevice) {
		// pDevice is used only on creation; later calls return the existing manager whatever
		// device they pass, unless it was built without one.
		if (null == mHeartbeatManager || null == mHeartbeatManager.mCurrentDevice) {
			synchronized (HeartbeatManager.class) {
				// The second check runs under the lock, so two threads racing past the first check
				// still build only one manager.
				if (null == mHeartbeatManager || null == mHeartbeatManager.mCurrentDevice) {
					mHeartbeatManager = new HeartbeatManager(pDevice);
				}
			}
		}
		return mHeartbeatManager;
	}

	/**
	 * func 释放资源
	 */
	public void release() {
		try {
			SKLog.d("release");
			isRun = false;
			if (null != heartSendThread) {
				SKLog.d("release heartSendThread ");
				heartSendThread.interrupt();
				heartSendThread = null;
			}
			if (mCurrentDevice != null) {
				mCurrentDevice.release();
				mCurrentDevice = null;
			}
			// Clearing the static reference lets getInstance create a fresh manager, and with it a
			// new thread, on the next call.
			if (null != mHeartbeatManager) {
				mHeartbeatManager = null;
			}
		} catch (Exception e) {
			SKLog.e(e);
		}
	}

	public void setCurrentDevice(Device pCurrentDevice) {
		mCurrentDevice = pCurrentDevice;
	}

	public Device getCurrentDevice() {
		if (mCurrentDevice != null) {
			SKLog.d("getCurrentDevice ===> " + mCurrentDevice.getIp());
		}
		return mCurrentDevice;
	}

	/**
	 * 发送心跳
	 */
	class HeartSendThread extends Thread {
		@Override
		public void run() {
			SKLog.d("HeartSendThread begin");
			heartReceiveCounter = 0;
			while (isRun) {
				try {
					Thread.sleep(1000);
					if (heartReceiveCounter++ > HEART_MAX_COUNTER) {
						SKLog.e("HeartSendThread time out...");
						BaseApplication.getInstance().setCurOpendOnTVObj(null);
						STBManager.getInstance().stopSyncStatus();
						EventBus.getDefault().post(new EventAction(
								7004,
								heartbeatDisconnectType));
						SKLog.e("", "onHeartBeatListener heartbeat time out...");
						// release runs on this thread, which interrupts itself and sets isRun
						// false; break then leaves the loop directly.
						release();
						break;
					}

					// A missing device is only logged; the heartbeat is still sent, because
					// sending goes through STBManager and not through the device.
					if (null == mCurrentDevice) {
						SKLog.e("HeartSendThread mCurrentDevice = null");
					}
					IDFProtocolData protocolData = new IDFProtocolData(
							ActionEnum.EASYHEARTBEAT, CmdEnum.HEARTBEAT,
							"easyheartbeat");
					STBManager.getInstance().sendMessage(protocolData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
