/*
 * Watches connectivity broadcasts and, whenever the network is reported unavailable, has the
 * owning DownloadService pause all queued downloads; a network that is available triggers nothing.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.lib.util.NetUtil;

/**
 * 监听网络状态
 */
class ConnectivityReceiver extends BroadcastReceiver {

	final DownloadService service;
	
	ConnectivityReceiver(DownloadService service) {
		this.service=service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetUtil.isNetworkAvailable(context)) {
			service.pauseAll();
		}
	}
}
