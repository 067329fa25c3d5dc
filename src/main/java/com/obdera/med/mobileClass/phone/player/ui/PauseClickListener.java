/*
 * A click only toggles the activity's control bar through the shared controller; it does not pause
 * or resume playback itself.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
	final PlayController controller;

	PauseClickListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		controller.activity.toggleControlBar();
	}
}
