/*
 * Keeps the seek bar and the time label in step and seeks on release. Start of tracking marks the
 * player as seeking, and every progress change rewrites the label. Release seeks to the bar's
 * progress unless the video has completed.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.widget.SeekBar;

import com.obdera.lib.utils.TimeUtils;
import com.obdera.lib.widget.MyToast;

/**
 * 进度条监听类,包括onProgressChanged，onStopTrackingTouch,onStartTrackingTouch三个方法
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final PlayController controller;

	SeekBarChangeListener(PlayController controller) {
		this.controller = controller;
	}

	/**
	 * 拖动过程中
	 * 
	 * @param seekBar
	 * @param progress 当前滑过的最新的值
	 * @param fromUser 该变动是用户操作的还是代码原因引起的
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (controller.player != null) {

			// Progress and totalDuration are divided by 1000 with integer division before
			// formatting, so a progress of 65500 is formatted as 65 seconds.
			controller.timeTextView.setText(TimeUtils.formatSeconds(progress / 1000) + "/"
					+ TimeUtils.formatSeconds(controller.player.totalDuration / 1000));

			controller.timeTextView.invalidate();

		}

	}

	/**
	 * 从拖动事件中松手的一刹那
	 * 
	 * @param seekBar
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (controller.player != null && controller.player.prepared) {
			if (controller.isPlayComplete) {
				MyToast.showToast(controller.activity, "视频已经播放完毕，请返回");
			} else {
				// afterSeek follows the seek, the same order the gesture path in
				// PlayerTouchListener uses.
				controller.player.seekTo(seekBar.getProgress());
				controller.afterSeek();
			}
		}

	}

	/**
	 * 准备拖动的一刹那(按下)
	 * 
	 * @param seekBar
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (controller.player != null) {
			controller.player.isSeeking = true;
		}

	}

}
