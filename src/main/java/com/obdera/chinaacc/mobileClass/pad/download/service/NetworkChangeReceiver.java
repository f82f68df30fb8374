/*
 * A broadcast receiver that stops the service's downloads when the network no longer meets the
 * download setting. Wi-Fi is required when Wi-Fi-only is on, and any connection is enough
 * otherwise. Downloads are not restarted when the connection returns.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.cwarepackage.download.config.DownloadConfig;
import com.obdera.lib.util.NetUtil;

/**
 * 3G/WiFi网络状态改变时的动作拦截
 *
 */
class NetworkChangeReceiver extends BroadcastReceiver {

	DownloadService service = null;

	NetworkChangeReceiver(DownloadService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The setting is read on every broadcast, so a change applies from the next network
		// change.
		boolean isDownWifi = DownloadConfig.getInstance().isWifiOnly();
		if (isDownWifi) {
			if (!NetUtil.isWifiConnected(context)) {
				service.stopDownload();
			}
		} else {
			if (!NetUtil.isConnected(context)) {
				service.stopDownload();
			}
		}
	}

}
