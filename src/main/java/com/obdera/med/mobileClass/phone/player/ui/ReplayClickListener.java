/*
 * Forwards a click to the controller's replay, with no check of player state or purchase here.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

class ReplayClickListener implements View.OnClickListener{
	final PlayController controller;
	ReplayClickListener(PlayController controller){
		this.controller = controller;
	}
	
		@Override
		public void onClick(View v) {
			controller.replay();
		}
}
