/*
 * A broadcast receiver that clears the add-on downloading flags on both the activity and the
 * controller. It also records on the activity whether the download succeeded.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 变速插件下载结束：可以再次下载；下载成功时插件要重新加载才能使用
 */
class AddonDownloadReceiver extends BroadcastReceiver {
	final PlayController controller;

	AddonDownloadReceiver(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		controller.activity.downloadingAddon = false;
		// A missing "success" extra counts as a failure.
		controller.activity.addonNeedsReload = intent.getBooleanExtra("success", false);
		controller.isDownloadingAddon.set(false);
	}
}
