/*
 * Reuses the headset listener types for calls: the idle state fires the plug listener, ringing and
 * off-hook both fire the unplug listener.
 */
package com.obdera.frame.player.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 来电：响铃或通话时暂停，挂断后继续
 */
public class CallStateListener extends PhoneStateListener {

	private HeadsetPlugListener playListener;
	private HeadsetUnplugListener pauseListener;

	public void setPlayListener(HeadsetPlugListener playListener) {
		this.playListener = playListener;
	}

	public void setPauseListener(HeadsetUnplugListener pauseListener) {
		this.pauseListener = pauseListener;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (playListener != null) {
				playListener.onHeadsetPlugged();
			}
		} else if (pauseListener != null) {
			pauseListener.onHeadsetUnplugged();
		}
	}
}
