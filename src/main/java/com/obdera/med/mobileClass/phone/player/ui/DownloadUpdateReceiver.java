/*
 * Receives download progress broadcasts and forwards the task key, command and percent to the
 * controller, which updates the matching button.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.cwarepackage.download.data.DownloadTaskKey;

/**
 * 下载服务的进度广播（com.obdera.frame.downloadUpdate）：本课件的显示在章节面板上
 */
class DownloadUpdateReceiver extends BroadcastReceiver {
	final PlayController controller;

	DownloadUpdateReceiver(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts for other courseware, or ones that arrive before a play list is set, are
		// ignored. A missing cmd defaults to -1, which showDownloadState treats like a failure and
		// so re-enables the button.
		if (controller.playList != null
				&& controller.playList.getCwareId().equals(intent.getStringExtra("cwareID"))) {
			controller.showDownloadState((DownloadTaskKey) intent.getSerializableExtra("index"),
					intent.getIntExtra("cmd", -1), intent.getIntExtra("percent", 0));
		}
	}
}
