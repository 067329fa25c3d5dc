/*
 * Handles the play-address reply, a '#'-separated string whose first entry is a preferred IP and
 * whose second entry, if present, is passed into the URL build. It rebuilds cdnHost through
 * PlayUrlUtil. It then loads cdnHost with the preferred IP swapped in, clearing preferredIp after
 * that one use, or loads cdnHost as it is when the first entry is empty.
 */
package com.obdera.frame.player.playback;

import com.android.volley.Response;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

class PriorityIpResponseListener implements Response.Listener<String> {
    private final String playPath;
    private final String message;
    private final String timestamp;
    private final AbstractVideoPlayer player;

    PriorityIpResponseListener(AbstractVideoPlayer player, String playPath, String message, String timestamp) {
        this.player = player;
        this.playPath = playPath;
        this.message = message;
        this.timestamp = timestamp;
    }

    @Override
    public void onResponse(String serverIps) {
        try {
            String[] ips = serverIps.split("#");
            // An empty reply still yields one empty element and so reaches the plain cdnHost
            // branch; a reply made only of '#' characters yields no elements, and nothing is
            // loaded.
            if (ips.length > 0) {
                // 获取播放地址时指定的IP地址
                this.player.preferredIp = ips[0];
                String ip = "";
                if (ips.length > 1) ip = ips[1];
                this.player.cdnHost = PlayUrlUtil.buildPlayUrl(
                        this.playPath, this.message, ip, this.timestamp
                );
                if (StringUtil.isNotEmpty(this.player.preferredIp)) {
                    String tempURL = StringUtil.replaceIp(this.player.cdnHost, this.player.preferredIp);
                    Logger.info("BaseAVPlayUI", "优先请求指定ip，地址=" + tempURL);
                    this.player.setDataSource(tempURL);
                    this.player.preferredIp = "";
                } else {
                    this.player.setDataSource(this.player.cdnHost);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
