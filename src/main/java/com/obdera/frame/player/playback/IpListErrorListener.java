/*
 * Handles a failed IP-list request: it logs Volley's error text, stops playback through releaseAll
 * and reports onPlayFailed() with no reason code.
 */
package com.obdera.frame.player.playback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.frame.log.Logger;

class IpListErrorListener implements Response.ErrorListener {

    private final AbstractVideoPlayer player;

    IpListErrorListener(AbstractVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String str = VolleyErrorHelper.getMessage(error, this.player.activity);
        Logger.error("BaseAVPlayUI", str + "获取IP列表失败");
        this.player.releaseAll();
        if (this.player.errorListener != null) {
            this.player.errorListener.onPlayFailed();
        }
    }
}
