/*
 * Turns touches on the video surface into tap, seek and volume gestures by storing the down point
 * on the player and comparing each later position with it. A move whose horizontal travel
 * dominates drives seeking through GestureController, and vertical travel drives adjustVolume;
 * once one gesture starts, the other is blocked until the finger lifts. Every event is consumed.
 */
package com.obdera.frame.player.playback;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

class TouchGestureListener implements View.OnTouchListener {

    private final AbstractVideoPlayer player;

    TouchGestureListener(AbstractVideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Screen size is read on every event, so the fractions follow the current orientation.
        Display display = this.player.activity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        switch (event.getAction()) {
            // 手指按下去的时候
            case MotionEvent.ACTION_DOWN:
                player.isTouching = true;
                player.touchStartX = event.getX();
                player.touchStartY = event.getY();
                break;
            // 手指离开
            case MotionEvent.ACTION_UP:
                float touchEndX = event.getX();
                float touchEndY = event.getY();
                // x.y轴的移动量都很小时，视为点击
                if (Math.abs(player.touchStartX - touchEndX) < 5 && Math.abs(player.touchStartY - touchEndY) < 5) {
                    player.isTouching = false;
                    if (player.pauseListener != null) {
                        player.pauseListener.onPauseChanged(true);
                        player.isSeeking = false;
                    }
                }

                // isTouching is cleared here only when no seek is in progress; after a seek drag
                // it is still set when onSeekEnd runs.
                if (player.isSeeking) {
                    player.gestureController.onSeekEnd();
                } else {
                    player.isTouching = false;
                }
                player.gestureController.onGestureEnd();
                player.isSeeking = false;
                player.isVolumeAdjusting = false;
                break;
            // 按着移动
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                float xMovedDistance = moveX - player.touchStartX;// X轴移动的距离
                float yMovedDistance = player.touchStartY - moveY;// Y轴移动的距离
                float absXMoveDistance = Math.abs(xMovedDistance);
                float absYMoveDistance = Math.abs(yMovedDistance);

                // Distances are measured from the down point, so each move sends the total travel
                // so far: on a 1080 px wide screen, a 270 px drag to the right gives
                // onSeekDrag(0.25). Equal travel on both axes does nothing.
                if (absXMoveDistance > absYMoveDistance) {
                    // x轴的操作 只有y轴的移动很小的时候，才处理x方向的拖动。小于最大距离的2/3才有效
                    if (Math.abs(player.touchStartY) < (screenHeight * 2.0 / 3.0) && !player.isVolumeAdjusting) {
                        if (absXMoveDistance > 20) {
                            player.isSeeking = true;
                            player.gestureController.onSeekDrag(xMovedDistance / screenWidth);
                        }
                    }
                } else if (absXMoveDistance < absYMoveDistance) {
                    // Moving up makes yMovedDistance positive and raises the volume: 384 px up on
                    // a 1920 px high screen passes 0.2.
                    if (!player.isSeeking && absYMoveDistance > 20) {
                        player.isVolumeAdjusting = true;
                        player.adjustVolume(yMovedDistance / screenHeight);
                    }
                }
                break;
        }
        return true;
    }
}
