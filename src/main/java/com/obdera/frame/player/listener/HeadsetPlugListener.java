/*
 * Callback for a headset being plugged in; CallStateListener also fires it when a call ends.
 */
package com.obdera.frame.player.listener;

/**
 * 耳机插入
 */
public interface HeadsetPlugListener {
	void onHeadsetPlugged();
}
