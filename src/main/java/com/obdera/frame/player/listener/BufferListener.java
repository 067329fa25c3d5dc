/*
 * Pair of callbacks bracketing a buffering interval, start then end.
 */
package com.obdera.frame.player.listener;

/**
 * 缓冲开始与结束
 */
public interface BufferListener {
	void onBufferStart();

	void onBufferEnd();
}
