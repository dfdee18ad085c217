/*
 * Handles connectivity-change broadcasts. While a network is available, it posts an EventAction
 * with code 3021 and the network type on the default EventBus. On Wi-Fi, except in FFK builds, it
 * also rebuilds the TV server on the IP that Tools.getIpAddress reports. Losing the network is
 * only logged.
 */
package com.elvatro.stbadapte.sk.tvengine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvatro.stbadapte.sk.tvengine.STBHelperManager;
import com.elvatro.stbadapte.sk.tvengine.util.Tools;
import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.util.ApplicationUtil;
import com.velrevel.util.log.SKLog;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateReceiver extends BroadcastReceiver {
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			mConnectivityManager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = mConnectivityManager.getActiveNetworkInfo();
			// A null result means there is no active network, and it is handled the same as an
			// unavailable one.
			if (netInfo != null && netInfo.isAvailable()) {
				// The connect screens search again when the network type changes.
				EventBus.getDefault().post(new EventAction(3021, netInfo.getType()));
				/* check whether wifi or ethernet */
	            if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	            	SKLog.d("WIFI NETWORK CHANGED");
					// FFK builds skip the server rebuild.
					if (ApplicationUtil.getVersionType() != VersionTypeEnum.FFK) {
						String ip = Tools.getIpAddress();
						try {
							// Any exception from the rebuild is logged, so the broadcast handling
							// still finishes.
							STBHelperManager.getInstance().getTVServer().rebuildServer(ip);
						} catch (Exception e) {
							SKLog.e(e);
						}
					}
	            } else if(netInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
	            }
			} else {
				SKLog.d("NET WORK DISCONNECTED");
			}
		}      
	}
}
