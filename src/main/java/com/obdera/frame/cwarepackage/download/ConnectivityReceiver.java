package com.obdera.frame.cwarepackage.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
		boolean avalaible = DownloadPathHelper.isNetworkAvailable(context);
		if (!avalaible) {
			service.pauseAll();
		}
	}
}
