/*
 * Runs player work on the looper it is given, which is the main looper in AbstractVideoPlayer.
 * Dialog and playback calls posted from the Timer or the download task therefore execute on the UI
 * thread, and each what code selects one player action.
 */
package com.obdera.frame.player.playback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlaybackMessageHandler extends Handler {

    private final AbstractVideoPlayer player;

    PlaybackMessageHandler(AbstractVideoPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1048577://请求播放器显示加载中动画
                this.player.showLoadingDialog();
                break;
            case 1048578://停止播放器加载中动画
                this.player.hideLoadingDialog();
                break;
            case 4096://播放中定时回调
                if (this.player.bufferingListener != null) {
                    this.player.bufferingListener.onBufferingCheck();
                }
                break;
            case 4097://文件写入成功，播放本地视频
                this.player.setDataSourceWithIp(this.player.localPath, String.valueOf(message.obj));
                break;
            // Calls onPauseChanged(false) only when the player is playing, a touch is in progress
            // and a pause listener exists.
            case 131072:
                if (this.player.isPlaying() && this.player.isTouching() && this.player.pauseListener != null) {
                    this.player.pauseListener.onPauseChanged(false);
                }
                break;
        }
        super.handleMessage(message);
    }
}
