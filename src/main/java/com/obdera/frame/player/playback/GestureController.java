/*
 * Gesture callbacks: a seek drag with a fraction, seek end, and gesture end.
 */
package com.obdera.frame.player.playback;

/**
 * 手势控制：拖动快进快退与手势结束
 */
public interface GestureController {
	void onSeekDrag(float fraction);

	void onSeekEnd();

	void onGestureEnd();
}
