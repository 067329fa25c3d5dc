/*
 * Downloads cdnHost into localPath and then schedules local playback. A successful writeFromStream
 * posts message 4097 carrying the device IP, which PlaybackMessageHandler turns into
 * setDataSourceWithIp after 500 ms. A false result or an exception reports code -4.
 */
package com.obdera.frame.player.playback;

import android.os.Message;

import com.obdera.frame.cwarepackage.download.FileDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.IpUtil;

class DownloadCheckTask implements Runnable {

    private final AbstractVideoPlayer player;

    DownloadCheckTask(AbstractVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        String localIp = IpUtil.getLocalIp(this.player.activity);
        FileDownloader fileDownloader = new FileDownloader(this.player.cdnHost, this.player.localPath, localIp);
        try {
            if (!fileDownloader.writeFromStream()) {
                if (this.player.errorListener != null) this.player.errorListener.onPlayFailed(-4);
                return;
            }
            Message message = new Message();
            message.what = 4097;
            message.obj = localIp;
            this.player.messageHandler.sendMessageDelayed(message, 500L);
        } catch (Exception e) {
            // The inner try keeps a failure while logging, such as a null exception message, from
            // skipping the -4 report below.
            try {
                Logger.info("BaseAVPlayUI", e.getMessage().toString());
                e.printStackTrace();
            } catch (Exception err) {
                err.printStackTrace();
            }
            if (this.player.errorListener != null) this.player.errorListener.onPlayFailed(-4);
        }
    }
}
