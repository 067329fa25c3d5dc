/*
 * Key listener for the loading dialog that finishes the player's activity on Back.
 */
package com.obdera.frame.player.playback;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 加载对话框的返回键：关闭页面
 */
class LoadingKeyListener implements DialogInterface.OnKeyListener {

	private final AbstractVideoPlayer player;

	LoadingKeyListener(AbstractVideoPlayer player) {
		this.player = player;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			player.activity.finish();
		}
		// Returns false, so the dialog still runs its own Back handling too.
		return false;
	}
}
