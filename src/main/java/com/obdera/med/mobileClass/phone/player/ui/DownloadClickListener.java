/*
 * Click handler for a row's download button. It builds the download URL with the session id and
 * queues the video with the download service, keyed by the DownloadTaskKey stored as the button's
 * tag.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;
import android.widget.Button;

import com.obdera.frame.cwarepackage.download.DownloadUrls;
import com.obdera.frame.cwarepackage.download.data.DownloadTaskKey;
import com.obdera.lib.util.SessionUtil;
import com.obdera.med.mobileClass.phone.app.entity.Video;

/**
 * 章节面板中点下载：把视频加入下载服务的队列
 */
class DownloadClickListener implements View.OnClickListener {
	final PlayController controller;
	final Video video;

	DownloadClickListener(PlayController controller, Video video) {
		this.controller = controller;
		this.video = video;
	}

	@Override
	public void onClick(View v) {
		String url = DownloadUrls.buildUrl(video.getVideoUrl(), SessionUtil.getSessionId(controller.activity));
		if (controller.downloadService.download(controller.activity, controller.playList.getCwareId(),
				video.getId(), video.getTitle(), url, controller.activity.cwareUrl + video.getId(),
				(DownloadTaskKey) v.getTag()) != null) {
			// The button is disabled and set to 0% only when the service returns a non-null task.
			// From then on, progress broadcasts update its text.
			v.setEnabled(false);
			((Button) v).setText("0%");
		}
	}
}
