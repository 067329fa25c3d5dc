/*
 * Bridges the player's buffering callbacks to the controller. The isBuffering flag follows buffer
 * start and end, and every buffer end resumes playback.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.obdera.frame.player.listener.BufferListener;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;

/**
 * 播放器的两个监听
 */
class PlayerStateListener implements BufferListener {
    final PlayController controller;

    PlayerStateListener(PlayController controller) {
        this.controller = controller;
    }

    /**
     * 开始缓冲的情况
     */
    @Override
    public void onBufferStart() {
        controller.isBuffering = true;
        if (controller.activity.getPlayList() != null) {
            // Playback pauses with a no-internet toast only when the download service reports -1
            // for this user, subject and courseware; other states do not pause while buffering.
            if (controller.downloadService.getDownloadState(
                    controller.uid,
                    controller.activity.getPlayList().getSubject().getId(),
                    controller.activity.getPlayList().getCwareId()) == -1) {
                controller.pause();
                MyToast.showToast(controller.activity,
                        R.string.no_internet);
            }
        }
    }

    /**
     * 缓冲结束的情况
     */
    @Override
    public void onBufferEnd() {
    	controller.isBuffering = false;
        // Buffering has ended, so playback resumes.
        controller.resume();
        
    }
}
