/*
 * Passes the raw '#'-separated IP list from the server to tryNextIp, which tries one address per
 * call.
 */
package com.obdera.frame.player.playback;

import com.android.volley.Response;

class IpListResponseListener implements Response.Listener<String> {

    private final AbstractVideoPlayer player;

    IpListResponseListener(AbstractVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onResponse(String serverIps) {
        this.player.tryNextIp(serverIps);
    }
}
