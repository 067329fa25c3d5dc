/*
 * Click handler for one video row, holding that row's chapter and video positions.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

/**
 * 章节面板中点一个视频：关闭面板，播放这个视频
 */
class ChapterItemClickListener implements View.OnClickListener {
	final PlayController controller;
	final int chapterIndex;
	final int videoIndex;

	ChapterItemClickListener(PlayController controller, int chapterIndex, int videoIndex) {
		this.controller = controller;
		this.chapterIndex = chapterIndex;
		this.videoIndex = videoIndex;
	}

	@Override
	public void onClick(View v) {
		controller.chapterPanel.setVisibility(View.GONE);
		controller.chapterPanel.removeAllViews();
		controller.playList.select(chapterIndex, videoIndex);
		// playVideo returns false when the video is refused (no trial, no network, or the
		// Wi-Fi-only setting), and restoreIndex is then called to undo the select above.
		if (!controller.playVideo(controller.playList.getCurrentVideo(), 0)) {
			controller.playList.restoreIndex();
		}
	}
}
