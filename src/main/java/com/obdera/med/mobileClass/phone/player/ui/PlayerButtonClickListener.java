/*
 * Handles the player's back, previous and next buttons. Back closes the activity. The other two
 * move the shared play list and play the new video from position 0, undoing the move if playVideo
 * returns false.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

import com.obdera.med.mobileClass.phone.R;

/**
 * 返回、上一节、下一节按钮
 */
class PlayerButtonClickListener implements View.OnClickListener {
	final PlayController controller;

	PlayerButtonClickListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			controller.activity.finish();
			return;
		}
		PlayList playList = controller.playList;
		if (playList == null) {
			return;
		}
		boolean moved = v.getId() == R.id.nextButton ? playList.moveToNext() : playList.moveToPrevious();
		if (moved && !controller.playVideo(playList.getCurrentVideo(), 0)) {
			playList.restoreIndex();
		}
	}
}
