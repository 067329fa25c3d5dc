/*
 * Single callback given the new paused flag whenever it changes.
 */
package com.obdera.frame.player.listener;

/**
 * 暂停状态变化
 */
public interface PauseListener {
	void onPauseChanged(boolean paused);
}
