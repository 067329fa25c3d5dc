/*
 * Forwards the broadcast's integer state extra: 1 to the plug listener, 0 to the unplug listener.
 */
package com.obdera.frame.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔广播：state 1 插入，0 拔出
 */
public class HeadPhonePlugReceiver extends BroadcastReceiver {

	private HeadsetPlugListener playListener;
	private HeadsetUnplugListener pauseListener;

	public void setPlayListener(HeadsetPlugListener playListener) {
		this.playListener = playListener;
	}

	public void setPauseListener(HeadsetUnplugListener pauseListener) {
		this.pauseListener = pauseListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 stands for a missing extra; it and any value besides 0 or 1 are ignored, as are
		// events whose listener is unset.
		int state = intent.getIntExtra("state", -1);
		if (state == 1 && playListener != null) {
			playListener.onHeadsetPlugged();
		} else if (state == 0 && pauseListener != null) {
			pauseListener.onHeadsetUnplugged();
		}
	}
}
