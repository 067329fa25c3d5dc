/*
 * Toggles pause through the controller on click, but only while the controller is ready; clicks
 * made while ready is false are dropped.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

class PlayToggleClickListener implements View.OnClickListener {
	final PlayController controller;

	PlayToggleClickListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		if (controller.ready) {
			controller.togglePause();
		}

	}
}
