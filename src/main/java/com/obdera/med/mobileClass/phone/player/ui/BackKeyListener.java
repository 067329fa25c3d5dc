/*
 * Closes the player page when the back key reaches the loading dialog this listener is attached
 * to.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 监听者 加载对话框的返回键，按下时关闭页面
 * 
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
	final BaseAVPlayUI owner;

	BackKeyListener(BaseAVPlayUI baseVideoPlayUI) {
		owner = baseVideoPlayUI;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			owner.activity.finish();
		}
		// Returning false leaves the key event unconsumed after finish is requested.
		return false;
	}
}
