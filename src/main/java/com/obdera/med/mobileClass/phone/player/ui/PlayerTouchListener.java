/*
 * Turns touches on the video view into gestures, using start coordinates stored on the controller.
 * Down records the start point and marks a prepared player as seeking. Horizontal moves in the
 * upper two thirds of the screen seek, and vertical moves change volume. Whichever direction first
 * passes 20 pixels locks out the other until up resets the flags. On up, a move under 5 pixels
 * each way counts as a tap that toggles the control bar, and any pending seek is committed.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.obdera.lib.widget.MyToast;

/**
 * 手势左右快进/快退方法
 * 
 * 
 */
class PlayerTouchListener implements View.OnTouchListener {
	final PlayController controller;

	PlayerTouchListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 获取屏幕宽高
		Display display = controller.activity.getWindowManager()
				.getDefaultDisplay();
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时设置isSeeking
			if (controller.player != null && controller.player.prepared) {

				controller.player.isSeeking = true;
			}

			controller.downX = event.getX();
			controller.downY = event.getY();

			break;
		case MotionEvent.ACTION_MOVE:
			// 播放器未准备好时不处理滑动
			if (controller.player != null && controller.player.prepared) {
				// changeY is positive for an upward drag because screen y grows downward, so
				// dragging up passes a positive value to changeVolume.
				float changeY = controller.downY - event.getY();
				float changeX = event.getX() - controller.downX;
				float absX = Math.abs(changeX);
				float absY = Math.abs(changeY);

				if (absX > absY) {
					// 快进以及退
					if (Math.abs(controller.downY) < screenHeight * 2.0 / 3.0
							&& !controller.isVerticalSliding && absX > 20.0F) {
						// 在界面上方2/3处
						controller.isHorizontalSeeking = true; // 快进快退
						// The seek amount is the horizontal drag as a fraction of screen width:
						// 270 px on a 1080 px screen passes 0.25.
						controller.seekByGesture(changeX / screenWidth);

					}

				} else if (absX < absY) {

					if (!controller.isHorizontalSeeking && absY > 20.0F) {
						controller.isVerticalSliding = true;
						controller.changeVolume(changeY / screenHeight);
					}

				}
			}

			break;
		case MotionEvent.ACTION_UP:
			// 滑动播放控制
			if (Math.abs(controller.downX - event.getX()) < 5
					&& Math.abs(controller.downY - event.getY()) < 5) {
				// 在同一个位置(5X5)，主要是针对点击进行控制面板显示控制
				controller.activity.toggleControlBar();
			}
			if (controller.player != null) {
				if (controller.isHorizontalSeeking) {
					if (controller.isPlayComplete) {
						MyToast.showToast(controller.activity, "视频已经播放完毕，请返回");
					} else {
						// The seek target is controller.seekPosition, which this listener never
						// assigns itself.
						controller.player.seekTo(controller.seekPosition);
						controller.afterSeek();
					}
				} else {
					controller.player.isSeeking = false;
				}
				controller.isHorizontalSeeking = false;
				controller.isVerticalSliding = false;
				controller.postDelayHide();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		// Returning true consumes every event, so this listener keeps receiving the move and up
		// events of the gesture it started on down.
		return true;
	}

}
