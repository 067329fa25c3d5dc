/*
 * Fallback for a failed play-address request: it logs the error, builds cdnHost from the course
 * path with an empty third argument, and loads it directly, with no IP substitution and no IP-list
 * lookup.
 */
package com.obdera.frame.player.playback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.frame.log.Logger;

class SingleIpErrorListener implements Response.ErrorListener {

    private final String playPath;
    private final String message;
    private final String timestamp;
    private final AbstractVideoPlayer player;

    SingleIpErrorListener(AbstractVideoPlayer player, String playPath, String message, String timestamp) {
        this.player = player;
        this.playPath = playPath;
        this.message = message;
        this.timestamp = timestamp;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String str = VolleyErrorHelper.getMessage(error, this.player.activity);
        Logger.error("BaseAVPlayUI", str + "获取单个IP失败");
        // Uses the same timestamp captured in requestPlayUrl as the success path.
        this.player.cdnHost = PlayUrlUtil.buildPlayUrl(this.playPath, this.message, "", this.timestamp);
        this.player.setDataSource(this.player.cdnHost);
    }
}
