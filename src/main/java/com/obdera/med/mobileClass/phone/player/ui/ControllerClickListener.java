/*
 * Forwards every click on the view it is attached to into the controller's toggleControlBar call,
 * and holds no state of its own.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

/**
 * 点击控制条 显示/隐藏 操作
 */
class ControllerClickListener implements View.OnClickListener {

	final SinglePlayerController controller;

	ControllerClickListener(SinglePlayerController controller) {
		this.controller = controller;
	}

	public void onClick(View v) {
		controller.toggleControlBar();
	}

}
