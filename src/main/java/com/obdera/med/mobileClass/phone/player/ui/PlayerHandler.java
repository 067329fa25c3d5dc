/*
 * Runs controller actions on the handler's thread according to the message code. Code 1 hides
 * controls, 3 resets views, and 50 calls playVideo on the current video with second argument 1.
 * Any other code does nothing.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.os.Handler;
import android.os.Message;

class PlayerHandler extends Handler {
	final PlayController controller;

	PlayerHandler(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			controller.hideControls();
			break;
		case 3:
			controller.resetViews();
			break;
		case 50:
			controller
					.playVideo(controller.playList.getCurrentVideo(),
							1);

			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
