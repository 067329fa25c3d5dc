/*
 * On click, hides both the controller's top and bottom control bars by setting each to GONE;
 * nothing in this class shows them again.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

/**
 * 隐藏控制条
 */
class HideControlsClickListener implements View.OnClickListener {
	final SinglePlayerController controller;
	
	HideControlsClickListener(SinglePlayerController controller) {
		this.controller = controller;
	}

	/**
	 * 点击隐藏
	 */
	public void onClick(View v) {
		controller.topControlBar.setVisibility(View.GONE);
		controller.bottomControlBar.setVisibility(View.GONE);
	}
	
}
