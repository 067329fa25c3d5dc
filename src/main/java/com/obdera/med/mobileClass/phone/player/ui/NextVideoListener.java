/*
 * Runs when a video finishes: it marks play as finished, saves the study record and clears pending
 * controller messages, then decides whether to advance. It stops with a toast at the last item,
 * and with a dialog when an unbought user reaches a video whose free flag is "0". Otherwise it
 * moves the play list forward and checks network rules. It then either plays the next video from
 * position 0 or, when either URL is empty, stops the player and switches to a handout-only view.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.res.Configuration;
import android.widget.TextView;

import com.obdera.frame.log.Logger;
import com.obdera.frame.player.playback.AbstractVideoPlayer;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

/**
 * 播放完毕后播放下一章节
 */
class NextVideoListener implements AbstractVideoPlayer.OnPlayCompleteListener {
	final PlayController controller;

	NextVideoListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onPlayComplete() {
		PlayController.setPlayFinished(true);
		controller.studyRecorder.save();
		// 视频播放完毕，移除消息队列
		controller.removeAllMessages();
		// isPlayComplete is reset so the touch and seek-bar listeners go back to seeking instead
		// of showing their finished toast.
		controller.isPlayComplete = false;

		if (controller.playList.isLast()) {
			MyToast.showToast(controller.activity, "已是最后一节");
		} else if (!controller.isBuy
				&& "0".equals(controller.playList.getNextVideo().getFreeFlag())) {
			// 未购买且该课件不提供试听
			controller
					.showMessageDialog("抱歉，该课件不提供试听，请购买后使用");
		} else if (controller.playList.moveToNext()) {
			// 返回-1时需检查网络及仅wifi播放设置
			if (controller.downloadService.getDownloadState(controller.uid,
					controller.playList.getSubject().getId(),
					controller.playList.getCwareId()) == -1) {
				// These checks run after moveToNext has already advanced the index, so returning
				// here leaves the play list pointing at the next video without starting it.
				if (!NetUtil.isNetworkAvailable(controller.activity)) {
					MyToast.showToast(controller.activity, "请连接网络");
					return;
				}
				if (AppPreferences.getInstance().isWifiOnlyPlay()
						&& !NetUtil.isWifi(controller.activity)) {
					MyToast.showToast(controller.activity, "请修改只在wifi下播放设置");
					return;
				}
			}
			// Both URLs are read from chapters at the new chapter and video indexes, so that index
			// pair must be in range or List.get throws.
			String videoUrl = controller.chapters
					.get(controller.playList.getChapterIndex())
					.getVideos()
					.get(controller.playList.getVideoIndex())
					.getVideoUrl();
			String pointVideoUrl = controller.chapters
					.get(controller.playList.getChapterIndex())
					.getVideos()
					.get(controller.playList.getVideoIndex())
					.getPointVideoUrl();
			Logger.info("", "videoUrl============" + videoUrl);
			/** 视频地址为空时视为非视频课件 */
			if (StringUtil.isNotEmpty(videoUrl)
					&& StringUtil.isNotEmpty(pointVideoUrl)) {
				// playVideo is asked to start the new current video at position 0; when it returns
				// false, the play list's restoreIndex is called instead of keeping the advance.
				if (!controller.playVideo(
						controller.playList.getCurrentVideo(), 0)) {
					controller.playList
							.restoreIndex();
				}
			} else {
				// A portrait screen switches orientation before the handout-only view is shown.
				if (controller.activity.getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					controller.toggleOrientation();
				}
				// ready is cleared so PlayToggleClickListener ignores play and pause clicks while
				// no video is playing.
				controller.ready = false;
				// 切换前，当前播放处于播放或暂停状态
				if (controller.player != null) {
					// Progress is saved and prepared is cleared before stop, so the touch and
					// seek-bar listeners stop treating the player as seekable.
					controller.saveProgress();
					controller.player.prepared = false;
					controller.player.stop();
				}

				// 重置播放视图、ppt图片
				controller.resetViews();
				// The activity gets the advanced play list and the title view is set from the new
				// current video before refresh is called.
				controller.activity.setPlayList(controller.playList);
				((TextView) controller.activity.findViewById(R.id.player_titleTextView))
						.setText(controller.playList.getCurrentVideo()
								.getTitle());
				controller.activity.refresh();
				controller.updatePlayState(true);

				controller
						.showMessageDialog("该知识点较简单，无视频课件，请查看讲义。");

			}
		}

	}

}
