/*
 * Callback for a headset unplug; CallStateListener also fires it while a call rings or is active.
 */
package com.obdera.frame.player.listener;

/**
 * 耳机拔出
 */
public interface HeadsetUnplugListener {
	void onHeadsetUnplugged();
}
